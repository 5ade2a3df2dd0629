/* Stand-in for the host platform: the plain SQL access the plug-ins call. */
package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.SqlParameter;

public class DB {

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        throw new UnsupportedOperationException("store: DB.query is not in the stand-in yet");
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        throw new UnsupportedOperationException("store: DB.query is not in the stand-in yet");
    }

    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        throw new UnsupportedOperationException("store: DB.query is not in the stand-in yet");
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, SqlParameter[] params) {
        throw new UnsupportedOperationException("store: DB.queryDataSet is not in the stand-in yet");
    }

    public static boolean execute(DBRoute route, String sql, SqlParameter[] params) {
        throw new UnsupportedOperationException("store: DB.execute is not in the stand-in yet");
    }
}
