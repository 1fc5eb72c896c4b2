/*
 * Every write follows the same order: content is stored first (writeContent) so its size is known,
 * then the header row, the body row and the extension rows are written. Every read resolves module
 * and path to a header (checkHeader), picks a body by version (getBody) and opens its content
 * (openContent). The header's version and size mirror its latest body, so each operation that
 * adds, replaces or drops a body updates the header afterwards. After a copy, several bodies can
 * share one store path, which is why content is deleted from disk only once no body row refers to
 * it. The fendetor methods form a separate path-addressed store: plain files under the root, with
 * records kept through INCCFileService rather than these tables.
 */
package uap.bs.fs.storage.service;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.bs.framework.common.NCLocator;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.BeanListProcessor;
import nc.jdbc.framework.processor.ColumnProcessor;
import nc.jdbc.framework.processor.ResultSetProcessor;
import nc.vo.pub.lang.UFDateTime;

import fendetor.fs.fileservice.INCCFileService;
import fendetor.fs.fileservice.vo.NCCFsFileVo;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.bs.fs.thumb.ThumbnailImageUtils;
import uap.pub.fs.console.FileStorageConfig;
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
import uap.pub.fs.domain.basic.SerializableBufferedImage;
import uap.pub.fs.domain.ext.DocumentFileExt;
import uap.pub.fs.domain.ext.FileStorageExtPackage;
import uap.pub.fs.domain.ext.IFileStorageExt;
import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.storage.policy.IFileStoragePolicy;
import uap.pub.fs.storage.service.IFileStorageService;
import uap.pub.fs.util.FileStorageUtil;
import uap.pub.fs.util.FileViewCheck;

/**
 * The file server's storage: metadata in bap_fs_header (one row a file) and bap_fs_body (one row
 * a version), extension properties in their own tables, content on disk under
 * ufs.config.disk.directory at the path the configured policy gives (or, for the FTP stores,
 * wherever the client put it). A module's crypto and compress flags apply when content is
 * written and undo when it is read. Version 0 names the latest version.
 */
public class FileStorageServiceImpl implements IFileStorageService {

	/**
	 * Serves both as the insert's column list and as the whitelist for the paged query's order-by
	 * column; insertHeader must bind its values in this order.
	 */
	private static final String HEADER_COLUMNS = "guid,name,path,module,filetype,filesize,version,creator,createtime,lastmodifier,lastmodifytime";

	/**
	 * insertBody binds its values in this order.
	 */
	private static final String BODY_COLUMNS = "guid,headid,filetype,storepath,cryptoflag,compressflag,secretkey,filesize,version";

	/** the extension classes whose rows this server keeps */
	private static final List<Class<? extends IFileStorageExt>> EXT_CLASSES = Arrays.<Class<? extends IFileStorageExt>>asList(DocumentFileExt.class);

	@Override
	public FileHeader writeFile(String module, String fileName, InputStream in, boolean isCompress, String creator,
			FileStorageExtPackage... extPackages) {
		// Content goes to disk first, so its size and store path are known before any row is
		// inserted; if writing fails, no row is left behind.
		FileHeader header = newHeader(module, fileName, creator);
		FileBody body = writeContent(header, in, 1);
		header.setFileSize(body.getFileSize());
		insertHeader(header);
		insertBody(body);
		// saveExt skips null packages.
		saveExt(header, extPackages);
		return header;
	}

	@Override
	public FileHeader writeFileInfo(String module, String fileName, boolean isCompress, String creator,
			FileStorageExtPackage... extPackages) {
		FileHeader header = newHeader(module, fileName, creator);
		// Metadata only: no body row is written, so getBody throws for this file until a body is
		// added.
		header.setVersion(0);
		insertHeader(header);
		saveExt(header, extPackages);
		return header;
	}

	/**
	 * Stores the file under the path given in params ("filePath"), or a new one.
	 */
	@Override
	public Object writeFileForFipJl(String module, String fileName, InputStream in, boolean isCompress, String creator,
			Map params) {
		String path = params == null ? null : (String) params.get("filePath");
		// An existing header at the given path gets its latest content replaced, instead of a
		// second row with the same path.
		if (StringUtils.isNotEmpty(path) && getHeader(module, path) != null) {
			return updateFile(module, path, creator, in);
		}
		FileHeader header = newHeader(module, fileName, creator);
		if (StringUtils.isNotEmpty(path)) {
			// The caller's path replaces the random one, so the file can be found by it; extension
			// packages are not saved in this method.
			header.setPath(path);
		}
		FileBody body = writeContent(header, in, 1);
		header.setFileSize(body.getFileSize());
		insertHeader(header);
		insertBody(body);
		return header;
	}

	/**
	 * Replaces the content of the latest version.
	 */
	@Override
	public FileHeader updateFile(String module, String path, String modifier, InputStream in) {
		FileHeader header = checkHeader(module, path);
		// The new content gets a new store path but keeps the old version number and body guid, so
		// the version row is changed in place.
		FileBody old = getBody(header, 0);
		FileBody body = writeContent(header, in, old.getVersion());
		body.setGuid(old.getGuid());
		updateBody(body);
		// This must follow updateBody: only then has the old store path lost this row's reference,
		// so countRefs can reach 0 and the old file is deleted; a copy still pointing there keeps
		// it.
		removeContent(old);
		header.setFileSize(body.getFileSize());
		// The header row is written last, with the new size and modifier.
		touch(header, modifier);
		updateHeader(header);
		return header;
	}

