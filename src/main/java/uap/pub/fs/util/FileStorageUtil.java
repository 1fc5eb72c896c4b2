/*
 * Provides static helpers for the file storage layer: zipping and unzipping files and byte arrays,
 * copying and byte-range reading of files, recursive deletion, file name and type checks,
 * per-module encrypt and compress flags, reflection over storage extension annotations, storage
 * policy creation, and chunked encryption. Data passes through in-memory buffers or temporary
 * files, and I/O failures are usually logged and rethrown as the unchecked FileStorageException.
 * zipFile, writeFileWithoutZip, skipInputStream, stream2Bytes, encrypt and decrypt close the
 * stream passed in, while unZipFile and readFileWithoutZip return an open stream the caller must
 * close. encrypt and decrypt must agree on the 2048-byte chunk size.
 */
package uap.pub.fs.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Key;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nc.bs.logging.Logger;
import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.BusinessException;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.crypto.CryptoUtil;
import uap.ae.pub.util.ZipFileUtil;
import uap.distribution.util.ZipValidateHelper;
import uap.pub.fs.domain.basic.IFileStorageConst;
import uap.pub.fs.domain.basic.ModuleStorageCache;
import uap.pub.fs.domain.basic.ModuleVO;
import uap.pub.fs.domain.ext.FileStorageExtName;
import uap.pub.fs.domain.ext.FileStorageExtProp;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.storage.policy.FileStorageByDate;
import uap.pub.fs.storage.policy.FileStorageByModule;
import uap.pub.fs.storage.policy.IFileStoragePolicy;

public final class FileStorageUtil implements IFileStorageConst {

    /**
     * 不能实例化该类
     */
    private FileStorageUtil() {
        super();
    }

