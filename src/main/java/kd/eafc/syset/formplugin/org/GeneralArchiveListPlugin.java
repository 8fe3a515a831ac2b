/*
 * Restricts a list view to the organizations passed in when the form is opened: setFilter reads
 * the "eafc_org" custom parameter and, if present, appends an "in" filter on the eafc_org field.
 * afterDoOperation only branches on the operation key.
 */
package kd.eafc.syset.formplugin.org;

import java.util.List;
import java.util.Map;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * @Desc 综合档案
 */
public class GeneralArchiveListPlugin extends AbstractListPlugin {

    private static final Log log = LogFactory.getLog(GeneralArchiveListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        Map<String, Object> param = this.getView().getFormShowParameter().getCustomParams();
        // When this parameter is missing, no organization filter is added, so the list shows every
        // organization's records.
        Object orgIds = param.get("eafc_org");
        if (orgIds != null) {
            List<QFilter> qFilters = e.getQFilters();
            log.info("过滤组织：{}", orgIds);
            // The parameter value is passed unchanged as the right-hand side of the "in"
            // condition.
            qFilters.add(new QFilter("eafc_org", "in", orgIds));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        final String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "confirmreturn":
                break;

            default:
                break;
        }
    }


}
