package uap.pub.fs.exception;

/**
 * Unchecked error of the file storage; thrown where no throws clause is declared.
 */
public class FileStorageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FileStorageException() {
		super();
	}

	public FileStorageException(String message) {
		super(message);
	}

	public FileStorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
