/*
 * Carries one file operation's arguments to IFileOperService: a raw request map, a module id, a
 * document key and the content streams, through plain getters and setters with no checks.
 */
package calrabex.pub.fs.vo;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Parameters of one IFileOperService call: the request map (with its "operated" code), the
 * module, the document path and the streams.
 */
public class FileParamVO implements Serializable {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	private Map map;

	private String moduleId;

	private String pk_doc;

	/**
	 * Both streams are transient, so serialization skips them and a deserialized copy holds null
	 * for each; they work only in the JVM that set them.
	 */
	private transient InputStream inputStream;

	private transient OutputStream outStream;

	@SuppressWarnings("rawtypes")
	public Map getMap() {
		return map;
	}

	@SuppressWarnings("rawtypes")
	public void setMap(Map map) {
		this.map = map;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getPk_doc() {
		return pk_doc;
	}

	public void setPk_doc(String pk_doc) {
		this.pk_doc = pk_doc;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public OutputStream getOutStream() {
		return outStream;
	}

	public void setOutStream(OutputStream outStream) {
		this.outStream = outStream;
	}
}