	@Override
	public FileHeader updateExtProps(String module, String path, String modifier, FileStorageExtPackage... extPackages) {
		FileHeader header = checkHeader(module, path);
		// Each package replaces the header's existing row in its table.
		saveExt(header, extPackages);
		touch(header, modifier);
		updateHeader(header);
		return header;
	}

	/**
	 * Takes the name of the given header and, when in has content, replaces the latest content.
	 */
	@Override
	public FileHeader update(FileHeader fileHeader, InputStream in, String modifier, FileStorageExtPackage... extPackages) {
		FileHeader header = checkHeader(fileHeader.getModule(), fileHeader.getPath());
		if (StringUtils.isNotEmpty(fileHeader.getName()) && !fileHeader.getName().equals(header.getName())) {
			// renameFile writes the header row itself.
			renameFile(header.getModule(), header.getPath(), fileHeader.getName(), modifier);
		}
		try {
			if (in != null) {
				in = new BufferedInputStream(in);
				// A stream with no bytes leaves the stored content untouched, so a request
				// carrying only a new name does not wipe the file.
				if (!FileStorageUtil.isEmptyInputStream(in)) {
					updateFile(header.getModule(), header.getPath(), modifier, in);
				}
			}
		} catch (IOException e) {
			throw new FileStorageException("read file content error.", e);
		}
		if (!ArrayUtils.isEmpty(extPackages)) {
			saveExt(header, extPackages);
		}
		// The header is read again because renameFile and updateFile wrote their own copies of the
		// row; updating the stale copy would undo the new name and size.
		header = checkHeader(header.getModule(), header.getPath());
		touch(header, modifier);
		updateHeader(header);
		return header;
	}

	/**
	 * The FTP stores' update: the header's name and, with a body, the latest version's store path
	 * and the header's size.
	 */
	@Override
	public FileHeader updateMeta(FileHeader fileHeader, FileBody fileBody, String modifier,
			FileStorageExtPackage... extPackages) {
		FileHeader header = checkHeader(fileHeader.getModule(), fileHeader.getPath());
		// With a body, only the latest version's store path and size change, and the name in
		// fileHeader is ignored.
		if (fileBody != null) {
			FileBody body = getBody(header, 0);
			body.setStorePath(fileBody.getStorePath());
			// The size comes from fileHeader, not from fileBody.
			body.setFileSize(fileHeader.getFileSize());
			updateBody(body);
			header.setFileSize(fileHeader.getFileSize());
		} else if (StringUtils.isNotEmpty(fileHeader.getName())) {
			header.setName(FileStorageUtil.validateFileName(fileHeader.getName()));
			header.setFileType(FileStorageUtil.getFileType(header.getName()));
		}
		if (!ArrayUtils.isEmpty(extPackages)) {
			saveExt(header, extPackages);
		}
		touch(header, modifier);
		updateHeader(header);
		return header;
	}

	/**
	 * The FTP stores' upload: the content already lies at storePath; an existing header takes it
	 * as its latest content.
	 */
	@Override
	public FileHeader uploadMeta(String module, String fileName, boolean isCompress, String creator, String storePath,
			long fileSize, FileHeader existHeader, FileStorageExtPackage[] extPackages) {
		// The existing header is read again from the table, so only its path is taken from the
		// caller.
		FileHeader header = existHeader == null ? null : getHeader(module, existHeader.getPath());
		if (header != null) {
			FileBody body = getBody(header, 0);
			// The latest body row is repointed in place and keeps its version.
			body.setStorePath(storePath);
			body.setFileSize(fileSize);
			updateBody(body);
			header.setFileSize(fileSize);
			touch(header, creator);
			updateHeader(header);
		} else {
			// Without an existing header, a new file is created at version 1 with the given store
			// path.
			header = newHeader(module, fileName, creator);
			header.setFileSize(fileSize);
			insertHeader(header);
			insertBody(newBody(header, storePath, fileSize, 1));
		}
		saveExt(header, extPackages);
		return header;
	}

	@Override
	public FileHeader uploadNewVersionFile(String module, String path, String modifier, InputStream in) {
		FileHeader header = checkHeader(module, path);
		// Example: with bodies for versions 1 to 3, the new body is version 4 and the header's
		// version becomes 4; the older bodies stay readable by number.
		int version = getBody(header, 0).getVersion() + 1;
		FileBody body = writeContent(header, in, version);
		insertBody(body);
		header.setVersion(version);
		header.setFileSize(body.getFileSize());
		touch(header, modifier);
		updateHeader(header);
		return header;
	}

