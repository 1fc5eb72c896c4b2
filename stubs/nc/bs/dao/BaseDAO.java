/*
 * Stand-in for the application server's data access object: plain JDBC over H2. A data-source
 * name maps to a JDBC URL from the host settings; the schema resource (setting datasource.schema)
 * runs once per URL on the first connection. VO fields map to the columns of the VO's table by
 * name; the SQL made here binds every value, where clauses given by callers are used as given.
 */
package nc.bs.dao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.server.ServerConfiguration;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.BaseProcessor;
import nc.jdbc.framework.processor.BeanListProcessor;
import nc.jdbc.framework.processor.BeanProcessor;
import nc.jdbc.framework.processor.ResultSetProcessor;
import nc.vo.pub.SuperVO;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BaseDAO {

    /** URLs whose schema has run */
    private static final Set<String> PREPARED = new HashSet<String>();

    static {
        try {
            // registers the driver even when DriverManager was set up by another class loader
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            // another JDBC driver may serve the configured URLs
        }
    }

    private final String dsName;

    public BaseDAO() {
        this(null);
    }

    /** An empty name means the invocation's data source. */
    public BaseDAO(String dsName) {
        this.dsName = dsName == null || dsName.isEmpty() ? InvocationInfoProxy.getInstance().getUserDataSource() : dsName;
    }

    public Collection retrieveAll(Class c) throws DAOException {
        return (Collection) executeQuery("SELECT * FROM " + newVO(c).getTableName(), new BeanListProcessor(c));
    }

    public Collection retrieveByClause(Class c, String where) throws DAOException {
        if (where == null || where.trim().isEmpty()) {
            return retrieveAll(c);
        }
        return (Collection) executeQuery("SELECT * FROM " + newVO(c).getTableName() + " WHERE " + where,
                new BeanListProcessor(c));
    }

    public Object retrieveByPK(Class c, String pk) throws DAOException {
        SuperVO vo = newVO(c);
        SQLParameter p = new SQLParameter();
        p.addParam(pk);
        return executeQuery("SELECT * FROM " + vo.getTableName() + " WHERE " + vo.getPKFieldName() + " = ?", p,
                new BeanProcessor(c));
    }

    /** Fills an empty primary key with a new 20-character id; returns the key. */
    public String insertVO(SuperVO vo) throws DAOException {
        String pk = vo.getPrimaryKey();
        if (pk == null || pk.isEmpty()) {
            pk = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            vo.setPrimaryKey(pk);
        }
        try (Connection con = getConnection()) {
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            SQLParameter p = new SQLParameter();
            for (Map.Entry<String, Field> e : columns(con, vo).entrySet()) {
                names.append(names.length() == 0 ? "" : ", ").append('"').append(e.getKey()).append('"');
                marks.append(marks.length() == 0 ? "?" : ", ?");
                p.addParam(e.getValue().get(vo));
            }
            update(con, "INSERT INTO " + vo.getTableName() + " (" + names + ") VALUES (" + marks + ")", p);
            return pk;
        } catch (SQLException | IllegalAccessException e) {
            throw new DAOException("insert into " + vo.getTableName() + " failed: " + e.getMessage(), e);
        }
    }

    /** Writes every mapped field of the row with the VO's primary key; returns the row count. */
    public int updateVO(SuperVO vo) throws DAOException {
        try (Connection con = getConnection()) {
            StringBuilder sets = new StringBuilder();
            SQLParameter p = new SQLParameter();
            for (Map.Entry<String, Field> e : columns(con, vo).entrySet()) {
                if (!e.getKey().equalsIgnoreCase(vo.getPKFieldName())) {
                    sets.append(sets.length() == 0 ? "" : ", ").append('"').append(e.getKey()).append("\" = ?");
                    p.addParam(e.getValue().get(vo));
                }
            }
            p.addParam(vo.getPrimaryKey());
            return update(con, "UPDATE " + vo.getTableName() + " SET " + sets + " WHERE " + vo.getPKFieldName() + " = ?", p);
        } catch (SQLException | IllegalAccessException e) {
            throw new DAOException("update of " + vo.getTableName() + " failed: " + e.getMessage(), e);
        }
    }

    public void deleteVO(SuperVO vo) throws DAOException {
        SQLParameter p = new SQLParameter();
        p.addParam(vo.getPrimaryKey());
        executeUpdate("DELETE FROM " + vo.getTableName() + " WHERE " + vo.getPKFieldName() + " = ?", p);
    }

    public int deleteByClause(Class c, String where) throws DAOException {
        String sql = "DELETE FROM " + newVO(c).getTableName();
        return executeUpdate(where == null || where.trim().isEmpty() ? sql : sql + " WHERE " + where, null);
    }

    public Object executeQuery(String sql, ResultSetProcessor processor) throws DAOException {
        return executeQuery(sql, null, processor);
    }

    public Object executeQuery(String sql, SQLParameter p, ResultSetProcessor processor) throws DAOException {
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            if (p != null) {
                p.setParameters(ps);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return processor.handleResultSet(rs);
            }
        } catch (SQLException e) {
            throw new DAOException("query failed: " + e.getMessage() + " [" + sql + "]", e);
        }
    }

    public int executeUpdate(String sql, SQLParameter p) throws DAOException {
        try (Connection con = getConnection()) {
            return update(con, sql, p);
        } catch (SQLException e) {
            throw new DAOException("update failed: " + e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static int update(Connection con, String sql, SQLParameter p) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            if (p != null) {
                p.setParameters(ps);
            }
            return ps.executeUpdate();
        }
    }

    /** The table's columns that have a field of the VO, column name to field. */
    private static Map<String, Field> columns(Connection con, SuperVO vo) throws SQLException {
        Map<String, Field> columns = new LinkedHashMap<String, Field>();
        try (Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT * FROM " + vo.getTableName() + " WHERE 1 = 0")) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                for (Field f : BaseProcessor.beanFields(vo.getClass())) {
                    if (f.getName().equalsIgnoreCase(md.getColumnName(i))) {
                        columns.put(md.getColumnName(i), f);
                        break;
                    }
                }
            }
        }
        return columns;
    }

    private static SuperVO newVO(Class c) throws DAOException {
        try {
            return (SuperVO) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DAOException("not a value object class: " + c, e);
        }
    }

    private Connection getConnection() throws SQLException {
        String url = ServerConfiguration.getServerConfiguration().getDataSourceURL(dsName);
        // Every data source connects with the fixed H2 user sa and an empty password, whatever its
        // name, whereas the server's own data sources connect with the user and password
        // configured for each of them.
        Connection con = DriverManager.getConnection(url, "sa", "");
        synchronized (PREPARED) {
            if (!PREPARED.contains(url)) {
                try {
                    runSchema(con);
                } catch (SQLException | IOException e) {
                    con.close();
                    throw new SQLException("schema failed on " + url + ": " + e.getMessage(), e);
                }
                PREPARED.add(url);
            }
        }
        return con;
    }

    /** Runs the ';'-separated statements of the schema resource, if there is one. */
    private static void runSchema(Connection con) throws SQLException, IOException {
        String name = RuntimeEnv.getInstance().getProperty("datasource.schema");
        InputStream in = name == null ? null : BaseDAO.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
        }
        try (Statement st = con.createStatement()) {
            for (String statement : sql.toString().split(";")) {
                if (!statement.trim().isEmpty()) {
                    st.execute(statement);
                }
            }
        }
    }
}
