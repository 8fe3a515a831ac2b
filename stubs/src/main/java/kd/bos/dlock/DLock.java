// Stand-in for the Kingdee Cosmic platform: a distributed lock (one process here).
package kd.bos.dlock;

import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {
    private final ReentrantLock lock = new ReentrantLock();

    public static DLock create(String key) {
        return new DLock();
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        unlock();
    }
}
