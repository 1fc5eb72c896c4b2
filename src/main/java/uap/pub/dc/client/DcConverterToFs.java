/*
 * Migrates document-center files into the file-storage system. Callers first list or count
 * NCFileVO rows in a meta data source, optionally bounded by timestamp and paged, and files whose
 * pk_file already appears as a path in bap_fs_header under module documentroot are left out.
 * converToFs is then called for each file. Every stored version is downloaded from the NCServer
 * into a temp file and passed to an IDcTransfer, which is chosen once from the
 * ufs.config.base.storetype setting and cached in the single shared instance.
 */
package uap.pub.dc.client;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nc.bs.dao.DAOException;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.StringUtils;

import uap.pub.dc.dao.DocumentCenterDao;
import uap.pub.dc.fileSystem.IServer;
import uap.pub.dc.transfer.FtpDcTransfer;
import uap.pub.dc.transfer.IDcTransfer;
import uap.pub.dc.transfer.RestDcTransfer;
import uap.pub.dc.util.NCServer;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.console.FileStorageConfig;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FsLogger;

/**
 * Docment Center的文件 转到分布式文件系统中
 * 
 */
public class DcConverterToFs {

    /**
     * Double-checked singleton; volatile keeps other threads from seeing a partly constructed
     * instance.
     */
    private static volatile DcConverterToFs instance = null;
    private IDcTransfer dcTransfer = null;

    /**
     * Maps a store type to an IDcTransfer class name. Only ftp is registered, so every other type
     * falls back to RestDcTransfer.
     */
    private Map<String, String> dcTransferMap = new HashMap<String, String>();

    private DcConverterToFs() {
        initDcTransfer();
    }