	/**
	 * The FTP stores' new version: its content already lies at the body's store path.
	 */
	@Override
	public FileHeader uploadNewVersionFile(FileHeader fileHeader, FileBody fileBody, InputStream in) throws IOException {
		FileHeader header = checkHeader(fileHeader.getModule(), fileHeader.getPath());
		int version = getBody(header, 0).getVersion() + 1;
		// Both the size and the last modifier come from fileHeader.
		insertBody(newBody(header, fileBody.getStorePath(), fileHeader.getFileSize(), version));
		header.setVersion(version);
		header.setFileSize(fileHeader.getFileSize());
		touch(header, fileHeader.getLastModifier());
		updateHeader(header);
		return header;
	}

	@Override
	public void readFile(String module, String path, int version, OutputStream out) {
		// Offset 0 and length -1 read the whole content.
		readFile(module, path, version, 0, -1, out);
	}

	@Override
	public void readFile(FileHeader header, int version, OutputStream out) {
		// Only the module and path of the given header are used; the header is looked up again.
		readFile(header.getModule(), header.getPath(), version, out);
	}

	/**
	 * A negative length reads to the end.
	 */
	@Override
	public void readFile(String module, String path, int version, long offset, long length, OutputStream out) {
		FileBody body = getBody(checkHeader(module, path), version);
		InputStream in = null;
		try {
			in = openContent(body);
			// IOUtils skips offset bytes and then copies length bytes, or everything for a
			// negative length; both count bytes of the decoded content, after unzip and decrypt.
			// Example: offset 100 with length 100 sends bytes 100 to 199.
			IOUtils.copyLarge(in, out, offset, length);
			out.flush();
		} catch (IOException e) {
			throw new FileStorageException("read file error: " + path, e);
		} finally {
			// The input is closed even when copying fails; out stays open for the caller.
			FileStorageUtil.closeInputStream(in);
		}
	}

	@Override
	public boolean isExist(String module, String path) {
		// An empty path gives false without a query.
		return getHeader(module, path) != null;
	}

	@Override
	public FileBody queryStoreInfo(String module, String path, int version) {
		return getBody(checkHeader(module, path), version);
	}

	@Override
	public FileRelatedInfo queryRelatedInfo(String module, String path, int version) {
		FileHeader header = checkHeader(module, path);
		FileBody body = getBody(header, version);
		FileRelatedInfo info = new FileRelatedInfo();
		info.setModule(module);
		info.setFileName(header.getName());
		info.setStorepath(body.getStorePath());
		// The count covers body rows in every module that share this store path, this one
		// included, so it is at least 1.
		info.setRelatedNum(countRefs(body.getStorePath()));
		return info;
	}

	@Override
	public FileHeader[] queryHeaders(String module, String... paths) {
		List<FileHeader> headers = new ArrayList<FileHeader>();
		if (paths != null) {
			// Paths with no header are dropped, so the result can be shorter than paths and its
			// indexes need not match them.
			for (String path : paths) {
				FileHeader header = getHeader(module, path);
				if (header != null) {
					headers.add(header);
				}
			}
		}
		return headers.toArray(new FileHeader[0]);
	}

	/**
	 * The headers of the module whose extension rows hold every value set in one of the packages.
	 */
	@Override
	public FileHeader[] queryHeaders(String module, FileStorageExtPackage... extPackages) {
		Map<String, FileHeader> headers = new LinkedHashMap<String, FileHeader>();
		if (extPackages != null) {
			for (FileStorageExtPackage ext : extPackages) {
				// Each package's table is joined on headid; the table and column names come from
				// the package and are written into the SQL.
				StringBuilder sql = new StringBuilder("select h.* from bap_fs_header h, ").append(ext.getTableName())
						.append(" e where e.headid = h.guid and h.module = ?");
				SQLParameter param = new SQLParameter();
				param.addParam(module);
				for (Map.Entry<String, Object> value : ext.getValues().entrySet()) {
					// Null values add no condition, so a package with nothing set matches every
					// header of the module that has a row in its table.
					if (value.getValue() != null) {
						sql.append(" and e.").append(value.getKey()).append(" = ?");
						param.addParam(value.getValue());
					}
				}
				for (FileHeader header : queryHeaderList(sql.append(" order by h.createtime").toString(), param)) {
					// Because headers are keyed by guid, one matched by several packages appears
					// once, at the place of its first match.
					headers.put(header.getGuid(), header);
				}
			}
		}
		return headers.values().toArray(new FileHeader[0]);
	}

	@Override
	public FileHeaderExtPackageModel[] queryHeaderCombModel(String module, String... paths) {
		return toCombModel(queryHeaders(module, paths));
	}

	@Override
	public FileHeaderExtPackageModel[] queryHeaderCombModel(String module, FileStorageExtPackage... extPackages) {
		return toCombModel(queryHeaders(module, extPackages));
	}

	@Override
	public FileStorageExtPackage[] queryExtProps(String module, String... paths) {
		return queryExtProps(queryHeaders(module, paths));
	}

	@Override
	public FileStorageExtPackage[] queryExtProps(FileHeader... headers) {
		List<FileStorageExtPackage> packages = new ArrayList<FileStorageExtPackage>();
		if (headers != null) {
			for (FileHeader header : headers) {
				// The header is found again by module and path, and the guid in the argument is
				// not used; headers that are not stored are skipped.
				FileHeader stored = getHeader(header.getModule(), header.getPath());
				if (stored != null) {
					packages.addAll(loadExt(stored.getGuid()));
				}
			}
		}
		// The packages of all headers are flattened into one array, so they cannot be matched back
		// to headers by index.
		return packages.toArray(new FileStorageExtPackage[0]);
	}

