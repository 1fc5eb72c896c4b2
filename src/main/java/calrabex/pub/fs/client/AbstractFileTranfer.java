/*
 * Client-side file storage access that turns each operation into a parameter map, sends it through
 * one remote service method, and adapts the reply to the types the base class returns. Each map
 * carries the current user id from the invocation context and the operation's own arguments. Most
 * maps also carry an integer "operated" code that the service reads. The service sits behind a
 * dynamic proxy that fills in this transfer's bucket as the module id whenever a request leaves it
 * empty. Subclasses supply thumbnail queries; bucket handling, stream closing, path checks and
 * localized messages are shared helpers.
 */
package calrabex.pub.fs.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.vo.ml.NCLangRes4VoTransl;

import calrabex.pub.fs.itf.IFileOperService;
import calrabex.pub.fs.vo.FileParamVO;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.basic.FileHeaderCollection;
import uap.pub.fs.domain.basic.FileHeaderCombineModel;
import uap.pub.fs.domain.basic.FileHeaderExtPackageModel;
import uap.pub.fs.domain.basic.FileVersion;
import uap.pub.fs.domain.basic.ImageThumbnail;
import uap.pub.fs.domain.basic.QueryParams;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.domain.ext.FileStorageMappingVO;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.util.FsLogger;

public abstract class AbstractFileTranfer extends uap.pub.fs.client.AbstractFileTranfer{
	/**
	 * Bucket name; may stay null or empty until getBucket replaces it with "default".
	 */
	private String bucket;
	
	/**
	 * Proxied remote service behind every operation here; null until getFileOperService runs.
	 */
	protected IFileOperService fileOperService;
	
	/**
	 * Leaves the bucket and the service unset, so getFileOperService must be called before any
	 * operation that uses fileOperService.
	 */
	public AbstractFileTranfer(){
		
	}
	
	/**
	 * Looks the service up once and caches the proxy; later calls do nothing while the field is
	 * non-null.
	 */
	public void getFileOperService(){
		if(fileOperService == null){
			IFileOperService service = NCLocator.getInstance().lookup(IFileOperService.class);
			// Requests that name no module go to this transfer's bucket.
			fileOperService = (IFileOperService) Proxy.newProxyInstance(IFileOperService.class.getClassLoader(),
					new Class<?>[] { IFileOperService.class }, (proxy, method, args) -> {
						// The handler treats the first argument of every interface method as a
						// FileParamVO. It reads getBucket at call time, so a later setBucket
						// affects requests sent afterwards.
						FileParamVO para = (FileParamVO) args[0];
						if (StringUtils.isEmpty(para.getModuleId())) {
							para.setModuleId(getBucket());
						}
						try {
							return method.invoke(service, args);
						} catch (InvocationTargetException e) {
							// Reflection wraps whatever the service throws; rethrowing the cause
							// lets callers see the service's own exception instead of
							// InvocationTargetException.
							throw e.getCause();
						}
					});
		}
	}
			
	/**
	 * Stores the bucket as given, without the character check in setBucket, then builds the
	 * service proxy.
	 */
	public AbstractFileTranfer(String bucket) {
		this.bucket = bucket;
		getFileOperService();
	}

	/**
	 * Delegates to the base overload with the bucket from getBucket, so an empty bucket becomes
	 * "default".
	 */
	@Override
	public FileHeader upload(String fileName, InputStream inStream, boolean override, int uploadMode, IFileStorageExt... fileExt) {
		return upload(getBucket(), fileName, inStream, override, uploadMode, fileExt);
	}

	@Override
	public FileHeader[] queryHeader(String... filePath) {
		return queryHeadersWithBucket(filePath);
	}

	@Override
	protected FileHeader[] queryHeadersWithBucket(String... filePath) {
		// A null or empty path array returns an empty array without a remote call; the other
		// array-taking queries short-circuit the same way.
		if (ArrayUtils.isEmpty(filePath)) {
			return new FileHeader[0];
		}
		HashMap<String,Object> infoMap = new HashMap<String,Object>();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("curruser", userId);
		infoMap.put("filePath", filePath);
		infoMap.put("operated", 3);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		// The reply is cast directly, so the service must return a FileHeader array for this
		// request.
		return (FileHeader[]) fileOperService.upload(fileParam);
	}

	@Override
	public FileHeader[] queryHeaders(IFileStorageExt... fileExt) {
		if (ArrayUtils.isEmpty(fileExt)) {
			return new FileHeader[0];
		}
		// Each extension is wrapped in a FileStorageExtPackage before sending, the same wrapping
		// that warpStorageExt performs.
		List<FileStorageExtPackage> extPackage = new ArrayList<FileStorageExtPackage>();
		for (IFileStorageExt ext : fileExt) {
			extPackage.add(new FileStorageExtPackage(ext));
		}
		FileStorageExtPackage[] fileStorageExtPackage = extPackage.toArray(new FileStorageExtPackage[0]);
		HashMap<String,Object> infoMap = new HashMap<String,Object>();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("curruser", userId);
		infoMap.put("extProps", fileStorageExtPackage);
		infoMap.put("operated", 4);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		return (FileHeader[]) fileOperService.upload(fileParam);
	}

