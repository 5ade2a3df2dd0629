/* Stand-in for the host platform: the handle of a transaction opened with TX. */
package kd.bos.db.tx;

public interface TXHandle extends AutoCloseable {

    void markRollback();

    @Override
    void close();
}
