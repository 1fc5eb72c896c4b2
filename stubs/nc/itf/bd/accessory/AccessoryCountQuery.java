/*
 * Stand-in for the application server's attachment count service: counts the path-addressed
 * files recorded under each path through the file storage's own INCCFileService.
 */
package nc.itf.bd.accessory;

import nc.bs.framework.common.NCLocator;
import nc.jdbc.framework.exception.DbException;
import nc.vo.pub.BusinessException;

import fendetor.fs.fileservice.INCCFileService;

public class AccessoryCountQuery implements IAccessoryCountQuery {

    @Override
    public Integer[] queryAccessoryCount(String[] paths) throws BusinessException {
        INCCFileService service = NCLocator.getInstance().lookup(INCCFileService.class);
        Integer[] counts = new Integer[paths.length];
        try {
            for (int i = 0; i < paths.length; i++) {
                counts[i] = service.queryFileByPath(paths[i]).length;
            }
        } catch (DbException e) {
            throw new BusinessException("count files error: " + e.getMessage(), e);
        }
        return counts;
    }
}
