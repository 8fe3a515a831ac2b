// Stand-in for the Kingdee Cosmic platform: the rows of a query, iterated once.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final List<Row> rows = new ArrayList<>();
    private int next;

    public DataSet(List<DynamicObject> rows) {
        for (DynamicObject r : rows) {
            this.rows.add(new Row(r));
        }
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(next++);
    }

    /**
     * Empty here; the platform's DataSet frees its query resources on close.
     */
    @Override
    public void close() {
    }
}
