/*
 * Gives callers one place to upload, download, delete and query files and to build service URLs.
 * Each operation asks getFileTransfer for an IFileTransfer: the class is chosen from the
 * configured store type through fileTransferMap, instantiated by reflection with the bucket, and
 * the call is forwarded to it. URL methods skip the transfer and hand the bucket to UfsHostURI,
 * after an empty bucket becomes "default". State is per client: the bucket field serves the
 * overloads without a bucket argument, so setbucket must come before those calls to affect them.
 */
package uap.pub.fs.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.fs.fileservice.vo.NCCFsFileVo;

import calrabex.pub.fs.client.CalrabexFileTransfer;
import calrabex.pub.fs.client.CalrabexFtpFileTransfer;

import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.domain.basic.FileBaseVO;
import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.ImageThumbnail;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.prop.service.FsPropertyReader;
import uap.pub.fs.util.FsLogger;

public final class FileStorageClient {
    /**
     * Maps a configured store type to the name of the IFileTransfer class to instantiate;
     * getTransferType may rewrite the "ftp" entry, and that change lasts for this client.
     */
    private Map<String, String> fileTransferMap = new HashMap<>();
    /**
     * Used by the overloads without a bucket argument and by the fendetor copy and query calls;
     * setbucket changes it for this client only.
     */
    private String bucket = "default";
    private FileStorageClient() {
        this.fileTransferMap.put("ftp", FtpFileTransfer.class.getName());
        this.fileTransferMap.put("disk", RestFileTransfer.class.getName());
        this.fileTransferMap.put("default", RestFileTransfer.class.getName());
        this.fileTransferMap.put("mount", CalrabexFileTransfer.class.getName());
        this.fileTransferMap.put("obs", RestFileTransfer.class.getName());
        this.fileTransferMap.put("diskServlet", RestFileTransfer.class.getName());
        this.fileTransferMap.put("nccnativeftp", CalrabexFtpFileTransfer.class.getName());
    }

    public void setbucket(String bucket) {
        this.bucket = bucket;
    }

    public String getbucket(){
        return this.bucket;
    }
    /**
     * @Describe 获取文件存储客户端
     */
    public static FileStorageClient getInstance() {
        // Builds a new client on every call, so each caller gets its own map and a bucket starting
        // at "default"; setbucket on one client never affects another.
        return new FileStorageClient();
    }

    public IFileTransfer getFileTransfer() {
        return getFileTransfer(this.bucket);
    }

    public IFileTransfer getFileTransfer(String bucket) {
        // The class depends only on the configured store type; bucket is passed only to the
        // constructor, so every bucket gets the same transfer class.
        String clzName = getTransferType();
        try {
            @SuppressWarnings("unchecked")
            Class<IFileTransfer> clz = (Class<IFileTransfer>) Class.forName(clzName);
            Constructor<IFileTransfer> con = clz.getDeclaredConstructor(String.class);
            // A new transfer object is built on every call, so nothing is cached between
            // operations of this client.
            return con.newInstance(bucket);
        } catch (Exception e) {
            FsLogger.error("Instantiation IFileTransfer Error.", e);
            // Any reflective failure, such as a missing class or no constructor taking one String,
            // is logged and rethrown as FileStorageException naming the bucket.
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1001", null, new String[] { bucket }));
        }
    }

    public IFileTransfer getFileTransfer(String ufsHost, String ufsPort, String bucket) {
        // Always the REST transfer, whatever store type is configured; it needs a constructor
        // taking host, port and bucket.
        String clzName = RestFileTransfer.class.getName();
        try {
            @SuppressWarnings("unchecked")
            Class<IFileTransfer> clz = (Class<IFileTransfer>) Class.forName(clzName);
            Constructor<IFileTransfer> con = clz.getDeclaredConstructor(String.class, String.class, String.class);
            return con.newInstance(ufsHost, ufsPort, bucket);
        } catch (Exception e) {
            FsLogger.error("Instantiation IFileTransfer Error.", e);
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1002", null, new String[] { ufsHost, ufsPort, bucket }));
        }
    }

    private String getTransferType() {
        String storeType = FsPropertyReader.getInstance().readConf("ufs.config.base.storetype");
        String enableFtps = FsPropertyReader.getInstance().readConf("ufs.config.ftp.enableftps");
        // A missing or empty store type defaults to "disk", which maps to the REST transfer.
        if (StringUtils.isEmpty(storeType)) {
            storeType = "disk";
        }
        // FTPS is chosen only when the store type is exactly "ftp" and enableftps is exactly
        // "true"; any other enableftps value keeps plain FTP.
        if ("ftp".equals(storeType) && StringUtils.isNotEmpty(enableFtps) && "true".equals(enableFtps)) {
            this.fileTransferMap.put("ftp", FtpsFileTransfer.class.getName());
        }
        String clzName = this.fileTransferMap.get(storeType);
        // 未列出的存储类型一律按挂载方式处理
        if (!Pattern.matches(".*" + storeType + ".*", "diskdefaultftpdiskServletnccnativeftpobs")) {
            clzName = this.fileTransferMap.get("mount");
        }
        // Reached when a substring of the known list has no map key; for example, "Servlet" passes
        // the pattern test, maps to null and throws here.
        if (StringUtils.isEmpty(clzName)) {
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1003"));
        }
        return clzName;
    }

