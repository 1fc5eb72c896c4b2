/*
 * Stand-in for the application server's checked database exception.
 */
package nc.jdbc.framework.exception;

public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException() {
        super();
    }

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
