/* Stand-in for the maker's utility library: a binary semaphore whose lock waits at most a timeout. */
package art.library.utils.synchro;

public class Mutex {

    private boolean locked = false;

    public synchronized void lockWrite(long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (locked) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return;
            }
            wait(left);
        }
        locked = true;
    }

    public synchronized void releaseWrite() {
        locked = false;
        notifyAll();
    }
}
