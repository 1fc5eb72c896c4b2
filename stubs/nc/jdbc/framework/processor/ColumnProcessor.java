/*
 * Stand-in for the application server's processor of a single value.
 */
package nc.jdbc.framework.processor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ColumnProcessor extends BaseProcessor {

    /** The first column of the first row, or null when there is no row. */
    @Override
    public Object handleResultSet(ResultSet rs) throws SQLException {
        return rs.next() ? rs.getObject(1) : null;
    }
}
