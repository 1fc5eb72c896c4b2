/*
 * Wraps the platform file storage client so callers can upload, download, delete and query stored
 * files by a target path and file name. Callers get the one shared instance through getInstance.
 * Each storage call passes the fixed ncccloudfsdir value first and a target path normalized by
 * invalatePath, so backslashes, doubled slashes, a missing leading slash or a trailing slash all
 * map to the same stored path. deleteFile checks the file's metadata through the INCCFileService
 * found by NCLocator before deleting. The deprecated methods copy files between storage and the
 * local NC home directory and clean local temporary folders.
 */
package fendetor.fs.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.common.RuntimeEnv;

import fendetor.fs.fileservice.vo.NCCFsFileVo;

import org.springframework.util.StringUtils;

import uap.pub.fs.client.FileStorageClient;
import uap.pub.fs.util.FsLogger;

/**
 * 操作文件
 * 
 * 注意文件路径filepath和文件名filename两个参数
 */
public final class NCCFileService {
    /**
     * 内部类-单例
     */
    private static enum Singleton {
        /**
         * The enum constant is built once when the enum class is initialized, so every getInstance
         * call returns the same NCCFileService.
         */
        INSTANCE;
        private NCCFileService instance = null;

        private Singleton() {
            instance = new NCCFileService();
        }

        public NCCFileService getInstance() {
            return this.instance;
        }
    }

    /**
     * 采用内部类单例模式
     * @return
     */
    public static NCCFileService getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    /**
     * 临时名字
     */
    private String ncccloudfsdir = "ncccloudfs_tmp";

    /**
     * 私有构造方法
     */
    private NCCFileService() {
    }
   
    

    /**
     * 上传文件,将一个本地文件按照既定的目录上传到中心端
     * 
     * @param localPath
     *        本地文件路径
     * @param localName
     *        本地文件名称
     * @param targetPath
     *        目标路径
     * @return 返回中心端目标路径和文件名
     * @throws Exception
     */
    public String uploadFile(String localPath, String localName,
            String targetPath) throws Exception {
        // All three arguments must be non-empty; an empty one is logged and thrown rather than
        // returning null.
        if (StringUtils.isEmpty(targetPath) || StringUtils.isEmpty(localName)
                || StringUtils.isEmpty(localPath)) {
            FsLogger.error(" param has error!!!  targetPath=" + targetPath
                    + "localName=" + localName + "localPath=" + localPath);
            throw new Exception(" param has error!!!  targetPath=" + targetPath
                    + "localName=" + localName + "localPath=" + localPath);
        }
        targetPath = invalatePath(targetPath);
        File tempFile = new File(localPath, localName);
        // A missing local file, or a directory, yields null instead of an exception, the same
        // result as a failed upload.
        if (!tempFile.exists() || !tempFile.isFile()) {
            return null;
        }
        InputStream inStream = new FileInputStream(tempFile);
        boolean isUpload = FileStorageClient.getInstance()
                .fendetorUploadFile(ncccloudfsdir, localName, inStream, true, targetPath);
        if (isUpload) {
            // The returned name uses the normalized path, e.g. targetPath a\b\ with x.txt gives
            // /a/b/x.txt.
            return targetPath + "/" + localName;
        }
        return null;
    }

  

    /**
     * 通过inputstream方式上传文件
     * 
     * @param is
     * @param targetPath 目标路径
     * @param targetFileName
     * @return 返回中心端目标路径和文件名
     * @throws Exception
     */
    public String uploadFile(InputStream is, String targetPath,
            String targetFileName) throws Exception {
        if (StringUtils.isEmpty(targetPath)
                || StringUtils.isEmpty(targetFileName)) {
            FsLogger.error(" param has empty!!!  targetPath=" + targetPath
                    + "targetFileName=" + targetFileName);
            throw new Exception(" param has empty!!!  targetPath=" + targetPath
                    + "targetFileName=" + targetFileName);
        }
        targetPath = invalatePath(targetPath);
        // The given stream is handed straight to the client; null is returned when the client
        // reports false.
        boolean isUpload = FileStorageClient.getInstance()
                .fendetorUploadFile(ncccloudfsdir, targetFileName, is, true, targetPath);
        if (isUpload) {
            return targetPath + "/" + targetFileName;
        }
        return null;
    }

