/*
 * Contract that turns a module and file name into disk, FTP and relative storage paths.
 */
package uap.pub.fs.storage.policy;

public interface IFileStoragePolicy {
    String getDiskStorePath(String module, String fileName, boolean isCompress);

    String getFtpStorePath(String module, String fileName);

    String generateRelativePath(String fileName);
}
