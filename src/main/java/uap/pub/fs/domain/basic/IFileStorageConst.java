package uap.pub.fs.domain.basic;

/**
 * Constants shared by the file storage clients and utilities.
 */
public interface IFileStorageConst {
}
