/*
 * Marks failures of the file-storage database layer with their own FileStorageException subtype.
 * Each constructor hands its message and cause unchanged to the parent.
 */
package uap.bs.fs.storage.dao;

import uap.pub.fs.exception.FileStorageException;

/**
 * 数据库层异常包装
 */

public class FileStorageDBException extends FileStorageException {

    /**
     * uid
     */
    private static final long serialVersionUID = 8513217930616630639L;

    public FileStorageDBException() {
        super();
    }

    public FileStorageDBException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public FileStorageDBException(String msg) {
        super(msg);
    }

}
