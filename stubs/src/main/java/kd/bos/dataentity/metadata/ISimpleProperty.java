// Stand-in for the Kingdee Cosmic platform: a kind of entity property.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
