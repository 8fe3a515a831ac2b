// Stand-in for the Kingdee Cosmic platform: a page of a tab.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class TabPage extends Control {
}
