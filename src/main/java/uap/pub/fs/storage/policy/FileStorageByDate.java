/*
 * Builds storage paths for uploaded files in a date-based folder layout. getDiskStorePath adds a
 * configured root directory and the caller's data source. getFtpStorePath adds only a leading
 * slash. Both call generatePathByModule, which adds year/month/day/module folders and then the
 * name built by generateRelativePath. Each call reads the current clock, so callers store the
 * returned path rather than rebuild it.
 */
package uap.pub.fs.storage.policy;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.util.MD5Utils;
import uap.ae.pub.util.StringUtil;
import uap.pub.fs.console.FileStorageConfig;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FsLogger;

public class FileStorageByDate implements IFileStoragePolicy {
    public FileStorageByDate() {
    }

    /**
     * Throws FileStorageException when the root directory is not configured or InvocationInfoProxy
     * has no user data source, so a call context must already be set up.
     */
    public String getDiskStorePath(String module, String fileName, boolean isCompress) {
        String rootPath = FileStorageConfig.initConfig().getString("ufs.config.disk.directory");
        if (StringUtil.isEmpty(rootPath)) {
            throw new FileStorageException("Plaese config file store path on disk.");
        } else {
            // The slash is added before backslashes are rewritten, so a root of D:\fs becomes
            // D:\fs/ and then D:/fs/. A root that already ends in a backslash gets no second
            // separator.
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
        // Only this path turns square brackets into parentheses, and it has no root or data-source
        // segment.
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
            // The date parts are appended as plain ints, so month 3 gives the folder 3, not 03.
            UFDateTime date = new UFDateTime();
            int year = date.getYear();
            int month = date.getMonth();
            int day = date.getDay();
            StringBuilder sb = new StringBuilder();
            sb.append(year).append("/").append(month).append("/").append(day).append("/").append(module).append("/");
            if (isCompress) {
                // Keeps only the text before the first dot, so report.v2.xlsx becomes report.zip,
                // and a name with no dot just gains .zip.
                fileName = fileName.split("\\.")[0] + ".zip";
            }

            sb.append(this.generateRelativePath(fileName));
            return sb.toString();
        }
    }

    public String generateRelativePath(String fileName) {
        // Splits at the last dot, so a.b.txt gives the prefix a.b and the extension txt. The
        // result is the current time, an underscore, MD5Utils.encrypt of the prefix, then .txt. A
        // name that ends in a dot gets no extension.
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
