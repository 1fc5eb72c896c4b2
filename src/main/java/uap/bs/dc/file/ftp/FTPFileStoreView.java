/*
 * Stores document-center files on an FTP server through a commons-net FTPClient. openConnection
 * creates the client and logs in, and closeConnection logs out and drops it. Each read, write or
 * listing method first calls ensureOpened and then issues FTP commands. Folder checks work by
 * changing into the folder and back, and writes create the parent folders first. Transfers are
 * binary and in passive mode.
 */
package uap.bs.dc.file.ftp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import uap.pub.dc.file.core.AbstractFileStoreView;
import uap.pub.dc.file.core.FileExistOperMode;

/**
 * The FTP store of the document center: a file's realpath is its path on the FTP server that the
 * parameters ftpfile.host, ftpfile.port (21), ftpfile.username and ftpfile.password name. The
 * connection lives from openConnection to closeConnection.
 */
public class FTPFileStoreView extends AbstractFileStoreView {

	public static final String PARAM_HOST = "ftpfile.host";

	public static final String PARAM_PORT = "ftpfile.port";

	public static final String PARAM_USERNAME = "ftpfile.username";

	public static final String PARAM_PASSWORD = "ftpfile.password";

	/**
	 * This field is set only between openConnection and closeConnection and is null otherwise.
	 */
	private FTPClient client;

	public FTPFileStoreView(Map<String, String> params) {
		super(params);
	}

	@Override
	public void openConnection(Map<String, String> newParams) throws Exception {
		super.openConnection(newParams);
		client = new FTPClient();
		String port = getParamValue(PARAM_PORT);
		client.connect(getParamValue(PARAM_HOST), StringUtils.isEmpty(port) ? FTP.DEFAULT_PORT : Integer.parseInt(port));
		// The connect reply is checked before logging in; the reply text is read before
		// closeConnection, which nulls the client.
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())
				|| !client.login(getParamValue(PARAM_USERNAME), getParamValue(PARAM_PASSWORD))) {
			String reply = client.getReplyString();
			closeConnection();
			throw new IOException("connect the FTP store error: " + reply);
		}
		// Binary type keeps the bytes unchanged, and passive mode has the client open the data
		// connections.
		client.setFileType(FTP.BINARY_FILE_TYPE);
		client.enterLocalPassiveMode();
	}

	@Override
	public void closeConnection() throws Exception {
		super.closeConnection();
		if (client != null && client.isConnected()) {
			// The finally block runs disconnect even when logout throws, so the socket is not left
			// open.
			try {
				client.logout();
			} finally {
				client.disconnect();
			}
		}
		client = null;
	}

	@Override
	public void writeFile(InputStream content, String targetFullFilePath, FileExistOperMode fileExistOperMode)
			throws Exception {
		ensureOpened();
		if (fileExistOperMode == FileExistOperMode.FILE_EXIST_DO_NOTHING && exists(targetFullFilePath)) {
			return;
		}
		int slash = targetFullFilePath.lastIndexOf('/');
		// The slash > 0 test skips a file right under the root: /a.txt makes no folder, while
		// a/b/c.txt makes a/b.
		if (slash > 0) {
			mkDirs(targetFullFilePath.substring(0, slash));
		}
		boolean done = fileExistOperMode == FileExistOperMode.FILE_EXIST_APPEND
				? client.appendFile(targetFullFilePath, content) : client.storeFile(targetFullFilePath, content);
		if (!done) {
			throw new IOException("write " + targetFullFilePath + " error: " + client.getReplyString());
		}
	}

	@Override
	public boolean isSupportFileExistOperMode(FileExistOperMode fileExistOperMode) {
		return true;
	}

	@Override
	public void readFile(String filePath, OutputStream out, long startPos, long browseLen) throws Exception {
		ensureOpened();
		// The server starts the transfer at startPos, so the local copy counts from 0 and stops
		// after browseLen bytes.
		client.setRestartOffset(startPos);
		InputStream in = client.retrieveFileStream(filePath);
		if (in == null) {
			throw new FileNotFoundException(filePath + ": " + client.getReplyString());
		}
		try {
			IOUtils.copyLarge(in, out, 0, browseLen);
			out.flush();
		} finally {
			in.close();
			// After retrieveFileStream, the transfer must be finished with completePendingCommand
			// before the client can send another command.
			client.completePendingCommand();
		}
	}

	@Override
	public List<String> listChildFile(String filePath) throws Exception {
		ensureOpened();
		List<String> children = new ArrayList<String>();
		String[] names = client.listNames(filePath);
		if (names != null) {
			for (String name : names) {
				// Names may come back as paths; only the part after the last slash is kept, so
				// a/b/c.txt yields c.txt.
				children.add(name.substring(name.lastIndexOf('/') + 1));
			}
		}
		return children;
	}

	@Override
	public boolean isDirectory(String filePath) throws Exception {
		ensureOpened();
		// The working directory is restored after a successful change, so later relative paths
		// resolve as before.
		String current = client.printWorkingDirectory();
		if (!client.changeWorkingDirectory(filePath)) {
			return false;
		}
		client.changeWorkingDirectory(current);
		return true;
	}

	@Override
	public boolean exists(String filePath) throws Exception {
		ensureOpened();
		String[] names = client.listNames(filePath);
		// listNames finds files; a folder that lists nothing is caught by isDirectory.
		return (names != null && names.length > 0) || isDirectory(filePath);
	}

	@Override
	public boolean mkDirs(String filePath) throws Exception {
		ensureOpened();
		// Builds each prefix in turn, for example /x then /x/y for /x/y, and makes each one that
		// is not yet a folder; the result is whether the full path is a folder at the end.
		StringBuilder path = new StringBuilder(filePath.startsWith("/") ? "/" : "");
		for (String part : StringUtils.split(filePath, '/')) {
			path.append(part);
			if (!isDirectory(path.toString())) {
				client.makeDirectory(path.toString());
			}
			path.append('/');
		}
		return isDirectory(filePath);
	}

	@Override
	public boolean deleteFile(String filePath) throws Exception {
		ensureOpened();
		return client.deleteFile(filePath);
	}

	@Override
	public boolean renameFile(String fromFilePath, String toFilePath) throws Exception {
		ensureOpened();
		return client.rename(fromFilePath, toFilePath);
	}
}
