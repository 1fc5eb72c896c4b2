/*
 * Stand-in for the application server's processor of one column.
 */
package nc.jdbc.framework.processor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ColumnListProcessor extends BaseProcessor {

    /** An ArrayList of the first column of every row. */
    @Override
    public Object handleResultSet(ResultSet rs) throws SQLException {
        List<Object> values = new ArrayList<Object>();
        while (rs.next()) {
            values.add(rs.getObject(1));
        }
        return values;
    }
}