	@Override
	public IFileStorageExt[] queryExtProps(FileHeader... fileHeader) {
		if (ArrayUtils.isEmpty(fileHeader)) {
			return new IFileStorageExt[0];
		}
		HashMap<String,Object> infoMap = new HashMap<String,Object>();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("curruser", userId);
		infoMap.put("fileheader", fileHeader);
		infoMap.put("operated", 5);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		// Each returned package is converted back to an IFileStorageExt by a fresh
		// FileStorageMappingVO, keeping the reply's order.
		FileStorageExtPackage[] extPackage = (FileStorageExtPackage[]) fileOperService.upload(fileParam);
		List<IFileStorageExt> extList = new ArrayList<IFileStorageExt>();
		for (FileStorageExtPackage ext : extPackage) {
			extList.add(new FileStorageMappingVO().transform2Ext(ext));
		}
		return extList.toArray(new IFileStorageExt[0]);
	}

	@Override
	public IFileStorageExt[] queryExtProps(String... filePath) {
		if (ArrayUtils.isEmpty(filePath)) {
			return new IFileStorageExt[0];
		}
		HashMap<String,Object> infoMap = new HashMap<String,Object>();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("curruser", userId);
		infoMap.put("filePath", filePath);
		infoMap.put("operated", 6);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		FileStorageExtPackage[] extPackage = (FileStorageExtPackage[]) fileOperService.upload(fileParam);
		List<IFileStorageExt> extList = new ArrayList<IFileStorageExt>();
		for (FileStorageExtPackage ext : extPackage) {
			extList.add(new FileStorageMappingVO().transform2Ext(ext));
		}
		return extList.toArray(new IFileStorageExt[0]);
	}

	@Override
	public void rename(String filePath, String newName) {
		// An empty path throws before anything is sent.
		checkPath(filePath);
		HashMap<String,Object> infoMap = new HashMap<String,Object>();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("curruser", userId);
		infoMap.put("filePath", filePath);
		// This map carries the new name and no "operated" entry; the service's return value is
		// discarded.
		infoMap.put("newfileName", newName);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		fileOperService.upload(fileParam);
	}

	@Override
	public FileHeaderCombineModel[] queryHeaderCombModel(String... filePaths) {
		if (ArrayUtils.isEmpty(filePaths)) {
			return new FileHeaderCombineModel[0];
		}
		HashMap<String,Object> infoMap = new HashMap<String,Object>();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("curruser", userId);
		infoMap.put("filePath", filePaths);
		infoMap.put("operated", 9);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		// The service returns header-plus-package models, which transform2CombineModel turns into
		// combine models.
		return transform2CombineModel((FileHeaderExtPackageModel[]) fileOperService.upload(fileParam));
	}

	@Override
	public FileHeaderCombineModel[] queryHeaderCombModel(IFileStorageExt... fileExt) {
		if (ArrayUtils.isEmpty(fileExt)) {
			return new FileHeaderCombineModel[0];
		}
		List<FileStorageExtPackage> extPackage = new ArrayList<FileStorageExtPackage>();
		for(IFileStorageExt ext : fileExt){
			extPackage.add(new FileStorageExtPackage(ext));	
		}
		FileStorageExtPackage[] fileStorageExtPackage = extPackage.toArray(new FileStorageExtPackage[0]);
		HashMap<String,Object> infoMap = new HashMap<String,Object>();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("curruser", userId);
		infoMap.put("extProps", fileStorageExtPackage);
		infoMap.put("operated", 10);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		return transform2CombineModel((FileHeaderExtPackageModel[]) fileOperService.upload(fileParam));
	}

	@Override
	public FileHeaderCollection queryHeaders(QueryParams queryParams, int pageNumber, int pageSize, String sortAttr,
			boolean desc) {
		// A null parameter object is rejected, while negative paging values are clamped instead;
		// pageNumber -2 with pageSize 20 is sent as page index 0, size 20.
		if (queryParams == null) {
			throw new FileStorageException("please set at least one item in QueryParams.");
		}
		if (pageNumber < 0) {
			pageNumber = 0;
		}
		if (pageSize < 0) {
			pageSize = 0;
		}
		HashMap<String,Object> infoMap = new HashMap<String,Object>();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("curruser", userId);
		infoMap.put("queryParams", queryParams);
		infoMap.put("pageIndex", pageNumber);
		infoMap.put("pageSize", pageSize);
		// The sort attribute is passed as given, including null.
		infoMap.put("columnInHeader", sortAttr);
		infoMap.put("desc", desc);
		infoMap.put("operated", 15);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		return (FileHeaderCollection) fileOperService.upload(fileParam);
	}

