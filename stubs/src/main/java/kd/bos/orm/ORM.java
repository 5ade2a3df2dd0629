/* Stand-in for the host platform: the ORM entry point the plug-ins query through. */
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface ORM {

    static ORM create() {
        throw new UnsupportedOperationException("store: ORM.create is not in the stand-in yet");
    }

    DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy);
}