    /**
     * 下载文件
     * 
     * @param targetPath
     * @param targetFileName
     * @param outputStream
     * @return
     * @throws Exception
     */
    public boolean downloadFile(String targetPath, String targetFileName,
            OutputStream outputStream) throws Exception {
        if (StringUtils.isEmpty(targetPath)
                || StringUtils.isEmpty(targetFileName)) {
            FsLogger.error(" param has empty!!!  targetPath=" + targetPath
                    + "targetFileName=" + targetFileName);
            throw new Exception(" param has empty!!!  targetPath=" + targetPath
                    + "targetFileName=" + targetFileName);
        }
        targetPath = invalatePath(targetPath);
        FileStorageClient.getInstance().fendetorDownloadFile(ncccloudfsdir, targetPath,
                outputStream, targetFileName);
        // The result is true whenever the client call returns; download failures reach the caller
        // only as exceptions.
        return true;
    }

    /**
     * 删除文件
     * 
     * @param targetPath
     *        路径
     * @param targetFileName
     *        文件名
     * @return
     * @throws Exception
     */
    public boolean deleteFile(String targetPath, String targetFileName)
            throws Exception {
        if (StringUtils.isEmpty(targetPath)
                || StringUtils.isEmpty(targetFileName)) {
            FsLogger.error(" param has empty!!!  targetPath=" + targetPath
                    + "targetFileName=" + targetFileName);
            throw new Exception(" param has empty!!!  targetPath=" + targetPath
                    + "targetFileName=" + targetFileName);
        }
        targetPath = invalatePath(targetPath);
        NCCFsFileVo[] filevos = getFileService().queryFtpFileVo(targetPath,
                targetFileName);
        // Exactly one metadata record must match; none or duplicates return false and the stored
        // file is left untouched.
        if (filevos == null || filevos.length != 1) {
            return false;
        }
        FileStorageClient.getInstance().fendetorDeleteFile(ncccloudfsdir, targetPath, targetFileName);
        return true;
    }

    /**
     * 根据路径获取所有文件
     * 
     * @return
     * @throws Exception
     * 
     */
    public NCCFsFileVo[] queryFilesByPath(String filepath) throws Exception {
        if (StringUtils.isEmpty(filepath)) {
            FsLogger.error(" param has empty!!!  filepath=" + filepath);
            throw new Exception(" param has empty!!!  filepath=" + filepath);
        }
        // The stored filepath column holds normalized paths, so the input is normalized the same
        // way, e.g. x\y becomes the clause filepath = '/x/y'.
        filepath = invalatePath(filepath);
        // 转义单引号，防止拼接条件时被注入
        return FileStorageClient.getInstance().fendetorQueryNCCFsFileVosByClause(" filepath = '"
                + filepath.replace("'", "''") + "'");
    }
    /**
     * 根据条件获取所有文件
     * 
     * @return
     * @throws Exception
     * 
     */
    public NCCFsFileVo[] queryFilesByCondition(String condition) throws Exception {
        if (StringUtils.isEmpty(condition)) {
            FsLogger.error(" param has empty!!!  filepath=" + condition);
            throw new Exception(" param has empty!!!  filepath=" + condition);
        }
        // The condition is passed to the client unchanged as a query clause.
        return FileStorageClient.getInstance().fendetorQueryNCCFsFileVosByClause(condition);
    }

    /**
     * 取得server服务
     * 
     * @return
     */
    private INCCFileService getFileService() {
        // The remote service is looked up on each call rather than cached.
        return NCLocator.getInstance().lookup(
                INCCFileService.class);
    }

    /**
     * 从ftp下载文件  
     * 此方法中参数文件路径采用\符号来拼接，实现时统一转换成/来替换。
     * 同时生成的的文件临时路径也不直接使用/符号，而是选用File.separator
     * 
     * @param filePath
     *        文件路径filepath
     * @param fileName
     *        文件名
     * @deprecated
     */
    @Deprecated
    public String downloadFile(String filePath, String fileName) {
        // 从数据库中取得文件信息
    	String message="";
        NCCFsFileVo[] fileVOs;
		try {
			// Backslashes are turned into slashes and a leading slash is added; any doubled slash
			// this makes is collapsed by invalatePath inside queryFilesByPath. Any query failure
			// is reported as the folder-missing message.
			fileVOs = queryFilesByPath("/" + filePath.replace("\\", "/"));
		} catch (Exception e) {
			 message="文件夹不存在";
			return message;
		}
        if (fileVOs != null && fileVOs.length != 0) {
            // Each record is written to NC home plus its stored path and name, creating parent
            // directories first; a failure in one file does not stop the others.
            for (NCCFsFileVo file : fileVOs) {
                // 下载文件到本地
                File fileDownload = new File(RuntimeEnv.getInstance()
                        .getNCHome()
                        + file.getFilepath()
                        + File.separator
                        + file.getFilename());
                fileDownload.getParentFile().mkdirs();
                        
                OutputStream outpuStream = null;
                try {
                    outpuStream = new FileOutputStream(fileDownload);
                    // 根据fs下载文件
                    getInstance().downloadFile(file.getFilepath(), file.getFilename(),
                            outpuStream);
                } catch (Exception e) {
                    FsLogger.error(e.getMessage());
                    // Only the last error message is kept; an empty string returned means every
                    // file was written.
                    message=e.getMessage();
                } finally {
                    try {
                        if (outpuStream != null) {
                            // Flush and close run in finally so the local file is released even
                            // when the download throws.
                            outpuStream.flush();
                            outpuStream.close();
                        }
                    } catch (IOException e) {
                        FsLogger.error(e.getMessage());
                        message=e.getMessage();
                    }
                }
            }
        }else{
        	
    			message="文件夹不存在";
    		
        }
        return message;
    }