	@Override
	public FileVersion[] queryVersions(String... filePaths) {
		if (ArrayUtils.isEmpty(filePaths)) {
			return new FileVersion[0];
		}
		HashMap<String,Object> infoMap = new HashMap<String,Object>();
		String userId = InvocationInfoProxy.getInstance().getUserId();
		infoMap.put("curruser", userId);
		infoMap.put("filePath", filePaths);
		infoMap.put("operated", 22);
		FileParamVO fileParam = new FileParamVO();
		fileParam.setMap(infoMap);
		// Sets the module id here as well, so the proxy's empty check finds it already filled.
		fileParam.setModuleId(getBucket());
		return (FileVersion[]) fileOperService.upload(fileParam);
	}

	/**
	 * 设置当前桶的名称。<br />
	 * 只允许内部使用，给接口setBucket使用。
	 * @param bucket - 桶的名称
	 */
	@Override
	protected void setBucket(String bucket) {
		// Null is treated as an empty name, so it passes the character check and then leaves the
		// current bucket unchanged.
		char[] ca = bucket == null ? new char[0] : bucket.toCharArray();
		for(char c : ca){
			// 0x4E00 to 0x9FA5 is the CJK unified ideographs block; one such character rejects the
			// whole name, so "fs文件" throws at its third character while "fs_files" passes.
			if (c >= 0x4E00 &&  c <= 0X9FA5){//根据字节码判断是否为中文字符
				throw new FileStorageException("the module name contains chinese character.");
			}
		}
		
		// Empty names are ignored rather than stored, so setBucket("") keeps the previous bucket.
		if (!StringUtils.isEmpty(bucket)) {
			this.bucket = bucket;
		}
	}

	/**
	 * Left to subclasses; all other queries are implemented here.
	 */
	@Override
	public abstract ImageThumbnail[] queryImageThumbnails(int imgHeight, int imgWidth, final String... filePaths);
	
	@Override
	protected String getBucket() {
		// The default is written back into the field, so later calls return "default" until
		// setBucket stores a non-empty name.
		if(StringUtils.isEmpty(bucket)){
			bucket = "default";
		}
		return bucket;
	}

	@Override
	protected void closeInputStream(InputStream inStream) {
		// Null streams are skipped, and an IOException from close is logged rather than thrown, so
		// it does not reach the caller.
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
				FsLogger.error(e.getMessage(), e);
			}
		}
	}
	
	@Override
	protected void closeOutputStream(OutputStream outStream) {
		// Same null check and logging as closeInputStream, applied to output streams.
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				FsLogger.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 校验文件路径，若文件路径为空，则抛出异常 FileStorageException。
	 * @param filePath - 文件路径
	 */
	@Override
	protected void checkPath(String filePath) {
		// Null and "" both fail; a blank path such as " " passes because isEmpty does not trim.
		if (StringUtils.isEmpty(filePath)) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1009"));
		}
	}
	
	@Override
	protected String DealConnException(ConnectException conException) {
		// The localized prefix is joined directly to the exception's message, with no separator
		// added here.
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1010") + conException.getMessage();
	}
	
	@Override
	protected String getDeployErrorMsg() {
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1011");
	}
	
	@Override
	protected String getQueryErrorMsg() {
		return NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1012");
	}
	
	@Override
	protected FileStorageExtPackage[] warpStorageExt(IFileStorageExt... fileExts){
		// Null or empty input yields an empty array rather than null; otherwise there is one
		// package per extension, in input order.
		if(ArrayUtils.isEmpty(fileExts)){
			return new FileStorageExtPackage[0];
		}
		List<FileStorageExtPackage> extPackageList = new ArrayList<FileStorageExtPackage>();
		for(IFileStorageExt fileExt : fileExts){
			extPackageList.add(new FileStorageExtPackage(fileExt));	
		}
		return extPackageList.toArray(new FileStorageExtPackage[0]);
	}
	
	private FileHeaderCombineModel[] transform2CombineModel(FileHeaderExtPackageModel... headerExtModel){
		// A null or empty reply from the service yields an empty result.
		if (ArrayUtils.isEmpty(headerExtModel)) {
			return new FileHeaderCombineModel[0];
		}
		List<FileHeaderCombineModel> combineModelList = new ArrayList<FileHeaderCombineModel>();
		for (FileHeaderExtPackageModel heModel : headerExtModel) {
			FileHeaderCombineModel combineModel = new FileHeaderCombineModel(heModel.getFileHeader());
			FileStorageExtPackage[] extPackageInModel = heModel.getExtPackage();
			// A model without packages still produces a combine model, holding an empty extension
			// array instead of null.
			if (ArrayUtils.isEmpty(extPackageInModel)) {
				combineModel.setExtVos(new IFileStorageExt[0]);
				combineModelList.add(combineModel);
				continue;
			}
			List<IFileStorageExt> extPackageList = new ArrayList<IFileStorageExt>();
			for (FileStorageExtPackage fileExtPackage : extPackageInModel) {
				extPackageList.add(new FileStorageMappingVO().transform2Ext(fileExtPackage));	
			}
			combineModel.setExtVos(extPackageList.toArray(new IFileStorageExt[0]));
			combineModelList.add(combineModel);
		}
		return combineModelList.toArray(new FileHeaderCombineModel[0]);
	}
}
