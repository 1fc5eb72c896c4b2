/*
 * Stand-in for the application server's configuration of data sources, from the host settings:
 * datasource.names, and the JDBC URL of a name N from datasource.N.url or datasource.url.pattern.
 */
package nc.bs.framework.server;

import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.common.RuntimeEnv;

public class ServerConfiguration {

    private static final ServerConfiguration INSTANCE = new ServerConfiguration();

    private static final String DEFAULT_URL_PATTERN = "jdbc:h2:./target/ufs-db/{0};AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1";

    public static ServerConfiguration getServerConfiguration() {
        return INSTANCE;
    }

    public String[] getDataSourceNames() {
        String names = RuntimeEnv.getInstance().getProperty("datasource.names");
        List<String> result = new ArrayList<String>();
        if (names != null) {
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    result.add(name.trim());
                }
            }
        }
        return result.toArray(new String[0]);
    }

    /** The JDBC URL of a data source (for the DAO stand-in). */
    public String getDataSourceURL(String name) {
        RuntimeEnv env = RuntimeEnv.getInstance();
        String url = env.getProperty("datasource." + name + ".url");
        if (url == null) {
            String pattern = env.getProperty("datasource.url.pattern");
            url = (pattern == null ? DEFAULT_URL_PATTERN : pattern).replace("{0}", name);
        }
        return url;
    }
}
