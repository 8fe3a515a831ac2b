// Stand-in for the Kingdee Cosmic platform: one row of a DataSet, read by column name or position.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject row;

    public Row(DynamicObject row) {
        this.row = row;
    }

    public Object get(int index) {
        return row.get(index);
    }

    public Object get(String name) {
        return row.get(name);
    }

    public String getString(String name) {
        return row.getString(name);
    }

    public Long getLong(String name) {
        return row.get(name) == null ? null : row.getLong(name);
    }

    public Boolean getBoolean(String name) {
        return row.getBoolean(name);
    }

    public BigDecimal getBigDecimal(String name) {
        return row.getBigDecimal(name);
    }

    public Date getDate(String name) {
        return row.getDate(name);
    }
}
