// Stand-in for the Kingdee Cosmic platform: ids, counts and data sets over the in-memory store.
package kd.bos.orm;

import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

/**
 * Serves ids, counts, existence checks and data sets from Store; genLongId ignores its argument.
 */
public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Store.genLongId();
    }

    public long genLongId(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return Store.genLongId();
    }

    public boolean exists(String entityName, QFilter[] filters) {
        return !Store.load(entityName, filters, null, 1).isEmpty();
    }

    public int count(String algoKey, String entityName, QFilter[] filters) {
        return Store.load(entityName, filters, null, 0).size();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return new DataSet(Store.query(entityName, selectFields, filters, null, 0));
    }
}