    /**
     * zip文件，并且关闭输入流
     * 
     * @param entryName
     * @param in
     * @param zipFile
     */
    public static long zipFile(String entryName, InputStream in, File zipFile) {

        // Writes in as the single entry entryName of a new archive, replacing any existing
        // zipFile, at best compression, and returns the number of uncompressed bytes read. The
        // buffered stream sits on top of the zip stream, so the finally closes out first, which
        // flushes it and finishes the archive before in and zos are closed.
        OutputStream out = null;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile, false));
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            zos.putNextEntry(new ZipEntry(entryName));
            out = new BufferedOutputStream(zos);
            // With a null input the method returns 0 and the finally still closes zos, which
            // leaves an archive holding the one empty entry.
            if (in == null) {
                zipFile.createNewFile();
                return 0;
            }

            long count = 0;
            int len = -1;
            byte[] buf = new byte[2048];
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                count = count + len;
            }

            out.flush();

            return count;
        } catch (IOException e) {
            FsLogger.error("zip file error.", e);

            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
                    .getStrByID("0302001_0", "00302001-0024"), e);
        } finally {
            closeOutputStream(out);
            closeInputStream(in);
            closeOutputStream(zos);
        }

    }

    public static byte[] zipBytes(String entryName, byte[] bytes) {
        // Compresses bytes into an in-memory archive with one entry, named entryName or, when that
        // is null, the current millisecond time. Only out is closed in finally; closing it closes
        // zos, which writes the archive's closing directory, so toByteArray has to run after the
        // finally, as the return does.
        ByteArrayOutputStream byteOutputStream = null;
        BufferedOutputStream out = null;
        ZipOutputStream zos = null;
        try {
            byteOutputStream = new ByteArrayOutputStream(bytes.length);
            zos = new ZipOutputStream(byteOutputStream);
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);

            if (entryName != null) {
                zos.putNextEntry(new ZipEntry(entryName));
            }
            else {
                zos.putNextEntry(new ZipEntry(getCurrTime()));
            }
            out = new BufferedOutputStream(zos);

            // Writes in 2048-byte chunks and then the tail: for 5000 bytes the loop writes at 0
            // and 2048, off becomes 4096, and the tail write covers the last 904 bytes; for
            // exactly 4096 bytes the tail is a full 2048 chunk, and for an empty array the tail
            // write has length 0.
            int len = 2048;

            int off = 0;
            int length = bytes.length;

            while (off + len < length) {
                out.write(bytes, off, len);
                off = off + len;
            }
            if (off <= length) {
                len = length - off;
                out.write(bytes, off, len);
            }
            out.flush();

        } catch (IOException e) {
            FsLogger.error("zip outputstream error.", e);

            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
                    .getStrByID("0302001_0", "00302001-0024"), e);
        } finally {
            closeOutputStream(out);
        }
        return byteOutputStream.toByteArray();
    }

    /**
     * Copies in to file unchanged, creating missing parent folders and truncating any existing
     * file, then closes both streams; a null input leaves an empty file. Failures are rethrown as
     * FileStorageException without being logged here.
     */
    public static void writeFileWithoutZip(InputStream in, File file) {
        BufferedOutputStream out = null;
        try {

            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }

            out = new BufferedOutputStream(new FileOutputStream(file, false));

            if (in == null) {
                file.createNewFile();
                return;
            }

            int len = -1;
            byte[] buf = new byte[2048];
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            out.flush();

        } catch (IOException e) {
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
                    .getStrByID("0302001_0", "00302001-0025"), e);

        } finally {
            closeOutputStream(out);
            closeInputStream(in);
        }

    }

    /**
     * Delegates to ZipFileUtil for the named entry inside the archive at zipPath; an IOException
     * is logged only at debug level before being rethrown.
     */
    public static InputStream unZipFile(String entryName, String zipPath) {
        try {
            return ZipFileUtil.getInputStream(new File(zipPath), entryName);
        } catch (IOException e) {
            String msg = "Unzip File error:";
            FsLogger.debug(msg, e);
            throw new FileStorageException(msg, e);

        }

    }

    public static InputStream unZipFile(File zipFile) {
        // Returns the archive's stream positioned at its first entry once ZipValidateHelper
        // accepts that entry, so reads yield only that entry's content; later entries are not
        // looked at. An archive with no entries returns the stream with no current entry. On a
        // rejected entry or any IOException the stream is closed here and FileStorageException is
        // thrown.
        ZipInputStream zs = null;
        try {
            zs = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while (zs.available() != 0) {
                entry = zs.getNextEntry();
                if (entry == null) {
                    break;
                }
                try {
                    boolean isFormate = ZipValidateHelper.validateZipEntry(entry);
                    if (!isFormate) {
                        throw new IOException("校验zip失败");
                    }
                }
                catch (IOException | BusinessException e1) {
                    // A rejected entry and a BusinessException from the helper both become
                    // IOException, so the outer handler closes the stream and wraps the error.
                    Logger.error(e1.getMessage());
                    throw new IOException("校验zip失败");
                }
                if (entry != null) {
                    return zs;
                }
            }

        } catch (IOException e) {
            // 出错时才关闭流，正常返回的流由调用方关闭
            if (zs != null) {
                try {
                    zs.close();
                }
                catch (IOException closeException) {
                    Logger.error(closeException);
                }
            }
            String msg = "Unzip File error:";
            FsLogger.debug(msg, e);
            throw new FileStorageException(msg, e);

        }
        return zs;
    }

    public static byte[] unzipBytes(byte[] bytes) {
        OutputStream out = null;
        // Validates the archive on a separate ZipInputStream over the same bytes, so the check
        // does not consume zs, then concatenates the content of every entry in order into one
        // array; for an archive holding a.txt and b.txt the result is a.txt's bytes followed by
        // b.txt's.
        byte[] data = null;
        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            out = new BufferedOutputStream(bos);

            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

            ZipInputStream zs = new ZipInputStream(bis);
            try {
                boolean isFormate = ZipValidateHelper.validateZipInputStream(new ZipInputStream(new ByteArrayInputStream(bytes)));
                if (!isFormate) {
                    throw new IOException("校验zip失败");
                }
            }
            catch (IOException | BusinessException e1) {
                Logger.error(e1.getMessage());
                throw new IOException("校验zip失败");
            }
            BufferedInputStream bfis = new BufferedInputStream(zs);

            // The inner loop drains bfis until the current entry reports its end; getNextEntry
            // then moves zs to the next entry, and the loop ends after the last one.
            while (zs.getNextEntry() != null) {

                byte[] buf = new byte[2048];
                int len = -1;

                while ((len = bfis.read(buf)) != -1) {

                    byte[] source = ArrayUtils.subarray(buf, 0, len);

                    out.write(source);
                }
            }
            out.flush();

            data = bos.toByteArray();

        } catch (IOException e) {
            FsLogger.error("unzip byte array error." + e.getMessage(), e);
            throw new FileStorageException("unzip byte array error.", e);

        } finally {
            closeOutputStream(out);
        }
        return data;
    }

    public static boolean isSpecialVersion(int version) {
        // Any positive version counts as special; zero and negatives do not.
        return version > 0;
    }

    public static void copyFile(String sourceFileName, String targetFileName, String entryName,
            boolean needCompress) {

        // Creates the target's missing parent folders; for an empty source name it only creates an
        // empty target, leaving an existing target as it is, and returns. A missing source file
        // raises a localized FileStorageException naming the source path.
        if (StringUtils.isEmpty(targetFileName)) {
            throw new FileStorageException("The name of file cannot be null!");
        }

        File targetFile = new File(targetFileName);
        File parentFile = targetFile.getParentFile();

        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        if (StringUtils.isEmpty(sourceFileName)) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                FsLogger.error("copy file error.", e);

                throw new FileStorageException("Copy file error:", e);
            }
            return;
        }

        File sourceFile = new File(sourceFileName);

        if (!sourceFile.exists()) {
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID(
                    "0302001_0", "00302001-0006", null, new String[] {
                            sourceFileName
            }));
        }

        copyFile(sourceFile, targetFile, entryName, needCompress);

    }

    public static void copyFile(File sourceFile, File targetFile, String entryName,
            boolean needCompress) {

        if (!sourceFile.exists()) {
            throw new FileStorageException("The file must be exist!");
        }

        // With needCompress the source is read as an archive: its first entry, as found by
        // unZipFile, is written into a new archive at targetFile under entryName. Otherwise the
        // bytes are copied unchanged, overwriting targetFile.
        if (needCompress) {
            zipFile(entryName, unZipFile(sourceFile), targetFile);
        }
        else {
            InputStream input = null;
            BufferedInputStream inBuff = null;

            OutputStream output = null;
            BufferedOutputStream outBuff = null;

            try {
                input = new FileInputStream(sourceFile);
                inBuff = new BufferedInputStream(input);
                output = new FileOutputStream(targetFile);
                outBuff = new BufferedOutputStream(output);

                byte[] b = new byte[2048];
                int len;
                while ((len = inBuff.read(b)) != -1) {
                    outBuff.write(b, 0, len);
                }

                outBuff.flush();

            } catch (FileNotFoundException e) {
                FsLogger.error("Copy file error, the file does not exist.", e);
                throw new FileStorageException("Copy file error!", e);
            } catch (IOException e) {
                FsLogger.error("Copy file error.", e);
                throw new FileStorageException("Copy file error!", e);
            } finally {
                closeInputStream(inBuff);
                closeOutputStream(outBuff);
                closeOutputStream(output);
                closeInputStream(input);
            }

        }
    }

    public static InputStream readFileWithoutZip(String filePath) throws FileNotFoundException,
            IOException {

        // A missing file throws FileNotFoundException; the returned stream belongs to the caller,
        // who must close it.
        return new BufferedInputStream(new FileInputStream(new File(filePath)));

    }

    /**
     * The range is inclusive. For example, beginPos 100 and endPos 199 give 100 bytes, and equal
     * positions give one byte. An endPos of 0 or less reads to the end.
     */
    public static InputStream skipInputStream(long beginPos, long endPos, InputStream inputStream) {

        // Only an endPos above zero is checked against beginPos, because zero or less means read
        // to the end.
        if (beginPos > endPos && endPos > 0) {
            throw new FileStorageException("Read File error! EndPos must be bigger than beginPos!");
        }

        long length = endPos > 0 ? endPos - beginPos + 1 : Long.MAX_VALUE;

        try {

            // 使用了断点原理
            if (beginPos > 0) {
                inputStream.skip(beginPos);
            }

        } catch (IOException e) {
            FsLogger.error("read file error.", e);

            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
                    "00302001-0026"), e);
        }
        // The private overload closes inputStream whatever happens, so callers must not reuse it.
        return skipInputStream(length, inputStream);
    }

    private static InputStream skipInputStream(long length, InputStream inputStream) {

        // Copies up to length bytes from the current position into a temporary file and returns a
        // buffered stream over that file; the input stream is closed in finally.
        BufferedOutputStream tmpOut = null;
        File tmpFile = null;
        try {

            int len = -1;
            byte[] buf = new byte[2048];

            tmpFile = File.createTempFile("tmp", null);

            tmpOut = new BufferedOutputStream(new FileOutputStream(tmpFile));

            // For length 5000, times is 2 and remainder 904, so two full 2048-byte reads are
            // followed by one 904-byte read; with Long.MAX_VALUE the loop instead runs until the
            // input is exhausted.
            long times = length / buf.length;
            long remainder = length % buf.length;

            for (long i = 0; i < times; i++) {

                // IOUtils.read keeps reading until buf is full or the input ends and returns 0
                // rather than -1 at the end, which is why the loop tests for 0.
                len = IOUtils.read(inputStream, buf, 0, buf.length);

                if (len == 0) { // 文件已经读完
                    break;
                }

                tmpOut.write(buf, 0, len);
                tmpOut.flush();

            }

            if (remainder > 0) {
                len = IOUtils.read(inputStream, buf, 0, (int) remainder);
                if (len != -1) {
                    tmpOut.write(buf, 0, len);
                    tmpOut.flush();
                }
            }

            return new BufferedInputStream(new FileInputStream(tmpFile));

        } catch (IOException e) {
            FsLogger.error("read file error.", e);

            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
                    "00302001-0026"), e);
        } finally {
            closeInputStream(inputStream);
            closeOutputStream(tmpOut);
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
        }

    }

    public static boolean deleteFile(File file) {

        // Deletes a file, or a folder after deleting its contents recursively. Returns false for
        // null or a missing path; for a folder it keeps deleting after a failure and returns true
        // only if every child and the folder itself were deleted.
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        else if (file.isFile()) {
            return file.delete();
        }
        else {
            boolean success = true;
            File[] childs = file.listFiles();
            // listFiles can return null, for example on an I/O error, and that is treated as no
            // children.
            int count = childs == null ? 0 : childs.length;
            for (int i = 0; i < count; i++) {
                success &= deleteFile(childs[i]);
            }
            success &= file.delete();
            return success;
        }

    }

    public static String getFileType(String fileName) {
        // Returns the text after the last dot, upper-cased: report.final.pdf gives PDF and
        // archive. gives an empty string, while an empty name or one with no dot gives null.
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }
        int index = fileName.lastIndexOf(".");

        if (index == -1) {
            return null;
        }

        return fileName.substring(index + 1, fileName.length()).toUpperCase();
    }

    public static File createTmpFile(String prefix, String suffix) throws IOException {

        StringBuilder sb = new StringBuilder();
        // The name passed to File.createTempFile is prefix_millis_, to which createTempFile adds
        // its own random part before suffix; a null suffix gives .tmp. The file is created in the
        // system temp folder and is not deleted here.
        sb.append(prefix).append("_").append(getCurrTime()).append("_");

        return File.createTempFile(sb.toString(), suffix);

    }

    public static void closeInputStream(InputStream in) {
        // Closes quietly: a null stream is ignored and a close failure is only logged, so finally
        // blocks can call it without hiding the original exception.
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            FsLogger.error(e.getMessage(), e);
        }

    }

    public static void closeOutputStream(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            FsLogger.error(e.getMessage(), e);
        }

    }

    public static boolean isEmptyInputStream(InputStream in) throws IOException {
        // Peeks one byte and resets, leaving the stream where it was; the stream must support
        // mark, otherwise reset throws IOException. A null stream counts as empty.
        if (in == null) {
            return true;
        }
        in.mark(1);
        int count = in.read();
        in.reset();

        return count == -1;
    }

    /**
     * 当前系统时间，精确到毫秒，为了防止并发现象，此处用了synchronized关键字
     * 
     * @return String
     */
    public static synchronized String getCurrTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String validateFileName(String fileName) {
        // Rejects an empty name and any value over 300 characters, measured on the whole input
        // including folders, then keeps only the part after the last platform separator, or after
        // the last / when the platform separator is absent. On Windows, C:\docs\a.txt yields
        // a.txt; on any system, docs/a.txt yields a.txt.
        if (StringUtils.isEmpty(fileName)) {
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
                    "00302001-0017"));
        }
        if (fileName.length() > 300) {
            throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
                    "00302001-0018"));
        }
        else {
            String name = null;
            int index = fileName.lastIndexOf(File.separator);
            if (index == -1) {
                int index2 = fileName.lastIndexOf("/");
                if (index2 == -1) {
                    name = fileName;
                }
                else {
                    name = fileName.substring(index2 + 1, fileName.length());
                }
            }
            else {
                name = fileName.substring(index + 1, fileName.length());
            }
            // The kept name must start with a character other than whitespace and \ / : * ? " < >
            // |, may contain spaces and more such characters in between, and must end with one
            // that is also not a dot; the pattern needs a separate first and last character, so it
            // matches only names of two or more characters.
            if (!name.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$")) {
                throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID(
                        "0302001_0", "00302001-0016", null, new String[] {
                                name
                        }));
            }
            return name;
        }
    }

    public static int isCrypted(String moduleId) {
        // Reads the module's crypto flag from ModuleStorageCache, using the module registered as
        // default when moduleId has no entry.
        ModuleVO module = ModuleStorageCache.getInstance().getModuleByCode(moduleId);
        if (module == null) {
            module = ModuleStorageCache.getInstance().getModuleByCode("default");
        }
        return module.getCryptoFlag();
    }

    public static int isCompressed(String moduleId) {
        // Same lookup and default fallback as isCrypted, returning the compression flag.
        ModuleVO module = ModuleStorageCache.getInstance().getModuleByCode(moduleId);
        if (module == null) {
            module = ModuleStorageCache.getInstance().getModuleByCode("default");
        }
        return module.getCompressFlag();
    }

    public static UFDateTime modifyDate(String strDate) {
        // Parses with FsDateUtilities; an empty string or any parse failure yields null instead of
        // an exception.
        if (StringUtils.isEmpty(strDate))
            return null;

        try {
            Date date = FsDateUtilities.getInstance().parse(strDate);
            return new UFDateTime(date);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取IFileStorageExt实现类的表名称
     * 
     * @param ext
     * @return
     */
    public static String getExtTable(IFileStorageExt ext) {
        Class<? extends IFileStorageExt> clz = ext.getClass();
        FileStorageExtName name = clz.getAnnotation(FileStorageExtName.class);
        if (name == null) {
            throw new FileStorageException(ext.getClass().getName() + " is not supported!");
        }
        return name.value();
    }

    /**
     * 获取IFileStorageExt实现类的扩展属性的名称
     * 
     * @param ext
     * @return
     */
    public static String[] getExtAttr(IFileStorageExt ext) {
        Class<? extends IFileStorageExt> clz = ext.getClass();
        List<String> attributes = new ArrayList<String>();
        // getDeclaredFields covers only fields declared on the implementation class itself, not
        // inherited ones, and the JVM does not guarantee their order, so the attribute order
        // follows whatever it returns.
        Field[] flds = clz.getDeclaredFields();
        for (Field fld : flds) {
            FileStorageExtProp attr = fld.getAnnotation(FileStorageExtProp.class);
            if (attr != null) {
                attributes.add(attr.value());
            }
        }
        return attributes.toArray(new String[0]);
    }

    /**
     * 获取IFileStorageExt实现类的扩展属性的类型
     * 
     * @param ext
     * @return
     */
    public static String[] getExtAttrType(IFileStorageExt ext) {
        Class<? extends IFileStorageExt> clz = ext.getClass();
        List<String> types = new ArrayList<String>();
        Field[] flds = clz.getDeclaredFields();
        for (Field fld : flds) {
            FileStorageExtProp attr = fld.getAnnotation(FileStorageExtProp.class);
            if (attr != null) {
                // Types are matched on the text of getGenericType, where boxed classes print as
                // class java.lang.X and primitives by bare name. Strings map to VARCHAR(100),
                // characters to VARCHAR(10) and the integral types to numeric(30,0); an annotated
                // field of any other type adds nothing here while getExtAttr still lists it.
                String type = fld.getGenericType().toString();
                if (type.equals("class java.lang.String")) {
                    types.add("VARCHAR(100)");
                }
                else if (type.equals("class java.lang.Character") || type.equals("char")) {
                    types.add("VARCHAR(10)");
                }
                else if (type.equals("class java.lang.Integer") || type.equals("int")
                        || type.equals("class java.lang.Short") || type.equals("short")
                        || type.equals("class java.lang.Long") || type.equals("long")) {
                    types.add("numeric(30,0)");
                }
            }
        }
        return types.toArray(new String[0]);
    }

    public static IFileStoragePolicy getStoragePolicy(String storeStrategy) {
        String strategyClassName = "";
        // An unknown or unset strategy falls back to bymodule.
        switch (String.valueOf(storeStrategy)) {
            case "bydate":
                strategyClassName = FileStorageByDate.class.getName();
                break;
            case "bymodule":
                strategyClassName = FileStorageByModule.class.getName();
                break;
            default:
                strategyClassName = FileStorageByModule.class.getName();
                break;
        }
        // Each call loads the class by name and creates a new instance through its public
        // no-argument constructor; any failure becomes FileStorageException.
        try {
            @SuppressWarnings("unchecked")
            Class<IFileStoragePolicy> strategyClass = (Class<IFileStoragePolicy>) Class
                    .forName(strategyClassName);
            return strategyClass.newInstance();
        }
        catch (Exception e) {
            throw new FileStorageException("instantiation storage strategy error.", e);
        }
    }

    public static byte[] stream2Bytes(InputStream in) {
        // Reads the stream to its end into memory and closes it; a null stream yields an empty
        // array. Any exception, not only IOException, is logged and rethrown as
        // FileStorageException.
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        byte[] buf = new byte[2048];

        int len = -1;

        try {

            while ((len = in.read(buf)) != -1) {

                byte[] source = ArrayUtils.subarray(buf, 0, len);

                byteStream.write(source);

            }
        } catch (Exception e) {

            FsLogger.error("file input stream transform to byte array error!", e);
            throw new FileStorageException(e.getMessage(), e);

        } finally {
            closeOutputStream(byteStream);
            closeInputStream(in);
        }

        return byteStream.toByteArray();
    }

    public static InputStream encrypt(InputStream in, Key secretKey) {
        // Reads the whole input into memory, encrypts it in separate 2048-byte chunks with
        // CryptoUtil and concatenates the encrypted chunks, which decrypt then reads back one
        // block at a time. The input is closed, and an empty input gives an empty stream.
        OutputStream out = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            out = new BufferedOutputStream(bos);

            byte[] inBytes = stream2Bytes(in);

            int perLength = 2048;

            // arrayNum is the ceiling of length over 2048: 5000 bytes give 3 chunks, 4096 give 2,
            // and 0 give none.
            int arrayNum =
                    (inBytes.length % perLength == 0) ? (inBytes.length / perLength)
                            : (inBytes.length / perLength + 1);

            int start = 0;
            int end = perLength;
            for (int i = 0; i < arrayNum; i++) {

                if (i == arrayNum - 1) {
                    // Only the last chunk is shortened: for 5000 bytes it becomes 5000 - 2 * 2048
                    // = 904, so the chunks span 0-2048, 2048-4096 and 4096-5000.
                    perLength = inBytes.length - (arrayNum - 1) * perLength;
                }

                end = start + perLength;
                byte[] source = ArrayUtils.subarray(inBytes, start, end);
                byte[] cryptedBytes = CryptoUtil.encrypt(source, secretKey);

                out.write(cryptedBytes);

                start = end;
            }

            out.flush();

            return new ByteArrayInputStream(bos.toByteArray());

        } catch (Exception e) {
            FsLogger.error("encrypt file error." + e.getMessage(), e);
            throw new FileStorageException("encrypt file error.", e);

        } finally {
            closeInputStream(in);
            closeOutputStream(out);
            closeOutputStream(bos);
        }
    }

    public static InputStream decrypt(InputStream in, Key secretKey) {
        // Reverses encrypt block by block into memory and returns the plain bytes as a new stream;
        // the input is closed, and one failing block aborts the whole call with
        // FileStorageException.
        OutputStream out = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            out = new BufferedOutputStream(bos);

            // 每个加密块比原始块多16字节
            byte[] buf = new byte[2048 + 16];
            int len = -1;
            // Each read fills a whole block (only the last may be shorter) and is decrypted as
            // one, so this buffer size must stay equal to the chunk size in encrypt plus 16.
            while ((len = IOUtils.read(in, buf)) > 0) {

                byte[] source = ArrayUtils.subarray(buf, 0, len);

                byte[] target = CryptoUtil.decrypt(source, secretKey);

                out.write(target);
            }
            out.flush();

            return new ByteArrayInputStream(bos.toByteArray());

        } catch (Exception e) {
            FsLogger.error("decrypt file error." + e.getMessage(), e);
            throw new FileStorageException("decrypt file error.", e);
        } finally {
            closeInputStream(in);
            closeOutputStream(out);
            closeOutputStream(bos);
        }
    }

}
