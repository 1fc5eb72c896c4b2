/*
 * Declares the file storage operations: writing, versioning, reading, deleting, renaming, copying
 * and moving files, and querying their headers, extension properties, versions and store info.
 * Files are named by a module plus a path, and some calls also take a version number. Unlike
 * IFileStorageService, it also exposes the metadata storage service, an array form of
 * queryStoreInfo, a writeFile that takes a file id, and a readFile that takes a user. Its
 * fendetorDeleteFile returns a boolean.
 */
package uap.pub.fs.storage.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import fendetor.fs.fileservice.vo.NCCFsFileVo;

import uap.pub.fs.domain.basic.FileBaseVO;
import uap.pub.fs.domain.basic.FileBody;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileHeaderAndBody;
import uap.pub.fs.domain.basic.FileHeaderCollection;
import uap.pub.fs.domain.basic.FileHeaderExtPackageModel;
import uap.pub.fs.domain.basic.FileRelatedInfo;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.ImageThumbnail;
import uap.pub.fs.domain.basic.QueryParams;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.meta.service.IFileMetaStorageService;

public interface IFileStorageHandler {
    /**
     * extPackages may be left out; it then arrives as an empty array.
     */
    FileHeader writeFile(String module, String fileName, InputStream in, boolean isCompress, String creator, FileStorageExtPackage... extPackages);

    FileHeader update(FileHeader header, InputStream in, String modifier, FileStorageExtPackage... extPackages);

    FileHeader updateMeta(FileHeader header, FileBody body, String modifier, FileStorageExtPackage... extPackages);

    FileHeader updateFile(String module, String path, String modifier, InputStream in);

    FileHeader updateExtProps(String module, String path, String modifier, FileStorageExtPackage... extPackages);

    void readFile(String module, String path, int version, OutputStream out);

    void readFile(FileHeader header, int version, OutputStream out);

    /**
     * offset and length pick a byte range of the given version to write to out.
     */
    void readFile(String module, String path, int version, long offset, long length, OutputStream out);

    void deleteFile(String module, String path, int version);

    void renameFile(String module, String path, String newName, String modifier);

    /**
     * A call with only the module matches this overload and the String... overload equally, so it
     * does not compile. Pass at least one element or an explicitly typed array.
     */
    FileHeader[] queryHeaders(String module, FileStorageExtPackage... extPackages);

    FileHeader[] queryHeaders(String module, String... paths);

    /**
     * The same ambiguity applies here: a call with only the module needs a typed array to pick one
     * overload.
     */
    FileHeaderExtPackageModel[] queryHeaderCombModel(String module, String... paths);

    FileHeaderExtPackageModel[] queryHeaderCombModel(String module, FileStorageExtPackage... extPackages);

    FileHeaderCollection queryHeaders(QueryParams params, int pageIndex, int pageSize, String orderBy, boolean ascending);

    FileStorageExtPackage[] queryExtProps(String module, String... paths);

    FileStorageExtPackage[] queryExtProps(FileHeader... headers);

    /**
     * The number of String arguments picks the overload. With four, the fourth is creator. With
     * five, the fourth is destFileName and the fifth is creator.
     */
    FileHeader copy(String srcModule, String srcPath, String destModule, String creator, FileStorageExtPackage... extPackages);

    FileHeader copy(String srcModule, String srcPath, String destModule, String destFileName, String creator, FileStorageExtPackage... extPackages);

    boolean isExist(String module, String path);

    IFileMetaStorageService getStorageService();

    FileBody queryStoreInfo(String module, String path, int version);

    FileHeader uploadMeta(String module, String fileName, boolean isCompress, String creator, String storePath, long fileSize, FileHeader header, FileStorageExtPackage[] extPackages);

    FileHeader uploadNewVersionFile(String module, String path, String modifier, InputStream in);

    /**
     * The only method in this group that declares the checked IOException, so callers must handle
     * it.
     */
    FileHeader uploadNewVersionFile(FileHeader header, FileBody body, InputStream in) throws IOException;

    FileHeaderAndBody[] queryFileHeaderAndBody(QueryParams params);

    FileHeader copyWithPath(String srcModule, String srcPath, String destModule, String destPath, String destFileName, String creator, FileStorageExtPackage[] extPackages);

    FileRelatedInfo queryRelatedInfo(String module, String path, int version);

    FileVersion[] queryVersions(String module, String... paths);

    ImageThumbnail[] getImageThumbnail(int width, int height, String[] paths);

    /**
     * Takes a raw Map and returns Object, so the compiler checks neither the map entries nor the
     * result type.
     */
    Object writeFileForFipJl(String module, String fileName, InputStream in, boolean isCompress, String creator, Map params);

    boolean fendetorWriteFile(String module, String fileName, InputStream in, boolean isCompress, String creator, Map params);

    void fendetorReadFile(String module, String path, OutputStream out, String user);

    boolean fendetorDeleteFile(String module, String path, String user);

    NCCFsFileVo[] queryFileByPath(String path);

    void MoveFile(String srcModule, String srcPath, String destModule, String destPath);

    FileBody[] queryStoreInfo(String module, String[] paths);

    FileHeader writeFileInfo(String module, String fileName, boolean isCompress, String creator, FileStorageExtPackage... extPackages);

    Object createTempSign(FileBaseVO fileVO);

    /**
     * Declares FileStorageException explicitly and takes a file id in place of extension packages.
     */
    FileHeader writeFile(String module, String fileName, InputStream in, boolean isCompress, String creator, String fileId) throws FileStorageException;

    void readFile(String module, String path, String user, int version, OutputStream out);
}
