// Stand-in for the Kingdee Cosmic platform: a multi basedata field's edit.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
    /** 打开F7选择列表 */
    @Override
    public void click() {
        view.showMessage("打开F7: " + key);
    }
}
