/*
 * Stand-in for the application server's formula engine: a formula that cannot be evaluated.
 */
package nc.vo.pub.formulaset.core;

public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }
}
