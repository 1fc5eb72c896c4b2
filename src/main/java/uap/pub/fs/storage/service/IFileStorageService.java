/*
 * Declares the file storage operations for callers: writing, updating, reading, deleting,
 * renaming, copying and moving files, and querying headers, extension properties, versions, store
 * info and thumbnails. Files are named by a module and a path, and some calls also take a version.
 * Its method set matches IFileStorageHandler except that it leaves out the metadata service
 * accessor and several overloads, and its fendetorDeleteFile returns nothing.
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

public interface IFileStorageService {
    /**
     * The extension packages are varargs, so none may be passed.
     */
    FileHeader writeFile(String module, String fileName, InputStream in, boolean isCompress, String creator, FileStorageExtPackage... extPackages);

    FileHeader update(FileHeader header, InputStream in, String modifier, FileStorageExtPackage... extPackages);

    FileHeader updateMeta(FileHeader header, FileBody body, String modifier, FileStorageExtPackage... extPackages);

    FileHeader updateFile(String module, String path, String modifier, InputStream in);

    FileHeader updateExtProps(String module, String path, String modifier, FileStorageExtPackage... extPackages);

    void readFile(String module, String path, int version, OutputStream out);

    void readFile(FileHeader header, int version, OutputStream out);

    /**
     * Writes only the byte range given by offset and length to out.
     */
    void readFile(String module, String path, int version, long offset, long length, OutputStream out);

    void deleteFile(String module, String path, int version);

    void renameFile(String module, String path, String newName, String modifier);

    /**
     * Calling with only a module fits both this overload and the String... one, so the call is
     * ambiguous and will not compile. Supply at least one element or a typed array.
     */
    FileHeader[] queryHeaders(String module, FileStorageExtPackage... extPackages);

    FileHeader[] queryHeaders(String module, String... paths);

    /**
     * As with queryHeaders, a module-only call cannot choose between the two overloads.
     */
    FileHeaderExtPackageModel[] queryHeaderCombModel(String module, String... paths);

    FileHeaderExtPackageModel[] queryHeaderCombModel(String module, FileStorageExtPackage... extPackages);

    FileHeaderCollection queryHeaders(QueryParams params, int pageIndex, int pageSize, String orderBy, boolean ascending);

    FileStorageExtPackage[] queryExtProps(String module, String... paths);

    FileStorageExtPackage[] queryExtProps(FileHeader... headers);

    /**
     * The overload is picked by how many Strings are passed. Four means the fourth is creator.
     * Five means the fourth is destFileName.
     */
    FileHeader copy(String srcModule, String srcPath, String destModule, String creator, FileStorageExtPackage... extPackages);

    FileHeader copy(String srcModule, String srcPath, String destModule, String destFileName, String creator, FileStorageExtPackage... extPackages);

    boolean isExist(String module, String path);

    FileBody queryStoreInfo(String module, String path, int version);

    FileHeader uploadMeta(String module, String fileName, boolean isCompress, String creator, String storePath, long fileSize, FileHeader header, FileStorageExtPackage[] extPackages);

    FileHeader uploadNewVersionFile(String module, String path, String modifier, InputStream in);

    /**
     * The only method here that declares IOException, which callers must catch or propagate.
     */
    FileHeader uploadNewVersionFile(FileHeader header, FileBody body, InputStream in) throws IOException;

    FileHeaderAndBody[] queryFileHeaderAndBody(QueryParams params);

    FileHeader copyWithPath(String srcModule, String srcPath, String destModule, String destPath, String destFileName, String creator, FileStorageExtPackage[] extPackages);

    FileRelatedInfo queryRelatedInfo(String module, String path, int version);

    FileVersion[] queryVersions(String module, String... paths);

    ImageThumbnail[] getImageThumbnail(int width, int height, String[] paths);

    /**
     * The parameters use a raw Map and the result is Object, so callers cast and check the types
     * themselves.
     */
    Object writeFileForFipJl(String module, String fileName, InputStream in, boolean isCompress, String creator, Map params);

    boolean fendetorWriteFile(String module, String fileName, InputStream in, boolean isCompress, String creator, Map params);

    void fendetorReadFile(String module, String path, OutputStream out, String user);

    /**
     * Returns nothing, so failure can only be reported by an exception.
     */
    void fendetorDeleteFile(String module, String path, String user);

    NCCFsFileVo[] queryFileByPath(String path);

    void MoveFile(String srcModule, String srcPath, String destModule, String destPath);

    FileHeader writeFileInfo(String module, String fileName, boolean isCompress, String creator, FileStorageExtPackage... extPackages);

    Object createTempSign(FileBaseVO fileVO);
}
