package uap.bs.dc.handler;

import java.io.ObjectInputStream;

import uap.pub.dc.vo.FileCategoryVO;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;

/**
 * Stores migrated document-center files in the file storage (module documentroot, path pk_file).
 */
public interface IDcUpdateHandlerService {

	/**
	 * Stores the metadata of files whose content already lies in the store (versions' realpath).
	 */
	void dealVoList(NCFileVO[] fileVos, FileVersionVO[] versionVos, FileCategoryVO[] categoryVos) throws Exception;

	/**
	 * Stores one version of a file whose content follows in the stream.
	 */
	void dealFile(NCFileVO fileVo, FileVersionVO versionVo, ObjectInputStream in) throws Exception;
}
