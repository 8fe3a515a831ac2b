/*
 * List plugin for the same bill; it adds nothing to its base class.
 */
package kd.eafc.syset.formplugin;

import kd.eafc.common.plugin.AbstractCommonListPlugin;

public class ScanLabelConfigListPlugin extends AbstractCommonListPlugin {

}
