/*
 * Stand-in for the application server's attachment count service (interface).
 */
package nc.itf.bd.accessory;

import nc.vo.pub.BusinessException;

public interface IAccessoryCountQuery {

    /** The number of files stored under each path, in the order of paths. */
    Integer[] queryAccessoryCount(String[] paths) throws BusinessException;
}
