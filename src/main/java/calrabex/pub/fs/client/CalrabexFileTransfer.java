/*
 * Adapts a file-storage client API onto one remote service, fileOperService, by packing every call
 * into a FileParamVO that carries a module id for the bucket, a string-keyed map of arguments, and
 * an input or output stream. Upload, new-version, copy, existence, update and thumbnail calls all
 * go through the service's upload method and are told apart by the map entry "operated", while
 * downloads and removals use downLoad and delete, and the fendetor methods and MoveFile use the
 * fendetor entry points. Most calls add the current user id and data source from
 * InvocationInfoProxy. upload hands its bucket to setBucket, and the private download and remove
 * helpers take their module id from getBucket.
 */
package calrabex.pub.fs.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.vo.ml.NCLangRes4VoTransl;

import calrabex.pub.fs.vo.FileParamVO;

import org.apache.commons.lang3.ArrayUtils;

import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.ImageThumbnail;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FileStorageUtil;

public class CalrabexFileTransfer extends AbstractFileTranfer {

	/**
	 * Package-private, so only code in calrabex.pub.fs.client can create an instance without
	 * naming a bucket.
	 */
	CalrabexFileTransfer() {
	}

	/**
	 * 注意此处没有配置host和port，实例化配置参数
	 *
	 * @param host 服务IP，未使用
	 * @param port 服务端口，未使用
	 * @param bucket 桶名
	 */
	public CalrabexFileTransfer(String host, String port, String bucket) {
		super(bucket);
	}

	/**
	 * 注意此处没有配置host和port，实例化配置参数
	 *
	 * @param bucket 桶名
	 */
	public CalrabexFileTransfer(String bucket) {
		super(bucket);
	}



	@Override
	public FileHeader upload(String bucket, String fileName, InputStream inStream, boolean override, int uploadMode, IFileStorageExt... fileExt)
			 {
		// The bucket passed here is stored on the instance, so a later path-based download or
		// remove on this object uses it as its module id.
		this.setBucket(bucket);
		// The validated name replaces the argument, so the map below carries the validated form
		// rather than the caller's raw text.
		fileName = FileStorageUtil.validateFileName(fileName);

		// The data source and user id come from the current invocation context, not from
		// arguments, so the same call can reach different data sources for different sessions.
		String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
		FileStorageExtPackage[] fileExtPackage = warpStorageExt(fileExt);
		HashMap<String, Object> infoMap = new HashMap<> ();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("dsname" , dsname);
		infoMap.put("curruser", userId);
		infoMap.put("fileName",fileName);
		infoMap.put("extProps", fileExtPackage);
		// override travels as the text "true" or "false", while uploadMode stays an Integer under
		// "operated".
		infoMap.put("override",String.valueOf(override));
		infoMap.put("operated", uploadMode);

		FileParamVO fileParam = new FileParamVO();
		fileParam.setModuleId(bucket);
		fileParam.setMap(infoMap);
		fileParam.setInputStream(inStream);

		// The service returns Object; any result that is not a FileHeader makes this cast throw
		// ClassCastException.
		return (FileHeader) fileOperService.upload(fileParam);
	}

	/**
	 * Unlike upload, this sends a path rather than a file name, runs no name validation or path
	 * check, and carries no extension packages.
	 */
	@Override
	public FileHeader uploadNewVersionFile(String bucket, String filePath, InputStream inStream) {
		HashMap<String, Object> infoMap = new HashMap<> ();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
		infoMap.put("dsname" , dsname);
		infoMap.put("curruser", userId);
		infoMap.put("filePath", filePath);
		infoMap.put("operated",20);

		FileParamVO fileParam = new FileParamVO();
		fileParam.setModuleId(bucket);
		fileParam.setMap(infoMap);
		fileParam.setInputStream(inStream);
		return (FileHeader) fileOperService.upload(fileParam);
	}

	@Override
	public void download(String filePath, OutputStream out) {
		// Path-based downloads pass version 0 straight to the helper, so they bypass the version
		// check that the FileVersion overloads apply.
		this.downloadFile(filePath, 0, out);
	}

