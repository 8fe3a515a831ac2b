// Stand-in for the Kingdee Cosmic platform: the database a statement runs on (one H2 database here).
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