    public FileHeader uploadFile(String bucket, String fileName, InputStream inStream, boolean override, IFileStorageExt... fileExt) {
        // Sends flag 0 with the caller's override choice; updateFile sends 2 with override forced
        // true, and updateExtProps sends 1 with a null stream, so only the extension data goes
        // through.
        return getFileTransfer(bucket).upload(bucket, fileName, inStream, override, 0, fileExt);
    }

    public boolean uploadFileForFipJl(String bucket, String fileName, InputStream inStream, boolean override,String path) {
        return getFileTransfer(bucket).uploadFileForFipJl(bucket, fileName, inStream, override, 0,path);
    }

    @Deprecated
    public FileHeader uploadFile(String fileName, InputStream inStream, boolean override, IFileStorageExt... fileExt) {
        // Deprecated forms use this client's bucket and the transfer's overloads that take no
        // bucket argument.
        return getFileTransfer().upload(fileName, inStream, override, 0, fileExt);
    }

    /**
     * @Describe 上传新版本的文件
     */
    public FileHeader uploadNewVersionFile(String bucket, String filePath, InputStream inStream) {
        return getFileTransfer(bucket).uploadNewVersionFile(bucket, filePath, inStream);
    }

    public void deleteFile(String bucket, String filePath) {
        getFileTransfer(bucket).remove(filePath);
    }

    @Deprecated
    public void deleteFile(String filePath) {
        getFileTransfer().remove(filePath);
    }

    /**
     * @Describe 根据路径从ufs下载一个文件
     * @param filePath 文件路径
     * @param outStream 下载文件流信息
     */
    public void downloadByFilePath(String bucket, String filePath, OutputStream outStream) {
        getFileTransfer(bucket).download(filePath, outStream);
    }

    /**
     * @Describe 根据路径从ufs下载文件
     * @param filePath 文件路径
     * @param outStream 下载文件流信息
     */
    public void downloadFilesByFilePath(String bucket, String[] filePath, OutputStream outStream) {
        getFileTransfer(bucket).downloadFiles(filePath, outStream);
    }

    @Deprecated
    public void downloadByFilePath(String filePath, OutputStream outStream) {
        getFileTransfer().download(filePath, outStream);
    }

    public void downloadByFilePath(String[] filepaths, OutputStream outStream) {
        getFileTransfer().downloadFiles(filepaths, outStream);
    }

    /**
     * @Describe 根据路径下载文件的指定区间
     */
    public void downloadByFilePath(String bucket, String filePath, OutputStream outStream, long startPosition, long endPosition) {
        // Passes the start and end positions through unchanged; nothing here checks their order or
        // range.
        getFileTransfer(bucket).download(filePath, outStream, startPosition, endPosition);
    }

    /**
     * @Describe 根据路径下载文件的指定区间
     */
    @Deprecated
    public void downloadByFilePath(String filePath, OutputStream outStream, long startPosition, long endPosition) {
        getFileTransfer().download(filePath, outStream, startPosition, endPosition);
    }


    public String getFileName(String bucket, String filePath) {
        FileHeader[] fileHeader = getFileTransfer(bucket).queryHeader(filePath);
        // Takes the first header only; an empty array from queryHeader raises
        // ArrayIndexOutOfBoundsException, and a null one raises NullPointerException.
        return fileHeader[0].getName();
    }

    @Deprecated
    public String getFileName(String filePath) {
        FileHeader[] fileHeader = getFileTransfer().queryHeader(filePath);
        return fileHeader[0].getName();
    }

    /**
     * @Describe 覆盖已存在的文件
     */
    public FileHeader updateFile(String bucket, String filePath, InputStream inStream) {
        return getFileTransfer(bucket).upload(bucket, filePath, inStream, true, 2);
    }

    /**
     * @Describe 覆盖已存在的文件
     */
    @Deprecated
    public FileHeader updateFile(String filePath, InputStream inStream) {
        return getFileTransfer().upload(filePath, inStream, true, 2);
    }

    public FileHeader updateExtProps(String bucket, String filePath, IFileStorageExt... fileExt) {
        // With a null stream and flag 1, only fileExt is sent; an empty varargs list is still
        // passed through.
        return getFileTransfer(bucket).upload(bucket, filePath, null, true, 1, fileExt);
    }

    @Deprecated
    public FileHeader updateExtProps(String filePath, IFileStorageExt... fileExt) {
        return getFileTransfer().upload(filePath, null, true, 1, fileExt);
    }
    
