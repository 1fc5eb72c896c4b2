/*
 * Base class for file store views that holds the shared connection flag and parameters. It reduces
 * the simpler read calls to the four-argument readFile, which subclasses supply. Parameters given
 * to openConnection take precedence over the constructor's until closeConnection clears them.
 */
package uap.pub.dc.file.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class AbstractFileStoreView implements IFileStoreView{
	//初始参数
	private Map<String, String> params = null;

	//打开连接的参数
	private Map<String, String> connectParams = null;

	//是否打开连接
	private boolean isOpened = false;
	
	//用户数据源
	private String dsName_Store;

	public AbstractFileStoreView(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * Checks the connection map first, using containsKey, so a key opened with a null value
	 * returns null instead of the initial value; for example, params {root=/a} and connect
	 * {root=/b} give /b.
	 */
	public String getParamValue(String key) {
		if (connectParams != null && connectParams.containsKey(key)) {
			return connectParams.get(key);
		}
		if (this.params != null) {
			return this.params.get(key);
		} else
			return null;
	}

	@Override
    public void closeConnection() throws Exception {
		this.connectParams = null;
		this.isOpened = false;
	}

	@Override
    public void openConnection(Map<String, String> newParams) throws Exception {
		this.connectParams = newParams;
		this.isOpened = true;
	}

	public boolean isOpened() {
		return this.isOpened;
	}

	/**
	 * Throws when openConnection has not been called since construction or since the last
	 * closeConnection.
	 */
	public void ensureOpened() throws Exception {
		if (!this.isOpened()) {
			throw new Exception("isn't opened,pls openConnection first.");
		}
	}
	
	@Override
	public void readFile(String filePath, OutputStream out) throws Exception {
		readFile(filePath, out, 0);
	}

	/**
	 * Reads from startPos to the end.
	 */
	@Override
	public void readFile(String filePath, OutputStream out, long startPos) throws Exception {
		readFile(filePath, out, startPos, -1);
	}

	/**
	 * The whole content, read into memory.
	 */
	@Override
	public InputStream openInputStream(String filePath) throws Exception {
		// The returned stream holds its own copy of the bytes, so it stays readable after
		// closeConnection.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		readFile(filePath, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
    public void setUserDataSource(String dsName) {
		this.dsName_Store = dsName;
	}
	
	@Override
    public String getUserDataSource() {
		return this.dsName_Store;
	}
}
