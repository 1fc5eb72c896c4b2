/*
 * Wraps any Throwable as a checked exception, keeping its message as this exception's message and
 * its full printed stack trace as a separate detail string.
 */
package uap.pub.dc.file.upload;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class FileUploadException extends Exception {
	private static final long serialVersionUID = 4813217861984980679L;
	private String detailMessage = null;

	public FileUploadException(Throwable th) {
		super(th.getMessage());
		this.detailMessage = dumpThrowable(th);
	}

	private String dumpThrowable(Throwable thr) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		thr.printStackTrace(pw);
		pw.flush();
		byte[] bytes = baos.toByteArray();
		// Decodes with the platform default charset, the same one the PrintWriter above used to
		// encode.
		return new String(bytes);
	}

	public String getDetailMessage() {
		return detailMessage;
	}
}
