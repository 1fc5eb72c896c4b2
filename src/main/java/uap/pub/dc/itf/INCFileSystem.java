/*
 * Declares writing a stored file to an output stream, by file key or version record, with separate
 * metadata and store data sources, plus latest-version lookup for several file keys.
 */
package uap.pub.dc.itf;

import java.io.OutputStream;

import nc.vo.pub.BusinessException;

import uap.pub.dc.vo.FileVersionVO;

public interface INCFileSystem {
	public void doDownload(String pk_file, OutputStream out, String dsNameMeta, String dsNameStore) throws Exception;
	public void doDownload(FileVersionVO versionVo, OutputStream out, String dsNameMeta, String dsNameStore) throws Exception;
	public FileVersionVO[] getLatestVersionVOsByFilePKs(String dsName, String[] pk_files) throws BusinessException;
}
