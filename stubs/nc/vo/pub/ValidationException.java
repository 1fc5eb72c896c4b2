/*
 * Stand-in for the application server's exception of a value object that fails validation.
 */
package nc.vo.pub;

public class ValidationException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }
}
