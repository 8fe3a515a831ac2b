// Stand-in for the Kingdee Cosmic platform: a bill view opened through the web API (never opened here).
package kd.bos.mvc.bill;

import host.FormMeta;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillViewForWebApi extends FormView {
    protected BillViewForWebApi(FormMeta meta, FormShowParameter parameter) {
        super(meta, parameter, null);
    }
}
