// Stand-in for the Kingdee Cosmic platform: a transaction handle (the in-memory store writes at once).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
    }
}
