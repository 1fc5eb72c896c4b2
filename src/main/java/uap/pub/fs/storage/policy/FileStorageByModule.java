/*
 * Builds storage paths for uploaded files by module, under two generated folder levels.
 * getDiskStorePath adds a configured root directory and the caller's data source. getFtpStorePath
 * adds only a leading slash. Both call generatePathByModule, which adds module/dir1/dir2/ and then
 * the name from generateRelativePath, a name that includes the current time.
 */
package uap.pub.fs.storage.policy;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.util.MD5Utils;
import uap.ae.pub.util.StringUtil;
import uap.pub.fs.console.FileStorageConfig;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FsLogger;

public class FileStorageByModule implements IFileStoragePolicy {
    public FileStorageByModule() {
    }

    /**
     * Throws FileStorageException when the root directory is not set or InvocationInfoProxy gives
     * no non-blank user data source.
     */
    public String getDiskStorePath(String module, String fileName, boolean isCompress) {
        String rootPath = FileStorageConfig.initConfig().getString("ufs.config.disk.directory");
        if (StringUtils.isEmpty(rootPath)) {
            throw new FileStorageException("Plaese config file store path on disk.");
        } else {
            // The separator is added before backslashes are turned into forward slashes, so
            // C:\data and C:\data\ both become C:/data/.
            if (!rootPath.endsWith("/") && !rootPath.endsWith("\\")) {
                rootPath = rootPath + "/";
            }

            rootPath = rootPath.replaceAll("\\\\", "/");
            String dataSource = InvocationInfoProxy.getInstance().getUserDataSource();
            if (dataSource != null && dataSource.trim().length() != 0) {
                rootPath = rootPath + dataSource + "/";
                return rootPath + this.generatePathByModule(module, fileName, isCompress);
            } else {
                FsLogger.error("找不到数据源");
                throw new FileStorageException("Plaese check dataSource config,can't find dataSource from InvocationInfoProxy");
            }
        }
    }

    public String getFtpStorePath(String module, String fileName) {
        // Only the FTP path replaces [ and ] with ( and ), and it leaves out the root and
        // data-source segments.
        fileName = fileName.replace("[", "(");
        fileName = fileName.replace("]", ")");
        return "/" + this.generatePathByModule(module, fileName, false);
    }

    private String generatePathByModule(String module, String fileName, boolean isCompress) {
        if (StringUtils.isEmpty(module)) {
            module = "default";
        }

        if (StringUtils.isEmpty(fileName)) {
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0016"));
        } else {
            // Both folder names come from StringUtil.randomStr(3) plus a fixed _0 or _1 suffix,
            // giving module/xxx_0/yyy_1/ before the file name.
            String randomDir1 = StringUtil.randomStr(3) + "_" + 0;
            String randomDir2 = StringUtil.randomStr(3) + "_" + 1;
            StringBuilder sb = new StringBuilder();
            sb.append(module).append("/").append(randomDir1).append("/").append(randomDir2).append("/");
            if (isCompress) {
                // Keeps the text up to the first dot, so a.tar.gz becomes a.zip.
                fileName = fileName.split("\\.")[0] + ".zip";
            }

            sb.append(this.generateRelativePath(fileName));
            return sb.toString();
        }
    }

    public String generateRelativePath(String fileName) {
        // The extension is taken after the last dot, so x.y.pdf gives the prefix x.y, which is
        // encrypted, and .pdf is kept. A name with no dot gets no extension.
        int index = fileName.lastIndexOf(".");
        String prefixName;
        String suffixName;
        if (index == -1) {
            prefixName = fileName;
            suffixName = null;
        } else {
            prefixName = fileName.substring(0, index);
            suffixName = fileName.substring(index + 1, fileName.length());
        }

        StringBuilder sb = new StringBuilder();
        sb.append(FileStorageUtil.getCurrTime()).append("_").append(MD5Utils.encrypt(prefixName));
        if (StringUtils.isNotEmpty(suffixName)) {
            sb.append(".").append(suffixName);
        }

        return sb.toString();
    }
}
