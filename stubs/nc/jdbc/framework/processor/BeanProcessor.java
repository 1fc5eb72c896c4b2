/*
 * Stand-in for the application server's processor that turns the first row into a bean.
 */
package nc.jdbc.framework.processor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BeanProcessor extends BaseProcessor {

    private final Class<?> type;

    public BeanProcessor(Class<?> type) {
        this.type = type;
    }

    /** The bean of the first row, or null when there is no row. */
    @Override
    public Object handleResultSet(ResultSet rs) throws SQLException {
        return rs.next() ? toBean(rs, type, columnFields(rs, type)) : null;
    }
}
