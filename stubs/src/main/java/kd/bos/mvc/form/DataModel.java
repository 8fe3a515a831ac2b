// Stand-in for the Kingdee Cosmic platform: the data model of an open form. A change made by setValue outside
// beginInit/endInit fires the view's property-changed events.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Reads and writes resolve to the header object, to the given or current entry row, or, for a list
 * view, to a row of the view's list. Basedata ids are looked up in the in-memory store rather than
 * loaded by the platform. A change is reported only when the old and new values differ, and
 * DynamicObjects are compared by primary key.
 */
public class DataModel implements IDataModel {
    private final FormView view;
    private final MainEntityType type;
    private DynamicObject data;
    private int initLevel;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public DataModel(FormView view, String entity) {
        this.view = view;
        this.type = EntityMetadataCache.getDataEntityType(entity);
        this.data = new DynamicObject(type);
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    /** 字段所在的分录标识，表头字段为 null */
    public String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty && !(p instanceof MulBasedataProp)
                    && ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType().getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    private DynamicObject owner(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            // 列表：取第 row 行的列值
            if (row >= 0 && type.getProperty(key) == null && view instanceof kd.bos.mvc.list.ListView) {
                java.util.List<DynamicObject> rows = ((kd.bos.mvc.list.ListView) view).getRows();
                return row < rows.size() ? rows.get(row) : null;
            }
            return data;
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        int r = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return r >= 0 && r < rows.size() ? rows.get(r) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row);
        return owner == null ? null : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject owner = owner(key, row);
        if (owner == null) {
            return;
        }
        DynamicObjectType ownerType = owner.getDataEntityType();
        IDataEntityProperty prop = ownerType.getProperty(key);
        if (prop instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = host.Store.find(((BasedataProp) prop).getBaseEntityId(), value);
        } else if (prop instanceof MulBasedataProp && value instanceof Object[]) {
            DynamicObjectCollection rows = owner.getDynamicObjectCollection(key);
            DynamicObjectCollection old = new DynamicObjectCollection(rows.getDynamicObjectType(), rows);
            rows.clear();
            for (Object id : (Object[]) value) {
                rows.addNew().set("fbasedataid", id instanceof DynamicObject ? id : host.Store.find(((MulBasedataProp) prop).getBaseEntityId(), id));
            }
            fire(prop, owner, old, rows, row);
            return;
        }
        if (value instanceof String && prop != null && prop.getPropertyType() == Boolean.class) {
            value = Boolean.valueOf((String) value); // 复选框字段按平台的转换存布尔值
        }
        Object old = owner.get(key);
        owner.set(key, value);
        fire(prop, owner, old, owner.get(key), row < 0 ? Math.max(0, currentRow(key)) : row);
    }

    private int currentRow(String key) {
        String entry = entryOf(key);
        return entry == null ? 0 : getEntryCurrentRowIndex(entry);
    }

    private void fire(IDataEntityProperty prop, DynamicObject owner, Object old, Object now, int row) {
        if (initLevel == 0 && prop != null && !same(old, now)) {
            view.firePropertyChanged(prop, owner, old, now, row);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return ((DynamicObject) a).getPkValue().equals(((DynamicObject) b).getPkValue());
        }
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryRowCount(entryKey);
        int r = currentRows.getOrDefault(entryKey, 0);
        return size == 0 ? -1 : Math.min(r, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).addNew();
        int row = getEntryRowCount(entryKey) - 1;
        currentRows.put(entryKey, row);
        return row;
    }

    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int at = Math.max(0, Math.min(row, rows.size()));
        rows.add(at, new DynamicObject(rows.getDynamicObjectType()));
        renumber(rows);
        view.shiftRowStates(entryKey, at, 1);
        currentRows.put(entryKey, at);
        return at;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            renumber(rows);
            view.shiftRowStates(entryKey, row, -1);
        }
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        renumber(rows);
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }
}
