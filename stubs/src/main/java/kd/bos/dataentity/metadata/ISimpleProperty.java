/* Stand-in for the host platform: a property holding a single plain value, such as a primary key. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
