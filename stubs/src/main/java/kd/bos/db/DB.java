// Stand-in for the Kingdee Cosmic platform: raw SQL, run on an in-memory H2 database made at first use from
// the project's sql/schema.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB {
    private static Connection connection;

    public static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:eafc;DB_CLOSE_DELAY=-1;MODE=MySQL");
            try (Statement st = connection.createStatement()) {
                st.execute("DROP ALL OBJECTS");
                st.execute("RUNSCRIPT FROM 'classpath:/sql/schema.sql' CHARSET 'UTF-8'");
            }
        }
        return connection;
    }

    /** 重新建库 */
    public static synchronized void reset() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ignored) {
            // 已关闭
        }
        connection = null;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    /**
     * The route is ignored in this stub, so every statement runs on the one in-memory H2
     * connection, whereas the platform picks the database by the route it is given.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        String text = sql.trim().endsWith(";") ? sql.trim().substring(0, sql.trim().length() - 1) : sql;
        PreparedStatement ps = connection().prepareStatement(text);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
