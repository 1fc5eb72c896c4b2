/*
 * Checks zip entry names for path traversal by resolving each one against the process working
 * directory (user.dir) and requiring the result to stay inside it.
 */
package uap.distribution.util;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nc.vo.pub.BusinessException;

/**
 * zip包文件校验工具类
 * 校验zip包中的文件是否存在目录穿越
 */
public class ZipValidateHelper {
    /**
     * Stops at the first entry that fails and consumes entries while checking, so the stream
     * cannot be reused afterwards to extract the same entries. An archive with no entries yields
     * true.
     */
    public static boolean validateZipInputStream(ZipInputStream zis) throws BusinessException, IOException {
        boolean status = true;

        ZipEntry zipEntry;
        while ((zipEntry = zis.getNextEntry()) != null) {
            status = validateZipEntry(zipEntry);
            if (!status) {
                break;
            }
        }

        return status;
    }

    public static boolean validateZipEntry(ZipEntry zipEntry) throws IOException, BusinessException {
        boolean result = false;
        String dist = System.getProperty("user.dir");
        // Any name containing .., even within a file name such as a..b, is rejected with an
        // exception rather than by returning false.
        if (zipEntry.getName().contains("..")) {
            // possible ZipSlip
            throw new BusinessException("Entry is trying to leave the target dir: " + zipEntry.getName());
        }

        String fileName = zipEntry.getName();
        File destDir = new File(dist);
        String canonicalDestDirPath = destDir.getCanonicalPath();

        File destfile = new File(dist, fileName);
        String canonicalDestFile = destfile.getCanonicalPath();
        // Adding the separator means the entry must resolve strictly below the directory. For
        // example, a/b.txt resolves to <user.dir>/a/b.txt and passes.
        if (canonicalDestFile.startsWith(canonicalDestDirPath + File.separator)) {
            result = true;
        }
        return result;
    }
}