	/**
	 * One page (pageIndex from 0; pageSize 0 gives all) of the module's headers that have one of
	 * the names and one of the paths, ordered by a header column.
	 */
	@Override
	public FileHeaderCollection queryHeaders(QueryParams params, int pageIndex, int pageSize, String orderBy,
			boolean ascending) {
		StringBuilder where = new StringBuilder(" where 1 = 1");
		SQLParameter param = new SQLParameter();
		appendConditions(params, where, param);
		FileHeaderCollection collection = new FileHeaderCollection();
		// The count runs before the limit parameters are added to the same SQLParameter, so both
		// queries bind the same conditions and only the page query gets the two extra values.
		Object count = query("select count(*) from bap_fs_header" + where, param, new ColumnProcessor());
		collection.setSize(((Number) count).intValue());
		String order = "createtime";
		// The column list and the name are wrapped in commas so only whole column names match:
		// "name" is taken, while "na" falls back to createtime.
		if (StringUtils.isNotEmpty(orderBy) && ("," + HEADER_COLUMNS + ",").contains("," + orderBy.toLowerCase() + ",")) {
			order = orderBy.toLowerCase();
		}
		// guid after the chosen column keeps rows with equal values in a fixed order, so pages do
		// not overlap.
		StringBuilder sql = new StringBuilder("select * from bap_fs_header").append(where).append(" order by ")
				.append(order).append(ascending ? " asc" : " desc").append(", guid");
		if (pageSize > 0) {
			sql.append(" limit ? offset ?");
			param.addParam(pageSize);
			// Example: pageIndex 2 with pageSize 10 skips 20 rows and returns rows 21 to 30.
			param.addParam(pageIndex * pageSize);
		}
		collection.setDisplayHeaders(queryHeaderList(sql.toString(), param).toArray(new FileHeader[0]));
		return collection;
	}

	@Override
	public FileHeaderAndBody[] queryFileHeaderAndBody(QueryParams params) {
		StringBuilder where = new StringBuilder(" where 1 = 1");
		SQLParameter param = new SQLParameter();
		appendConditions(params, where, param);
		List<FileHeaderAndBody> result = new ArrayList<FileHeaderAndBody>();
		for (FileHeader header : queryHeaderList("select * from bap_fs_header" + where + " order by createtime", param)) {
			// findBody returns null for a header with no body row, such as one from writeFileInfo,
			// so the pair's body can be null.
			result.add(new FileHeaderAndBody(header, findBody(header, 0)));
		}
		return result.toArray(new FileHeaderAndBody[0]);
	}

	@Override
	public FileVersion[] queryVersions(String module, String... paths) {
		List<FileVersion> versions = new ArrayList<FileVersion>();
		for (FileHeader header : queryHeaders(module, paths)) {
			// Bodies come in ascending version order.
			for (FileBody body : getBodies(header)) {
				versions.add(new FileVersion(header.getPath(), body.getVersion()));
			}
		}
		return versions.toArray(new FileVersion[0]);
	}

	/**
	 * Thumbnails of the images among the files, kept on disk beside their images.
	 */
	@Override
	public ImageThumbnail[] getImageThumbnail(int width, int height, String[] paths) {
		List<ImageThumbnail> thumbnails = new ArrayList<ImageThumbnail>();
		for (String path : paths) {
			// The lookup is by path alone, across every module, and takes the first row.
			List<FileHeader> found = queryHeaderList("select * from bap_fs_header where path = ?", params(path));
			if (found.isEmpty() || !ThumbnailImageUtils.isSupportedType(found.get(0).getFileType())) {
				continue;
			}
			FileHeader header = found.get(0);
			FileBody body = getBody(header, 0);
			// The thumbnail's name is derived from the store path, type and size, so each size is
			// cached once beside the latest content.
			File thumbFile = new File(ThumbnailImageUtils.getThumbnailName(body.getStorePath(),
					header.getFileType(), width, height));
			InputStream in = null;
			try {
				BufferedImage image;
				// A cached thumbnail is read as it is; otherwise the image is decoded, resized and
				// written back for the next call.
				if (thumbFile.exists()) {
					image = ImageIO.read(thumbFile);
				} else {
					in = openContent(body);
					image = ThumbnailImageUtils.getImageResizerAlogrithm().resize(ImageIO.read(in), width, height);
					ImageIO.write(image, header.getFileType().toLowerCase(), thumbFile);
				}
				ImageThumbnail thumbnail = new ImageThumbnail();
				thumbnail.setFilePath(path);
				thumbnail.setThumbnail(new SerializableBufferedImage(image));
				thumbnails.add(thumbnail);
			} catch (IOException e) {
				throw new FileStorageException("make image thumbnail error: " + path, e);
			} finally {
				FileStorageUtil.closeInputStream(in);
			}
		}
		return thumbnails.toArray(new ImageThumbnail[0]);
	}

