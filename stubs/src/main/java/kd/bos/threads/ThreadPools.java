// Stand-in for the Kingdee Cosmic platform: thread pools; here the task runs at once.
package kd.bos.threads;

public class ThreadPools {
    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        task.run();
    }
}
