package uap.pub.fs.meta.service;

import java.sql.SQLException;
import java.util.List;

import uap.pub.fs.domain.basic.FileHeader;

/**
 * Writes the metadata of stored files.
 */
public interface IFileMetaStorageService {

	/**
	 * The paths of the files stored in a module.
	 */
	List<String> getFileHeader(String module) throws SQLException;

	void updateFileHeader(FileHeader header);
}
