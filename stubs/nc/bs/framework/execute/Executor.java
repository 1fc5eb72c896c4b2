/*
 * Stand-in for the application server's background executor: start() runs run() on a new thread.
 */
package nc.bs.framework.execute;

public abstract class Executor implements Runnable {

    public Executor() {
    }

    @Override
    public abstract void run();

    public void start() {
        new Thread(this, "nc-executor").start();
    }
}