    public static DcConverterToFs getInstance() {
        if (instance == null) {
            synchronized (DcConverterToFs.class) {
                if (instance == null) {
                    instance = new DcConverterToFs();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the query with no time bounds, which covers every file not yet under documentroot, and
     * discards the list it gets back.
     */
    public void fetchNCFileVOs(String dcDsName_Meta) {

        fetchNCFileVOs(dcDsName_Meta, null, null);
    }

    /**
     * Either bound may be null. DAO failures are logged and rethrown as FileStorageException with
     * the DAOException as cause.
     */
    public List<NCFileVO> fetchNCFileVOs(String dcDsName_Meta, UFDateTime beginTime, UFDateTime endTime) {
        DocumentCenterDao dao = new DocumentCenterDao(dcDsName_Meta);
        try {

            String whereSql = generateTsSql(beginTime, endTime);
            return dao.getFileVOsByCondition(whereSql);
        } catch (DAOException e) {
            FsLogger.error("fetch document column table error[DB ERROR]：", e);
            throw new FileStorageException("[Fetch Row Error:]", e);
        }
    }

    /**
     * Uses the same filter as the unpaged form; currPage and pageSize go straight to the DAO.
     */
    public List<NCFileVO> fetchNCFileVOs(String dcDsName_Meta, UFDateTime beginTime, UFDateTime endTime, int currPage, int pageSize) {
        DocumentCenterDao dao = new DocumentCenterDao(dcDsName_Meta);
        try {

            String whereSql = generateTsSql(beginTime, endTime);
            return dao.getFileVOsByCondition(whereSql, currPage, pageSize);
        } catch (DAOException e) {
            FsLogger.error("fetch document column table error[DB ERROR]", e);
            throw new FileStorageException("[Fetch Row Error:]", e);
        }
    }

    /**
     * Builds the same where clause as the fetch methods, so the count matches the rows the paged
     * calls walk through.
     */
    public int getNCFileVoNum(String dcDsName_Meta, UFDateTime beginTime, UFDateTime endTime) {
        DocumentCenterDao dao = new DocumentCenterDao(dcDsName_Meta);
        String whereSql = generateTsSql(beginTime, endTime);
        return dao.getRowCount(whereSql);
    }

    public void converToFs(NCFileVO ncFileVo, String dcDsName_Meta, String dcDsName_Store) {
        DocumentCenterDao dao = new DocumentCenterDao(dcDsName_Meta);
        try {

            String pk_file = ncFileVo.getPk_file();
            // escape single quotes so the key cannot break out of the literal
            String condition = " pk_file='" + String.valueOf(pk_file).replace("'", "''") + "' ";
            List<FileVersionVO> versionVoList = dao.getVersionVOsByCondition(condition);

            // The highest version is sent first and the rest follow in list order. A file with no
            // versions is skipped without error.
            FileVersionVO maxVersion = geMaxVersion(versionVoList);
            if (maxVersion == null) {
                return;
            }
            transferFile(ncFileVo, maxVersion, dcDsName_Meta, dcDsName_Store);

            // Only the chosen maximum is skipped, by pk_version, so other versions with an equal
            // number are still transferred. A failure in any transfer throws out of this loop,
            // leaving later versions of the file untransferred.
            for (int i = 0; i < versionVoList.size(); i++) {
                FileVersionVO tmpVo = versionVoList.get(i);
                if (tmpVo.getPk_version().equals(maxVersion.getPk_version())) {
                    continue;
                }
                transferFile(ncFileVo, tmpVo, dcDsName_Meta, dcDsName_Store);
            }

        } catch (DAOException e) {
            FsLogger.error("fetch document column table error[DB ERROR]：", e);
            throw new FileStorageException("[Fetch Row Error:]", e);
        }
    }

    /**
     * Builds <NC home>/documentroot/logs/<prefiex>.txt and creates the logs directory if needed,
     * but not the file itself. For example, prefix err with home /nc/ gives
     * /nc/documentroot/logs/err.txt.
     */
    public File createLogFile(String prefiex) throws IOException {
        String ncHome = RuntimeEnv.getInstance().getNCHome();
        // Drops one trailing slash or backslash so the separator before documentroot is not
        // doubled.
        if (ncHome.endsWith("/") || ncHome.endsWith("\\")) {
            ncHome = ncHome.substring(0, ncHome.length() - 1);
        }
        String rootFile = ncHome + File.separator + "documentroot" + File.separator + "logs";
        String logFile = prefiex + ".txt";
        File file = new File(rootFile, logFile);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Writes msg and then a platform line break, appending to the file or truncating it according
     * to append. The writer is always closed; a close failure is only logged, while write failures
     * propagate as IOException.
     */
    public static void writeErrorMsg(File logFile, String msg, boolean append) throws IOException {
        if (!logFile.getParentFile().exists()) {
            logFile.getParentFile().mkdirs();
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(logFile, append));
            writer.write(msg);
            writer.newLine();
            writer.flush();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the shared where clause. With both bounds the begin is exclusive and the end
     * inclusive, giving ts>'B' and ts<='E' followed by the exclusion. With one bound only that
     * comparison is kept, and with none only the exclusion of files already migrated remains.
     */
    private String generateTsSql(UFDateTime beginTs, UFDateTime endTs) {

        if (beginTs == null && endTs == null) {
            return " pk_file not in (select path from bap_fs_header where module='documentroot') ";
        }
        StringBuilder sb = new StringBuilder(" ");
        boolean needAnd = false;
        if (beginTs != null) {
            sb.append("ts>'").append(beginTs.toString()).append("'");
            needAnd = true;
        }
        if (endTs != null) {
            if (needAnd == true) {
                sb.append(" and ");
            }
            sb.append("ts<='").append(endTs.toString()).append("'");

        }
        sb.append("and pk_file not in (select path from bap_fs_header where module='documentroot')");
        return sb.toString();
    }

    /**
     * A linear scan that keeps the first entry with the strictly greatest versionno, so ties go to
     * the earliest in the list. Null or empty input gives null.
     */
    private FileVersionVO geMaxVersion(List<FileVersionVO> tmpVersionVos) {
        if (tmpVersionVos == null || tmpVersionVos.size() == 0) {
            return null;
        }
        FileVersionVO maxVersion = tmpVersionVos.get(0);
        for (int i = 0; i < tmpVersionVos.size(); i++) {
            FileVersionVO tmp = tmpVersionVos.get(i);
            if (tmp.getVersionno().intValue() > maxVersion.getVersionno().intValue()) {
                maxVersion = tmp;
            }
        }
        return maxVersion;
    }

    /**
     * The download is staged in a temp file because doDownload writes to an OutputStream while the
     * transfer reads from an InputStream.
     */
    private void transferFile(NCFileVO ncFileVo, FileVersionVO versionVo, String dcDsName_Meta, String dcDsName_Store) {

        OutputStream out = null;
        File tmpFile = null;
        InputStream in = null;
        try {

            IDcTransfer transfer = getDCTransfer();

            tmpFile = FileStorageUtil.createTmpFile("dc2fc", "tmp");
            out = new FileOutputStream(tmpFile);
            getCurrentServer().doDownload(versionVo, out, dcDsName_Meta, dcDsName_Store);

            in = new FileInputStream(tmpFile);
            transfer.transferFile(ncFileVo, versionVo, in);
        } catch(Exception e){
            // Every failure, checked or not, is logged and wrapped as FileStorageException, which
            // ends converToFs for this file.
            FsLogger.error("transform file from dc tp uapfs error. " + e.getMessage(), e);
            throw new FileStorageException("transform file from dc tp uapfs error.", e);
        } finally {
            // Runs on success and failure alike: both streams are closed and the temp file is
            // removed, so no staged copy outlives the call.
            FileStorageUtil.closeOutputStream(out);
            FileStorageUtil.closeInputStream(in);
            FileStorageUtil.deleteFile(tmpFile);
        }
    }

    /**
     * Called from the constructor, so the map is filled before any transfer type is looked up.
     */
    private void initDcTransfer() {
        dcTransferMap.put("ftp", FtpDcTransfer.class.getName());
    }

    private String getTransferType() {
        // An empty setting counts as disk, which has no map entry, so it ends up as RestDcTransfer
        // like any unknown type. Only ftp gives FtpDcTransfer.
        String storeType = FileStorageConfig.initConfig().getString("ufs.config.base.storetype");
        if (StringUtils.isEmpty(storeType)) {
            storeType = "disk";
        }
        String clzName = dcTransferMap.get(storeType);
        if (StringUtils.isEmpty(clzName)) {
            clzName = RestDcTransfer.class.getName();
        }
        return clzName;
    }

    @SuppressWarnings("unchecked")
    private IDcTransfer getDCTransfer() {
        if (dcTransfer == null) {
            String clzName = getTransferType();
            IDcTransfer fileTransfer = null;
            try {
                Class<IDcTransfer> clz = (Class<IDcTransfer>)Class.forName(clzName);
                fileTransfer = clz.newInstance();
            } catch (Exception e) {
            	// A failed load is only logged and null is stored, so the next call repeats the
            	// lookup.
            	Logger.error(e.getMessage());
            }
            dcTransfer = fileTransfer;
        }
        return dcTransfer;
    }

    /**
     * Static accessor for the NCServer singleton that every download goes through.
     */
    public static IServer getCurrentServer() {
        return NCServer.getInstance();
    }

}
