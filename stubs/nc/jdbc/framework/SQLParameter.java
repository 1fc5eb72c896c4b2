/*
 * Stand-in for the application server's list of SQL parameters, bound in order to the '?'
 * marks of a statement.
 */
package nc.jdbc.framework;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nc.vo.pub.lang.UFDateTime;

public class SQLParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** marks a null of a given SQL type */
    private static final class NullParam implements Serializable {
        private static final long serialVersionUID = 1L;
        private final int sqlType;

        NullParam(int sqlType) {
            this.sqlType = sqlType;
        }
    }

    private final List<Object> params = new ArrayList<Object>();

    public void addParam(Object value) {
        params.add(value);
    }

    public void addParam(int value) {
        params.add(Integer.valueOf(value));
    }

    public void addParam(long value) {
        params.add(Long.valueOf(value));
    }

    /** sqlType: a java.sql.Types constant */
    public void addNullParam(int sqlType) {
        params.add(new NullParam(sqlType));
    }

    /** Binds the values to ps (used by the DAO stand-in); a UFDateTime goes as its text. */
    public void setParameters(PreparedStatement ps) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object value = params.get(i);
            if (value instanceof NullParam) {
                ps.setNull(i + 1, ((NullParam) value).sqlType);
            } else if (value instanceof UFDateTime) {
                ps.setString(i + 1, value.toString());
            } else {
                ps.setObject(i + 1, value);
            }
        }
    }
}