	/**
	 * Version 0 deletes the whole file; another deletes that version, and the file with its last.
	 */
	@Override
	public void deleteFile(String module, String path, int version) {
		FileHeader header = checkHeader(module, path);
		List<FileBody> bodies = getBodies(header);
		if (version != 0) {
			// An unknown version throws here, before anything is deleted.
			FileBody body = getBody(header, version);
			if (bodies.size() > 1) {
				deleteBody(body);
				// Example: with bodies 1, 2 and 3, deleting version 3 leaves the header at version
				// 2 with version 2's size; a null size becomes 0.
				if (version == header.getVersion()) {
					FileBody latest = getBody(header, 0);
					header.setVersion(latest.getVersion());
					header.setFileSize(latest.getFileSize() == null ? 0 : latest.getFileSize());
					updateHeader(header);
				}
				// The content goes after the row, so countRefs no longer counts it.
				removeContent(body);
				return;
			}
		}
		// For version 0, or when this was the only body: every body and its content go, then the
		// header and its extension rows.
		for (FileBody body : bodies) {
			deleteBody(body);
			removeContent(body);
		}
		update("delete from bap_fs_header where guid = ?", params(header.getGuid()));
		for (Class<? extends IFileStorageExt> clz : EXT_CLASSES) {
			update("delete from " + FileStorageUtil.getExtTable(newExt(clz)) + " where headid = ?", params(header.getGuid()));
		}
	}

	@Override
	public void renameFile(String module, String path, String newName, String modifier) {
		FileHeader header = checkHeader(module, path);
		// Only the name and type change; the path, and so every reference to the file, stays the
		// same.
		header.setName(FileStorageUtil.validateFileName(newName));
		header.setFileType(FileStorageUtil.getFileType(header.getName()));
		touch(header, modifier);
		updateHeader(header);
	}

	@Override
	public FileHeader copy(String srcModule, String srcPath, String destModule, String creator,
			FileStorageExtPackage... extPackages) {
		// A null destination name keeps the source's name.
		return copy(srcModule, srcPath, destModule, null, creator, extPackages);
	}

	/**
	 * A new file that shares the stored content of the source's latest version.
	 */
	@Override
	public FileHeader copy(String srcModule, String srcPath, String destModule, String destFileName, String creator,
			FileStorageExtPackage... extPackages) {
		FileHeader src = checkHeader(srcModule, srcPath);
		// Passing the source's own store path makes the copy share the stored file, which
		// removeContent then keeps while either body refers to it.
		return copyWithPath(srcModule, srcPath, destModule, getBody(src, 0).getStorePath(), destFileName, creator,
				extPackages);
	}

	@Override
	public FileHeader copyWithPath(String srcModule, String srcPath, String destModule, String destPath,
			String destFileName, String creator, FileStorageExtPackage[] extPackages) {
		FileHeader src = checkHeader(srcModule, srcPath);
		FileBody srcBody = getBody(src, 0);
		FileHeader header = newHeader(StringUtils.isEmpty(destModule) ? srcModule : destModule,
				StringUtils.isEmpty(destFileName) ? src.getName() : destFileName, creator);
		header.setFileSize(src.getFileSize());
		FileBody body = newBody(header, destPath, srcBody.getFileSize(), 1);
		// Only when the copy points at the source's stored file are its crypto and compress flags
		// and key copied, since they describe that file; any other destPath gets a body without
		// flags or key.
		if (destPath.equals(srcBody.getStorePath())) {
			body.setCryptoFlag(srcBody.getCryptoFlag());
			body.setCompressFlag(srcBody.getCompressFlag());
			body.setSecretKey(srcBody.getSecretKey());
		}
		insertHeader(header);
		insertBody(body);
		// Without packages, the copy takes the source's extension rows.
		saveExt(header, ArrayUtils.isEmpty(extPackages) ? loadExt(src.getGuid()).toArray(new FileStorageExtPackage[0])
				: extPackages);
		return header;
	}

	/**
	 * Stores the file at <root>/<module><filePath>/<fileName> and records it.
	 */
	@Override
	public boolean fendetorWriteFile(String module, String fileName, InputStream in, boolean isCompress, String creator,
			Map params) {
		String filePath = (String) params.get("filePath");
		// The file is written before the record, and an old record with the same path and name is
		// deleted first, so a rewrite replaces the record instead of adding one.
		FileStorageUtil.writeFileWithoutZip(in, fendetorFile(module, filePath + "/" + fileName));
		try {
			INCCFileService fileService = NCLocator.getInstance().lookup(INCCFileService.class);
			fileService.deleteFilebyPathAndName(filePath, fileName);
			NCCFsFileVo fileVo = new NCCFsFileVo();
			fileVo.setFilepath(filePath);
			fileVo.setFilename(fileName);
			fileVo.setCreator(creator);
			fileVo.setCreatetime(new UFDateTime().toLocalString());
			// An unset store type is recorded as "default".
			fileVo.setStoretype(StringUtils.defaultIfEmpty(
					FileStorageConfig.initConfig().getString("ufs.config.base.storetype"), "default"));
			fileVo.setIsfolder("N");
			// The result is only whether insertFTPFile returned something.
			return fileService.insertFTPFile(fileVo) != null;
		} catch (Exception e) {
			throw new FileStorageException("record file error: " + filePath + "/" + fileName, e);
		}
	}