    /**
     * 删除当前临时文件目录
     * 
     * @param fileNameWithPath
     * @deprecated
     */
    @Deprecated
    public void deleteTempFile(String fileNameWithPath) {
        File file = new File(fileNameWithPath);
        if (file.exists()) {
            file.delete();
        }
        String filePath = RuntimeEnv.getInstance().getNCHome()
                + File.separator + "NCCUnloadFileTemp";
        // After the given file, the whole NCCUnloadFileTemp folder under NC home is removed, the
        // folder itself included.
        deleteSubFile(filePath);

    }

    /**
     * 递归删除子目录下的文件
     * 
     * @param fileNameWithPath
     * @deprecated
     */
    @Deprecated
    public void deleteSubFile(String fileNameWithPath) {
        File fileSub = new File(fileNameWithPath);
        if (fileSub.exists()) {
            if (fileSub.isDirectory()) {
                // Children are removed first because a directory must be empty before File.delete
                // can remove it; plain files go straight to the delete.
                if (fileSub.list().length > 0) {
                    for (String filePath : fileSub.list()) {
                        deleteSubFile(fileNameWithPath + File.separator
                                + filePath);
                    }
                }
            }
            fileSub.delete();
        }
    }

    /**
     * 上传文件
     * 
     * @param fullPath
     * @param filePath
     * @param fileName
     * @throws Exception
     * @deprecated
     */
    @Deprecated
    public boolean uploadToFtp(String fullPath, String filePath,
            String fileName) throws Exception {
        File file = new File(fullPath);
        InputStream in = new FileInputStream(file);
       // Backslashes in the storage path become slashes before upload; true means uploadFile
       // returned a stored path, and a missing local file throws from FileInputStream.
       String uploadedPath=uploadFile(in,
                filePath.replace("\\", "/"), fileName);
       if(uploadedPath!=null){
           return true;
       }
       return false;
    }

    /**
     * 判断本地文件是否存在
     * 
     * @param file
     * @deprecated
     */
    @Deprecated
    public void judeFileExists(File file) {
        File fileRoot = new File(file.getParent());
        //父级目录如果不存在则进行递归创建，如果当前文件不存在，则创建文件或目录
        if (!fileRoot.exists()) {
            // Parent directories are created first so the create calls below can succeed.
            fileRoot.mkdirs();
        }
        if (!file.exists()) {
	    try {
		// A name with a dot is treated as a file and one without as a directory, e.g. a.txt
		// becomes a file and logs a folder.
		if (file.getName().indexOf(".") >= 0) {
		    file.createNewFile();// 创建文件
		} else {
		    file.mkdir();
		}
	    } catch (IOException e) {
		    FsLogger.error(e.getMessage());
	    }
	}
    }

    /**
     * 对路径进行整理
     * 
     * @param targetPath
     * @return
     */
    private String invalatePath(String targetPath) {
        // Spaces are stripped only when the path had backslashes; the regex matches one backslash
        // each.
        if (targetPath.contains("\\")) {
            targetPath = targetPath.replaceAll("\\\\", "/").replace(" ", "");
        }
        // Worked example: \a\\b c\ becomes /a//bc/, then /a/bc/, and finally /a/bc after the
        // trailing slash is cut.
        if (targetPath.contains("//")) {
            targetPath = replacePath(targetPath);
        }
        if (!targetPath.startsWith("/")) {
            targetPath = "/" + targetPath;
        }
        // Doubled slashes are already collapsed, so one cut suffices; the root path / becomes an
        // empty string.
        if (targetPath.endsWith("/")) {
            targetPath = targetPath.substring(0, targetPath.length() - 1);
        }
        return targetPath;
    }

    /**
     * 递归替换
     * 
     * @param str
     * @return
     */
    private String replacePath(String str) {
        if (str.contains("//")) {
            // String.replace works on non-overlapping pairs, so //// only drops to // in one pass;
            // recursion repeats until no pair is left, e.g. a////b to a//b to a/b.
            str = str.replace("//", "/");
            str = replacePath(str);
        }
        return str;
    }
}
