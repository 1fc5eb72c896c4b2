/*
 * Keeps document-center files as rows of sm_document_content, one row per realpath, with the
 * content in a binary column. A write reads the whole stream into a byte array and inserts it; a
 * read streams the column out with an offset and a length. Folders have no rows: listing,
 * isDirectory and exists derive them from realpath prefixes. Every call opens a BaseDAO on the
 * data source that getDao works out from the view and the thread.
 */
package uap.bs.dc.file.db;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nc.bs.dao.BaseDAO;
import nc.bs.framework.common.InvocationInfoProxy;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.ColumnListProcessor;
import nc.jdbc.framework.processor.ColumnProcessor;
import nc.jdbc.framework.processor.ResultSetProcessor;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import uap.pub.dc.file.core.AbstractFileStoreView;
import uap.pub.dc.file.core.FileExistOperMode;
import uap.pub.dc.file.core.Utils;
import uap.pub.fs.util.FileStorageUtil;

/**
 * The DB store of the document center: each file is one row (realpath, content) of the table
 * sm_document_content in the data source that the parameter dbfile.dsname names. Its value
 * ${currThreadDsname} stands for the store data source of the view, else the current one. Folders
 * are only the leading parts of the realpaths.
 */
public class DBFileStoreView extends AbstractFileStoreView {

	public static final String PARAM_DSNAME = "dbfile.dsname";

	/**
	 * This token inside the dbfile.dsname value is replaced by getDao with the current data source
	 * name.
	 */
	public static final String CURR_THREAD_DSNAME = "${currThreadDsname}";

	public DBFileStoreView(Map<String, String> params) {
		super(params);
	}

	@Override
	public void writeFile(InputStream content, String targetFullFilePath, FileExistOperMode fileExistOperMode)
			throws Exception {
		// exists also returns true for a folder prefix; in that case the delete below removes no
		// row.
		boolean exists = exists(targetFullFilePath);
		if (exists && fileExistOperMode == FileExistOperMode.FILE_EXIST_DO_NOTHING) {
			return;
		}
		// This check comes after the DO_NOTHING return, so APPEND fails even when the file does
		// not exist yet.
		if (!isSupportFileExistOperMode(fileExistOperMode)) {
			throw new Exception("the DB store does not support " + fileExistOperMode);
		}
		if (exists) {
			// Overwrite is a delete followed by an insert; without the delete, a second row with
			// the same realpath would be added.
			deleteFile(targetFullFilePath);
		}
		getDao().executeUpdate("insert into sm_document_content (realpath, content) values (?, ?)",
				params(targetFullFilePath, FileStorageUtil.stream2Bytes(content)));
	}

	/**
	 * A row is replaced or kept, never appended to.
	 */
	@Override
	public boolean isSupportFileExistOperMode(FileExistOperMode fileExistOperMode) {
		return fileExistOperMode != FileExistOperMode.FILE_EXIST_APPEND;
	}

	@Override
	public void readFile(final String filePath, final OutputStream out, final long startPos, final long browseLen)
			throws Exception {
		Object found = getDao().executeQuery("select content from sm_document_content where realpath = ?",
				params(filePath), new ResultSetProcessor() {
					@Override
					public Object handleResultSet(ResultSet rs) throws SQLException {
						// No row returns null, which the caller turns into FileNotFoundException;
						// a null content column still counts as found and writes nothing.
						if (!rs.next()) {
							return null;
						}
						try (InputStream in = rs.getBinaryStream(1)) {
							if (in != null) {
								IOUtils.copyLarge(in, out, startPos, browseLen);
							}
							out.flush();
						} catch (IOException e) {
							// handleResultSet may only throw SQLException, so IO errors are
							// wrapped in one.
							throw new SQLException("read " + filePath + " error.", e);
						}
						return filePath;
					}
				});
		if (found == null) {
			throw new FileNotFoundException(filePath);
		}
	}

	/**
	 * The names of the files and folders right under the folder.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<String> listChildFile(String filePath) throws Exception {
		// For example, a/b becomes a/b/, so the LIKE below does not match a/bc/x.
		String folder = StringUtils.appendIfMissing(filePath, "/");
		List<String> paths = (List<String>) getDao().executeQuery(
				"select realpath from sm_document_content where realpath like ? order by realpath",
				params(folder + "%"), new ColumnListProcessor());
		List<String> children = new ArrayList<String>();
		for (String path : paths) {
			// LIKE treats _ and % in the folder name as wildcards, so folder a_b/ would also match
			// axb/f; this prefix test drops such rows.
			if (path.startsWith(folder)) {
				// For example, folder a/ with path a/b/c.txt gives b, and a/d.txt gives d.txt; a
				// row equal to the folder gives an empty name, which is skipped.
				String child = StringUtils.substringBefore(path.substring(folder.length()), "/");
				if (!child.isEmpty() && !children.contains(child)) {
					children.add(child);
				}
			}
		}
		return children;
	}

	@Override
	public boolean isDirectory(String filePath) throws Exception {
		return !listChildFile(filePath).isEmpty();
	}

	@Override
	public boolean exists(String filePath) throws Exception {
		Object count = getDao().executeQuery("select count(*) from sm_document_content where realpath = ?",
				params(filePath), new ColumnProcessor());
		// A path counts as existing if a row has it exactly or any row lies under it.
		return ((Number) count).intValue() > 0 || isDirectory(filePath);
	}

	/**
	 * Folders need no rows.
	 */
	@Override
	public boolean mkDirs(String filePath) throws Exception {
		return true;
	}

	@Override
	public boolean deleteFile(String filePath) throws Exception {
		return getDao().executeUpdate("delete from sm_document_content where realpath = ?", params(filePath)) > 0;
	}

	@Override
	public boolean renameFile(String fromFilePath, String toFilePath) throws Exception {
		// Only the row with that exact realpath is moved; rows under it as a folder keep their old
		// prefix.
		return getDao().executeUpdate("update sm_document_content set realpath = ? where realpath = ?",
				params(toFilePath, fromFilePath)) > 0;
	}

	private BaseDAO getDao() {
		// The view's own user data source comes first, then the thread's; when dbfile.dsname is
		// set, that value, with the token replaced by this name, is used instead.
		String currDsName = getUserDataSource();
		if (StringUtils.isEmpty(currDsName)) {
			currDsName = InvocationInfoProxy.getInstance().getUserDataSource();
		}
		String dsName = getParamValue(PARAM_DSNAME);
		return new BaseDAO(StringUtils.isEmpty(dsName) ? currDsName : Utils.replaceAll(dsName, CURR_THREAD_DSNAME, currDsName));
	}

	private static SQLParameter params(Object... values) {
		SQLParameter param = new SQLParameter();
		for (Object value : values) {
			param.addParam(value);
		}
		return param;
	}
}