	@Override
	public void fendetorReadFile(String module, String path, OutputStream out, String fileName) {
		File file = fendetorFile(module, path + "/" + fileName);
		// A missing file or a directory is reported as not found.
		if (!file.isFile()) {
			throw new FileStorageException("file not found: " + path + "/" + fileName);
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				IOUtils.copyLarge(in, out);
			} finally {
				in.close();
			}
			out.flush();
		} catch (IOException e) {
			throw new FileStorageException("read file error: " + path + "/" + fileName, e);
		}
	}

	@Override
	public void fendetorDeleteFile(String module, String path, String fileName) {
		File file = fendetorFile(module, path + "/" + fileName);
		// Failing either check or the delete itself throws; records are not touched here.
		if (!file.isFile() || !file.delete()) {
			throw new FileStorageException("delete file error: " + path + "/" + fileName);
		}
	}

	@Override
	public NCCFsFileVo[] queryFileByPath(String path) {
		try {
			return NCLocator.getInstance().lookup(INCCFileService.class).queryFileByPath(path);
		} catch (Exception e) {
			throw new FileStorageException("query files error: " + path, e);
		}
	}

	/**
	 * Moves <root>/<srcModule><srcPath> to <root>/<destModule><destPath> (paths with the name).
	 */
	@Override
	public void MoveFile(String srcModule, String srcPath, String destModule, String destPath) {
		File src = fendetorFile(srcModule, srcPath);
		File dest = fendetorFile(destModule, destPath);
		// The destination's directories are created first, because renameTo does not create them.
		dest.getParentFile().mkdirs();
		// renameTo reports failure by returning false, which becomes the exception.
		if (!src.isFile() || !src.renameTo(dest)) {
			throw new FileStorageException("move file error: " + srcPath);
		}
	}

	@Override
	public Object createTempSign(FileBaseVO fileVO) {
		return FileViewCheck.getInstance().createSign();
	}

	private File fendetorFile(String module, String path) {
		// An empty module maps to "default", as in newHeader and getHeader; the path is joined
		// with a slash.
		return new File(getRootDirectory(), (StringUtils.isEmpty(module) ? "default" : module) + "/" + path);
	}

	private String getRootDirectory() {
		String root = FileStorageConfig.initConfig().getString("ufs.config.disk.directory");
		// Without a root directory no path-addressed file can be resolved, so every fendetor read,
		// write and move fails here.
		if (StringUtils.isEmpty(root)) {
			throw new FileStorageException("Plaese config file store path on disk.");
		}
		return root;
	}

	private IFileStoragePolicy getPolicy() {
		return FileStorageUtil.getStoragePolicy(FileStorageConfig.initConfig().getString("ufs.config.disk.policy"));
	}

	/**
	 * Writes the content at a new policy path: encrypted when the module says so, then zipped when
	 * it says so.
	 */
	private FileBody writeContent(FileHeader header, InputStream in, int version) {
		// Both flags are read from the module's settings at write time and stored on the body, so
		// later changes to them do not affect existing versions.
		boolean compress = FileStorageUtil.isCompressed(header.getModule()) == 1;
		boolean crypt = FileStorageUtil.isCrypted(header.getModule()) == 1;
		File file = new File(getPolicy().getDiskStorePath(header.getModule(), header.getName(), compress));
		// The store path is kept with forward slashes whatever the platform's separator; the size
		// is filled in below.
		FileBody body = newBody(header, file.getPath().replace('\\', '/'), 0L, version);
		long plainSize = -1;
		if (crypt) {
			// Encryption reads the whole content into memory and records its plain length.
			byte[] content = FileStorageUtil.stream2Bytes(in);
			plainSize = content.length;
			try {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				// A new 128-bit AES key is made for each written version and kept raw in the
				// body's secretKey.
				generator.init(128);
				Key key = generator.generateKey();
				body.setSecretKey(key.getEncoded());
				in = FileStorageUtil.encrypt(new ByteArrayInputStream(content), key);
			} catch (Exception e) {
				throw new FileStorageException("encrypt file error.", e);
			}
			body.setCryptoFlag(1);
		}
		long size;
		// Zipping comes after encryption, so openContent unzips before it decrypts.
		if (compress) {
			file.getParentFile().mkdirs();
			size = FileStorageUtil.zipFile(header.getName(), in, file);
			body.setCompressFlag(1);
		} else {
			FileStorageUtil.writeFileWithoutZip(in, file);
			size = file.length();
		}
		// Example: an encrypted 1000-byte file records 1000, whatever the ciphertext or zip takes
		// on disk; otherwise a plain file records its size on disk and a compressed one what
		// zipFile returns.
		body.setFileSize(crypt ? plainSize : size);
		return body;
	}

	private InputStream openContent(FileBody body) throws IOException {
		File file = new File(body.getStorePath());
		// A body whose disk file is gone fails here, naming its store path.
		if (!file.isFile()) {
			throw new FileStorageException("the stored file is missing: " + body.getStorePath());
		}
		InputStream in = body.getCompressFlag() == 1 ? FileStorageUtil.unZipFile(file)
				: new BufferedInputStream(new FileInputStream(file));
		// Decryption also buffers the whole content in memory.
		if (body.getCryptoFlag() == 1) {
			in = FileStorageUtil.decrypt(new ByteArrayInputStream(FileStorageUtil.stream2Bytes(in)),
					new SecretKeySpec(body.getSecretKey(), "AES"));
		}
		return in;
	}

	/**
	 * Deletes stored content on disk that no version refers to any more.
	 */
	private void removeContent(FileBody body) {
		// Callers must delete or repoint the body row first, or the count includes it and the file
		// stays; a null store path is skipped.
		if (body.getStorePath() != null && countRefs(body.getStorePath()) == 0) {
			new File(body.getStorePath()).delete();
		}
	}

	private int countRefs(String storePath) {
		// Counts rows across all modules and versions.
		Object count = query("select count(*) from bap_fs_body where storepath = ?", params(storePath), new ColumnProcessor());
		return ((Number) count).intValue();
	}

	private FileHeader newHeader(String module, String fileName, String creator) {
		FileHeader header = new FileHeader();
		header.setGuid(newId());
		header.setName(FileStorageUtil.validateFileName(fileName));
		// The path is a new random id of its own, separate from the guid.
		header.setPath(newId());
		// An empty module becomes "default", matching getHeader's lookup.
		header.setModule(StringUtils.isEmpty(module) ? "default" : module);
		header.setFileType(FileStorageUtil.getFileType(header.getName()));
		header.setVersion(1);
		header.setCreator(creator);
		header.setCreateTime(new UFDateTime());
		// A new header starts with the creator as its last modifier.
		touch(header, creator);
		return header;
	}

	private FileBody newBody(FileHeader header, String storePath, Long fileSize, int version) {
		FileBody body = new FileBody();
		body.setGuid(newId());
		body.setHeadId(header.getGuid());
		body.setFiletype(header.getFileType());
		body.setStorePath(storePath);
		body.setFileSize(fileSize);
		body.setVersion(version);
		return body;
	}

	private void touch(FileHeader header, String modifier) {
		header.setLastModifier(modifier);
		header.setLastModifytime(new UFDateTime());
	}

	private String newId() {
		// A UUID without dashes: 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Visible within the package; an empty path returns null without a query, and the first
	 * matching row wins.
	 */
	FileHeader getHeader(String module, String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		List<FileHeader> headers = queryHeaderList("select * from bap_fs_header where module = ? and path = ?",
				params(StringUtils.isEmpty(module) ? "default" : module, path));
		return headers.isEmpty() ? null : headers.get(0);
	}

	private FileHeader checkHeader(String module, String path) {
		FileHeader header = getHeader(module, path);
		if (header == null) {
			// The message names the module and path as given, before "default" is applied.
			throw new FileStorageException("the file (" + module + ":" + path + ") does not exist!");
		}
		return header;
	}

	@SuppressWarnings("unchecked")
	private List<FileHeader> queryHeaderList(String sql, SQLParameter param) {
		return (List<FileHeader>) query(sql, param, new BeanListProcessor(FileHeader.class));
	}

	@SuppressWarnings("unchecked")
	private List<FileBody> getBodies(FileHeader header) {
		// Ascending version order; findBody relies on the last row being the latest.
		return (List<FileBody>) query("select * from bap_fs_body where headid = ? order by version",
				params(header.getGuid()), new BeanListProcessor(FileBody.class));
	}

	/**
	 * The body of a version, the latest for 0; null when there is none.
	 */
	private FileBody findBody(FileHeader header, int version) {
		List<FileBody> bodies = getBodies(header);
		if (bodies.isEmpty()) {
			return null;
		}
		if (version == 0) {
			// Version 0 is the last body, the highest version.
			return bodies.get(bodies.size() - 1);
		}
		for (FileBody body : bodies) {
			if (body.getVersion() == version) {
				return body;
			}
		}
		return null;
	}

	private FileBody getBody(FileHeader header, int version) {
		FileBody body = findBody(header, version);
		if (body == null) {
			throw new FileStorageException("the version " + version + " of " + header.getPath() + " does not exist!");
		}
		return body;
	}

	private void insertHeader(FileHeader h) {
		// Times are bound as strings through str, and the eleven marks follow HEADER_COLUMNS.
		update("insert into bap_fs_header (" + HEADER_COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?)",
				params(h.getGuid(), h.getName(), h.getPath(), h.getModule(), h.getFileType(), h.getFileSize(),
						h.getVersion(), h.getCreator(), str(h.getCreateTime()), h.getLastModifier(),
						str(h.getLastModifytime())));
	}

	void updateHeader(FileHeader h) {
		// Module, creator and createtime are not rewritten, so a header cannot change module here.
		update("update bap_fs_header set name = ?, path = ?, filetype = ?, filesize = ?, version = ?, lastmodifier = ?, "
				+ "lastmodifytime = ? where guid = ?", params(h.getName(), h.getPath(), h.getFileType(), h.getFileSize(),
				h.getVersion(), h.getLastModifier(), str(h.getLastModifytime()), h.getGuid()));
	}

	private void insertBody(FileBody b) {
		update("insert into bap_fs_body (" + BODY_COLUMNS + ") values (?,?,?,?,?,?,?,?,?)",
				params(b.getGuid(), b.getHeadId(), b.getFiletype(), b.getStorePath(), b.getCryptoFlag(),
						b.getCompressFlag(), b.getSecretKey(), b.getFileSize(), b.getVersion()));
	}

	private void updateBody(FileBody b) {
		// Version and headid stay as inserted.
		update("update bap_fs_body set storepath = ?, cryptoflag = ?, compressflag = ?, secretkey = ?, filesize = ? "
				+ "where guid = ?", params(b.getStorePath(), b.getCryptoFlag(), b.getCompressFlag(), b.getSecretKey(),
				b.getFileSize(), b.getGuid()));
	}

	private void deleteBody(FileBody body) {
		update("delete from bap_fs_body where guid = ?", params(body.getGuid()));
	}

	private void appendConditions(QueryParams params, StringBuilder where, SQLParameter param) {
		// Null params add no condition, so all headers of all modules match.
		if (params == null) {
			return;
		}
		if (StringUtils.isNotEmpty(params.getModule())) {
			where.append(" and module = ?");
			param.addParam(params.getModule());
		}
		// Example: names a and b add " and name in (?,?)" with two bound values.
		appendIn(where, param, "name", params.getFileNames());
		appendIn(where, param, "path", params.getFilePaths());
	}

	private void appendIn(StringBuilder where, SQLParameter param, String column, String[] values) {
		// A null or empty array adds nothing, rather than an empty IN list.
		if (ArrayUtils.isEmpty(values)) {
			return;
		}
		where.append(" and ").append(column).append(" in (");
		for (int i = 0; i < values.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			param.addParam(values[i]);
		}
		where.append(")");
	}

	/**
	 * Replaces the header's row in each package's table.
	 */
	private void saveExt(FileHeader header, FileStorageExtPackage... extPackages) {
		if (extPackages == null) {
			return;
		}
		for (FileStorageExtPackage ext : extPackages) {
			// Deleting before inserting keeps one row per header in each table; every value, null
			// included, is then inserted.
			update("delete from " + ext.getTableName() + " where headid = ?", params(header.getGuid()));
			StringBuilder columns = new StringBuilder("headid");
			StringBuilder marks = new StringBuilder("?");
			SQLParameter param = params(header.getGuid());
			// Each key becomes a column name in the SQL.
			for (Map.Entry<String, Object> value : ext.getValues().entrySet()) {
				columns.append(",").append(value.getKey());
				marks.append(",?");
				param.addParam(value.getValue());
			}
			update("insert into " + ext.getTableName() + " (" + columns + ") values (" + marks + ")", param);
		}
	}

	private List<FileStorageExtPackage> loadExt(String headId) {
		List<FileStorageExtPackage> packages = new ArrayList<FileStorageExtPackage>();
		for (Class<? extends IFileStorageExt> clz : EXT_CLASSES) {
			// Each class's table is queried for the header's rows, which are mapped to that class
			// and wrapped into packages.
			List<?> exts = (List<?>) query("select * from " + FileStorageUtil.getExtTable(newExt(clz))
					+ " where headid = ?", params(headId), new BeanListProcessor(clz));
			for (Object ext : exts) {
				packages.add(new FileStorageExtPackage((IFileStorageExt) ext));
			}
		}
		return packages;
	}

	private IFileStorageExt newExt(Class<? extends IFileStorageExt> clz) {
		try {
			// The instance only serves to ask FileStorageUtil for the table name, so each
			// extension class needs a no-argument constructor.
			return clz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new FileStorageException("create " + clz.getName() + " error.", e);
		}
	}

	private FileHeaderExtPackageModel[] toCombModel(FileHeader[] headers) {
		FileHeaderExtPackageModel[] models = new FileHeaderExtPackageModel[headers.length];
		for (int i = 0; i < headers.length; i++) {
			models[i] = new FileHeaderExtPackageModel(headers[i]);
			// This costs one query per extension class for each header.
			models[i].setExtPackage(loadExt(headers[i].getGuid()).toArray(new FileStorageExtPackage[0]));
		}
		return models;
	}

	private static String str(UFDateTime time) {
		return time == null ? null : time.toString();
	}

	private static SQLParameter params(Object... values) {
		SQLParameter param = new SQLParameter();
		for (Object value : values) {
			param.addParam(value);
		}
		return param;
	}

	private Object query(String sql, SQLParameter param, ResultSetProcessor processor) {
		try {
			// Uses the default data source and turns DAOException into FileStorageException.
			return new BaseDAO().executeQuery(sql, param, processor);
		} catch (DAOException e) {
			throw new FileStorageException("query file storage error.", e);
		}
	}

	private void update(String sql, SQLParameter param) {
		try {
			// Uses the same default data source as query; a failed statement throws, so the
			// caller's later steps do not run.
			new BaseDAO().executeUpdate(sql, param);
		} catch (DAOException e) {
			throw new FileStorageException("update file storage error.", e);
		}
	}
}
