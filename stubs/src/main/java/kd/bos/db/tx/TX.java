/* Stand-in for the host platform: a new transaction on the store's connection (a savepoint when one is open). */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import standin.Store;

public class TX {

    private TX() {
    }

    public static TXHandle beginNew() {
        try {
            Connection connection = Store.connection();
            boolean outermost = connection.getAutoCommit();
            connection.setAutoCommit(false);
            Savepoint savepoint = connection.setSavepoint();
            return new TXHandle() {
                private boolean rollback;

                @Override
                public void markRollback() {
                    rollback = true;
                }

                @Override
                public void close() {
                    try {
                        if (rollback) {
                            connection.rollback(savepoint);
                        }
                        if (outermost) {
                            connection.commit();
                            connection.setAutoCommit(true);
                        }
                    } catch (SQLException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