    @Deprecated
    public String getUploadURL(String bucket) {
        // A null or empty bucket becomes "default" before the URL is built; the deprecated forms
        // pass a null client IP.
        bucket = verifyBucket(bucket);
        return UfsHostURI.getServiceURL(bucket, null);
    }
    
    public String getUploadURL(String bucket, String clientIP) {
        bucket = verifyBucket(bucket);
        return UfsHostURI.getServiceURL(bucket, clientIP);
    }
    
    @Deprecated
    public String getDownloadURL(String bucket, String filePath) {
        return getDownloadURL(bucket, filePath, false, null);
    }
    
    public String getDownloadURL(String bucket, String filePath, String clientIP) {
        return getDownloadURL(bucket, filePath, false, clientIP);
    }
    
    
    @Deprecated
    public String getViewURL(String bucket, String filePath) {
        return getDownloadURL(bucket, filePath, true, null);
    }
    
    public String getViewURL(String bucket, String filePath, String clientIP) {
        return getDownloadURL(bucket, filePath, true, clientIP);
    }
    
    private String getDownloadURL(String bucket, String filePath, boolean isView, String clientIP) {
        bucket = verifyBucket(bucket);
        // Example: getViewURL(b, p, ip) reaches here with isView true and asks UfsHostURI for the
        // preview URI with the parameter isView=true; download links send isView=false.
        return UfsHostURI.getPreURI(bucket, clientIP, filePath, "isView=" + isView);
    }
    @Deprecated 
    public String getBillURL(String bucket, String billItem) {
        bucket = verifyBucket(bucket);       
        // Example: billItem X1 gives the parameter string billitem=X1&isbill=true; billItem is
        // concatenated unchanged.
        return UfsHostURI.getRestfulURI(bucket, null, null, 
                "billitem=" + billItem + "&" + "isbill" + "=true");
    }
    
    public String getBillURL(String bucket, String billItem, String clientIP) {
        bucket = verifyBucket(bucket);       
        return UfsHostURI.getRestfulURI(bucket, clientIP, null, 
                "billitem=" + billItem + "&" + "isbill" + "=true");
    }
    
    public String getUploadSwfURL(String clientIP) {
        String UALOADCOMP = "fs/lfw/uploadify.swf";
        // Uses the client's bucket field directly, without verifyBucket, together with a fixed
        // path to the upload component.
        return UfsHostURI.getRestfulURI(bucket, clientIP, UALOADCOMP, null);
        
    }
    
    public String getPreUrl(String bucket, String filePath, String clientIP, String param) {
        bucket = verifyBucket(bucket);
        return UfsHostURI.getPreURI(bucket, clientIP, filePath, param);
    }
    
    private String verifyBucket(String bucket) {
        // StringUtils.isEmpty is true for both null and "", so both fall back to "default".
        if (StringUtils.isEmpty(bucket)) {
            return "default";
        }
        return bucket;
    }
    
    
    /**
     * 
     * @Param filePaths :fileName + bucket;
     */
    public ImageThumbnail[] queryImageThumbnails(int width, int height, String[] filePaths) {
        return getFileTransfer().queryImageThumbnails(width, height, filePaths);
    }
    
    /**
     * @param path 
     * @Describe 上传文件
     * @param bucket
     * @param fileName
     * @param inStream
     * @param override
     */
    public boolean fendetorUploadFile(String bucket, String fileName, InputStream inStream, boolean override, String path) {
        // Unlike uploadFile, this returns the transfer's boolean result and forwards a target
        // path, using the same flag 0 as new uploads.
        return getFileTransfer(bucket).fendetorUploadFile(bucket, fileName, inStream, override, 0,path);
    }
    
    public void fendetorDownloadFile(String bucket, String filePath, OutputStream outStream, String fileName) {
        getFileTransfer(bucket).fendetorDownload(bucket,filePath,  outStream,fileName);
    }
    
    public void fendetorDeleteFile(String bucket, String filePath,String fileName) {
        getFileTransfer(bucket).fendetorRemove(bucket,filePath,fileName);
    }
    
    public void fendetorCopyFile(String oldFilePath, String newFilePath,String fileName) {
        // The bucket passed here is the field, not a parameter, so the call always works in this
        // client's bucket; the transfer's MoveFile does the work.
        getFileTransfer(this.bucket).MoveFile(bucket,oldFilePath, newFilePath,fileName);
    }
    
    
    public NCCFsFileVo[] fendetorQueryNCCFsFileVosByClause(String condition) {
        // condition goes to the transfer unchanged, using this client's bucket.
        return getFileTransfer(this.bucket).fendetorQueryNCCFsFileVosByClause(condition);
    }

    public Map queryConfig(FileBaseVO fileVO) {
        // Uses the transfer for this client's bucket and returns its raw Map.
        return getFileTransfer().queryConfig(fileVO);
    }
    
}
