/*
 * Stand-in for the application server's base of value objects.
 */
package nc.vo.pub;

import java.io.Serializable;

public abstract class ValueObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void validate() throws ValidationException;

    public abstract String getEntityName();
}
