/*
 * Maps each document-center path to a file under the folder named in localfile.rootpath and works
 * on it with java.io directly. Every operation resolves its path through getFile, which throws
 * when the root is unset.
 */
package uap.bs.dc.file.disk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import uap.pub.dc.file.core.AbstractFileStoreView;
import uap.pub.dc.file.core.FileExistOperMode;
import uap.pub.fs.exception.FileStorageException;

/**
 * The disk store of the document center: a file's realpath lies under the folder that the
 * parameter localfile.rootpath names.
 */
public class LocalFileStoreView extends AbstractFileStoreView {

	public static final String PARAM_ROOTPATH = "localfile.rootpath";

	public LocalFileStoreView(Map<String, String> params) {
		super(params);
	}

	@Override
	public void writeFile(InputStream content, String targetFullFilePath, FileExistOperMode fileExistOperMode)
			throws Exception {
		File file = getFile(targetFullFilePath);
		if (file.exists() && fileExistOperMode == FileExistOperMode.FILE_EXIST_DO_NOTHING) {
			return;
		}
		// Missing parent folders are created first, so a new path under new folders can be
		// written.
		file.getParentFile().mkdirs();
		// Only APPEND opens the file in append mode; every other mode truncates the file.
		try (OutputStream out = new FileOutputStream(file, fileExistOperMode == FileExistOperMode.FILE_EXIST_APPEND)) {
			IOUtils.copyLarge(content, out);
		}
	}

	@Override
	public boolean isSupportFileExistOperMode(FileExistOperMode fileExistOperMode) {
		return true;
	}

	@Override
	public void readFile(String filePath, OutputStream out, long startPos, long browseLen) throws Exception {
		try (InputStream in = openInputStream(filePath)) {
			// Skips startPos bytes of the file, then copies up to browseLen bytes.
			IOUtils.copyLarge(in, out, startPos, browseLen);
			out.flush();
		}
	}

	@Override
	public InputStream openInputStream(String filePath) throws Exception {
		return new FileInputStream(getFile(filePath));
	}

	@Override
	public List<String> listChildFile(String filePath) throws Exception {
		String[] names = getFile(filePath).list();
		// File.list returns null for a missing path or a plain file; that case becomes an empty
		// list.
		return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
	}

	@Override
	public boolean isDirectory(String filePath) throws Exception {
		return getFile(filePath).isDirectory();
	}

	@Override
	public boolean exists(String filePath) throws Exception {
		return getFile(filePath).exists();
	}

	@Override
	public boolean mkDirs(String filePath) throws Exception {
		File dir = getFile(filePath);
		// Returns true also when the folder already existed, since mkdirs then returns false.
		return dir.mkdirs() || dir.isDirectory();
	}

	@Override
	public boolean deleteFile(String filePath) throws Exception {
		// File.delete returns false for a folder that still has entries.
		return getFile(filePath).delete();
	}

	@Override
	public boolean renameFile(String fromFilePath, String toFilePath) throws Exception {
		File to = getFile(toFilePath);
		to.getParentFile().mkdirs();
		return getFile(fromFilePath).renameTo(to);
	}

	private File getFile(String filePath) {
		String root = getParamValue(PARAM_ROOTPATH);
		if (StringUtils.isEmpty(root)) {
			throw new FileStorageException("please set " + PARAM_ROOTPATH + " of the document store.");
		}
		// For example, root /data and path a/b.txt give /data/a/b.txt; the root is read from the
		// parameters on each call.
		return new File(root, filePath);
	}
}
