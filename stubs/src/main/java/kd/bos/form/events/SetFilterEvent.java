// Stand-in for the Kingdee Cosmic platform: a list reads its rows; plug-ins add filters.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends java.util.EventObject {
    private final List<QFilter> qFilters = new ArrayList<>();
    private final List<QFilter> customQFilters = new ArrayList<>();

    public SetFilterEvent(Object source, List<QFilter> customQFilters) {
        super(source);
        this.customQFilters.addAll(customQFilters);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