	@Override
	public void download(String filePath, OutputStream out, long startPosition, long endPosition) {
		this.downloadFile(filePath, 0, startPosition, endPosition, out);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream outStream) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		// For example, a FileVersion with version 0 or -2 throws here with a localized message
		// that includes that number, before any path check or service call.
		if (version < 1) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016", null, new String[]{String.valueOf(version)}));
		}
		this.downloadFile(filePath, version, outStream);
	}

	@Override
	public void download(FileVersion fileVersion, OutputStream outStream, long startPosition, long endPosition) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();

		if (version < 1) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016", null, new String[]{String.valueOf(version)}));
		}

		this.downloadFile(filePath, version, startPosition, endPosition, outStream);
	}

	/**
	 * The path goes to the service through setPk_doc and the version as decimal text under
	 * "versionno", so version 3 is sent as "3".
	 */
	private void downloadFile(String filePath, int version, OutputStream outStream) {
		checkPath(filePath);
		this.getBucket();
		 FileParamVO param = new FileParamVO();
		param.setOutStream(outStream);
		 Map<String, String> map = new HashMap<> ();
		map.put("versionno", version  + "");
		param.setModuleId(getBucket());
		param.setPk_doc(filePath);
		param.setMap(map);
		fileOperService.downLoad(param);
	}

	private void downloadFile(String filePath, int version, long startPosition, long endPosition, OutputStream outStream) {
		checkPath(filePath);
		// With start 100 and end 50 this throws, but with start 100 and end 0 it passes, because
		// an end of zero or below is never compared.
		if (startPosition > endPosition && endPosition > 0L) {
			throw new FileStorageException("endPosition must be larger than startPosition!");
		}
        FileParamVO param = new FileParamVO();
		param.setOutStream(outStream);

		Map<String, String> map = new HashMap<> ();
		// This variant sends the path in the map under filePath instead of through setPk_doc.
		map.put("filePath", filePath + "");
		map.put("beginPos", startPosition + "");
		map.put("endPos", endPosition + "");
		map.put("versionno", version  + "");
		param.setModuleId(getBucket());
		param.setMap(map);
		fileOperService.downLoad(param);
	}

	@Override
	public void remove(String filePath) {
		// As with downloads, the path-only form sends version 0 and skips the version check.
		this.remove(filePath, 0);
	}

	@Override
	public void remove(FileVersion fileVersion) {
		String filePath = fileVersion.getFilePath();
		int version = fileVersion.getVersion();
		if (version < 1) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1016", null, new String[]{String.valueOf(version)}));
		} else {
			this.remove(filePath, version);
		}
	}

	/**
	 * Mirrors the plain downloadFile helper: the path goes through setPk_doc, the module id comes
	 * from getBucket, and the version is sent as text.
	 */
	private void remove(String filePath, int version) {
		checkPath(filePath);
		FileParamVO param = new FileParamVO();
        param.setPk_doc(filePath);
        param.setModuleId(getBucket());
		Map<String, String> map = new HashMap<>();
		map.put("versionno", version + "");
		param.setMap(map);
		 fileOperService.delete(param);
	}

	@Override
	public FileHeader copy(String filePath, String newName, IFileStorageExt... fileExts){
		// checkPath runs before anything is built, so an exception it raises stops the copy before
		// the service is reached.
		checkPath(filePath);
		FileStorageExtPackage[] fileExtPackage = warpStorageExt(fileExts);
		HashMap<String, Object> infoMap = new HashMap<> ();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
		infoMap.put("dsname" , dsname);
		infoMap.put("curruser", userId);
		infoMap.put("newfileName",newName);
		infoMap.put("filePath", filePath);
		infoMap.put("extProps", fileExtPackage);

		infoMap.put("operated",17);
		FileParamVO fileParam = new FileParamVO();
		// No module id is set on this parameter; the source path and new name are passed only
		// through the map.
		fileParam.setMap(infoMap);
		return (FileHeader) fileOperService.upload(fileParam);
	}

	@Override
	public FileHeader copy(String filePath, String newBucket, String newFileName, IFileStorageExt... fileExts){
		checkPath(filePath);
		FileStorageExtPackage[] fileExtPackage = warpStorageExt(fileExts);
		HashMap<String, Object> infoMap = new HashMap<> ();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
		infoMap.put("dsname" , dsname);
		infoMap.put("curruser", userId);
		infoMap.put("newfileName",newFileName);
		infoMap.put("filePath", filePath);
		infoMap.put("extProps", fileExtPackage);
		// The target bucket travels under "crossBucket", which, together with a different
		// "operated" value, separates this call from the same-bucket copy.
		infoMap.put("crossBucket", newBucket);

		infoMap.put("operated",7);
		FileParamVO fileParam = new FileParamVO();

		fileParam.setMap(infoMap);
		return (FileHeader) fileOperService.upload(fileParam);
	}

	@Override
	public boolean exist(String filePath){
		checkPath(filePath);
		HashMap<String, Object> infoMap = new HashMap<> ();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
		infoMap.put("dsname" , dsname);
		infoMap.put("curruser", userId);
		// The path is sent under the key "fileName", not "filePath" as in the copy calls.
		infoMap.put("fileName",filePath);
		infoMap.put("operated",11);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		// The result is cast to Boolean and unboxed, so a null result from the service would raise
		// NullPointerException.
		return (Boolean) fileOperService.upload(fileParam);

	}

	@Override
	public FileHeader update(FileHeader fileHeader, InputStream in, IFileStorageExt... fileExts){
		// A null header is rejected first, before extension packages or context values are read.
		if (fileHeader == null) {
			throw new FileStorageException("the FileHeader argement can't be null!");
		}
		FileStorageExtPackage[] fileExtPackage = warpStorageExt(fileExts);
		HashMap<String, Object> infoMap = new HashMap<> ();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
		infoMap.put("dsname" , dsname);
		infoMap.put("curruser", userId);
		// The whole FileHeader object is placed in the map rather than separate path or name
		// fields.
		infoMap.put("fileheader",fileHeader);
		infoMap.put("extProps", fileExtPackage);

		infoMap.put("operated",12);
		FileParamVO fileParam = new FileParamVO();

		fileParam.setMap(infoMap);
		fileParam.setInputStream(in);
		return (FileHeader) fileOperService.upload(fileParam);
	}

	@Override
	public ImageThumbnail[] queryImageThumbnails(int width, int height, String... filePaths){
		// ArrayUtils.isEmpty is true for both null and zero-length arrays, so either returns an
		// empty result without calling the service.
		if (ArrayUtils.isEmpty(filePaths)) {
			return new ImageThumbnail[0];
		}

		HashMap<String, Object> infoMap = new HashMap<> ();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
		infoMap.put("dsname" , dsname);
		infoMap.put("curruser", userId);
		// The whole path array goes under a single "filePath" entry, and width and height are
		// boxed as Integers.
		infoMap.put("filePath",filePaths);
		infoMap.put("width",width);
		infoMap.put("height",height);

		infoMap.put("operated",23);
		FileParamVO fileParam = new FileParamVO();

		fileParam.setMap(infoMap);
		return (ImageThumbnail[]) fileOperService.upload(fileParam);
	}

	@Override
	public void MoveFile(String bucket, String oldFilePath, String newFilePath, String fileName) {
		// Both paths are checked before the map is built; unlike most calls, no current user id is
		// sent, only the data source.
		checkPath(oldFilePath);
		checkPath(newFilePath);
		HashMap<String, Object> infoMap = new HashMap<> ();
		infoMap.put("dsname", InvocationInfoProxy.getInstance().getUserDataSource());
		infoMap.put("operated", 81);
		infoMap.put("oldFilePath", oldFilePath);
		infoMap.put("newFilePath", newFilePath);
		infoMap.put("fileName", fileName);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setModuleId(bucket);
		fileParam.setMap(infoMap);
		fileOperService.fendetorUpload(fileParam);
	}

	/**
	 * Writes each file into one zip, its entry named by its path.
	 */
	@Override
	public void downloadFiles(String[] filepaths, OutputStream outStream) {
		downloadAsZip(filepaths, outStream);
	}

	@Override
	protected String getHost() {
		// Returns null whatever host or port was given to the constructor.
		return null;
	}

	@Override
	protected String getPort() {
		return null;
	}

	@Override
	public boolean fendetorUploadFile(String bucket, String fileName, InputStream inStream, boolean override, int uploadMode,String filePath)
				 {
		// No checkPath runs on filePath here; only the file name is validated.
		fileName = FileStorageUtil.validateFileName(fileName);
		HashMap<String, Object> infoMap = new HashMap<> ();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		String dsname = InvocationInfoProxy.getInstance().getUserDataSource();
		infoMap.put("dsname" , dsname);
		infoMap.put("fileName", fileName + "");
		// The bucket is sent twice, both in the map and as the module id.
		infoMap.put("bucket", bucket);
		infoMap.put("curruser", userId);
		infoMap.put("filePath", filePath);
		infoMap.put("operated",80);
		infoMap.put("fileName",fileName);
		infoMap.put("override",String.valueOf(override));
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		fileParam.setModuleId(bucket);
		fileParam.setInputStream(inStream);
		fileOperService.fendetorUpload(fileParam);
        // The value the service returns is never inspected.
        return true;
	}

	@Override
	public void fendetorDownload(String bucket, String filePath, OutputStream outStream, String filename) {
		// No module id is set; the bucket reaches the service only as a map entry, so getBucket
		// plays no part here.
		checkPath(filePath);
		FileParamVO param = new FileParamVO();
		Map<String, String> map = new HashMap<> ();
		map.put("filePath", filePath + "");
		map.put("fileName", filename + "");
		map.put("bucket", bucket + "");
		param.setOutStream(outStream);
		param.setMap(map);
		fileOperService.fendetorDownLoad(param);
	}

	@Override
	public void fendetorRemove(String bucket, String filePath,String filename) {
		// Follows the same parameter layout as fendetorDownload, with no output stream, and is
		// dispatched to fendetorDelete.
		checkPath(filePath);
		FileParamVO param = new FileParamVO();
		Map<String, String> map = new HashMap<> ();
		map.put("filePath", filePath + "");
		// As in fendetorDownload, a null filename or bucket becomes the text "null".
		map.put("fileName", filename + "");
		map.put("bucket", bucket + "");
		param.setMap(map);
		 fileOperService.fendetorDelete(param);
	}

}
