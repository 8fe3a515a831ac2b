// Stand-in for the Kingdee Cosmic platform: reads a query's result set.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws Exception;
}
