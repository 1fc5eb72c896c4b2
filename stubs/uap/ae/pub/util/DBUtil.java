/*
 * Stand-in for the application server's database helpers: the kind of a data source's database
 * (from its JDBC URL) and paged SQL.
 */
package uap.ae.pub.util;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.server.ServerConfiguration;

public class DBUtil {

    public static final int UNKNOWN = -1;

    public static final int H2 = 1;

    /** An empty name means the invocation's data source. */
    public static int getDBType(String dsName) {
        String ds = dsName == null || dsName.isEmpty() ? InvocationInfoProxy.getInstance().getUserDataSource() : dsName;
        String url = ServerConfiguration.getServerConfiguration().getDataSourceURL(ds);
        return url.startsWith("jdbc:h2:") ? H2 : UNKNOWN;
    }

    /** Rows from to to of sql, 1-based and inclusive. */
    public static String genPageSQL(String sql, int dbType, int from, int to) {
        int offset = from - 1;
        int count = to - from + 1;
        if (dbType == H2) {
            return sql + " LIMIT " + count + " OFFSET " + offset;
        }
        return sql + " OFFSET " + offset + " ROWS FETCH NEXT " + count + " ROWS ONLY";
    }
}
