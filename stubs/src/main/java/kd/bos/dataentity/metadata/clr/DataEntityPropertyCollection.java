// Stand-in for the Kingdee Cosmic platform: the ordered properties of an entity type.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty p : this) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The onlyDbProperty flag is ignored in this stub, so virtual properties without a column are
     * returned as well, unlike the platform, which returns only the database-backed properties
     * when the flag is true.
     */
    public List<ISimpleProperty> getSimpleProperties(boolean onlyDbProperty) {
        return of(ISimpleProperty.class);
    }

    public List<IComplexProperty> getComplexProperties(boolean onlyDbProperty) {
        return of(IComplexProperty.class);
    }

    public List<ICollectionProperty> getCollectionProperties(boolean onlyDbProperty) {
        return of(ICollectionProperty.class);
    }

    private <T> List<T> of(Class<T> kind) {
        List<T> list = new ArrayList<>();
        for (IDataEntityProperty p : this) {
            if (kind.isInstance(p)) {
                list.add(kind.cast(p));
            }
        }
        return list;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
