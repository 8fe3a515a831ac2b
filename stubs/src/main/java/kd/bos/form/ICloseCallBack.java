// Stand-in for the Kingdee Cosmic platform: a receiver of a closed child form's data.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {
    default void closedCallBack(ClosedCallBackEvent e) {
    }
}
