/*
 * Stand-in for the application server's data access exception (checked).
 */
package nc.bs.dao;

import nc.vo.pub.BusinessException;

public class DAOException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public DAOException(String message) {
        super(message);
    }

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }
}
