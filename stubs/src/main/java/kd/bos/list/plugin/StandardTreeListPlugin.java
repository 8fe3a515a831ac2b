// Stand-in for the Kingdee Cosmic platform: the standard tree list plug-in base.
package kd.bos.list.plugin;

public abstract class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
