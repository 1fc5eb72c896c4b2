/*
 * Stand-in for the application server's processor that turns every row into a bean.
 */
package nc.jdbc.framework.processor;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BeanListProcessor extends BaseProcessor {

    private final Class<?> type;

    public BeanListProcessor(Class<?> type) {
        this.type = type;
    }

    /** An ArrayList of beans, empty when there is no row. */
    @Override
    public Object handleResultSet(ResultSet rs) throws SQLException {
        Field[] map = columnFields(rs, type);
        List<Object> beans = new ArrayList<Object>();
        while (rs.next()) {
            beans.add(toBean(rs, type, map));
        }
        return beans;
    }
}
