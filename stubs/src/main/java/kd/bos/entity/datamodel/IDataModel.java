/* Stand-in for the host platform: the data model behind a form, which reads and writes its entity's values. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String key);

    /**
     * The value of an entry field in the given row.
     */
    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    /**
     * Sets an entry field in the given row.
     */
    void setValue(String key, Object value, int rowIndex);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String key);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    /**
     * Appends rowCount new rows to the entry and returns their row indexes.
     */
    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    void deleteEntryData(String entryKey);

    /**
     * Starts a span of writes that raise no property-changed events; endInit closes it.
     */
    void beginInit();

    void endInit();

    void updateCache();
}
