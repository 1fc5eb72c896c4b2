/*
 * Declares sending document center records and file content to a remote store, along with the
 * operation codes and map keys used in the serialized request.
 */
package uap.pub.dc.transfer;

import java.io.InputStream;

import uap.pub.dc.vo.FileCategoryVO;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.domain.basic.IFileStorageConst;

public interface IDcTransfer extends IFileStorageConst{

	/**
	 * Values for the "operated" map entry: 0 for records only, 1 when file bytes follow the map.
	 */
	public static final int TRANSFER_VO = 0;

	public static final int TRANSFER_FILE = 1;

	public static final String ATTRIBUTE_FILE_VO = "NcFileVO";

	public static final String ATTRIBUTE_VERSION_VO = "FileVersionVO";

	public static final String ATTRIBUTE_CATEGORY_VO = "FileCategoryVO";

	public static final String ATTRIBUTE_META_DSNAME = "dcDsName_Meta";

	public static final String ATTRIBUTE_STORE_DSNAME = "dcDsName_Store";
	
	public void transferVoList(NCFileVO[] fileVoList, FileVersionVO[] versionVoList, FileCategoryVO[] categoryVoList);

	public void transferFile(NCFileVO ncFileVo, FileVersionVO versionVo, InputStream in);
}
