package kd.eafc.syset.formplugin.inspect;

import kd.eafc.common.plugin.AbstractCommonListPlugin;

/**
 * schema列表插件
 */
public class InspectSchemaListPlugin extends AbstractCommonListPlugin {

}
