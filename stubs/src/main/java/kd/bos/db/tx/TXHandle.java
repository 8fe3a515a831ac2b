// Stand-in for the Kingdee Cosmic platform: a transaction handle. The outermost handle keeps the store as it
// was when it began and puts it back at close when any handle of the transaction marked a rollback.
package kd.bos.db.tx;

import host.Store;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<TXHandle> OUTER = new ThreadLocal<>();

    private final Object snapshot;
    private boolean rollback;

    TXHandle() {
        if (OUTER.get() == null) {
            OUTER.set(this);
            snapshot = Store.snapshot();
        } else {
            snapshot = null;
        }
    }

    public void markRollback() {
        rollback = true;
        if (OUTER.get() != null) {
            OUTER.get().rollback = true;
        }
    }

    @Override
    public void close() {
        if (OUTER.get() == this) {
            OUTER.remove();
            if (rollback) {
                Store.restore(snapshot);
            }
        }
    }
}
