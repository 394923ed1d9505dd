package unnamed;

import java.util.Vector;

/**
 * The single thread that drains a RequestQueue. It waits on the queue's lock while nothing is
 * pending, and ends once the queue is stopped.
 */
public final class FetchWorker extends Thread {
    private final RequestQueue queue;
    /**
     * Set by RequestQueue.cancel to silence the request in flight. It is cleared before each new
     * request is taken, so one cancel does not silence later requests.
     */
    volatile boolean cancelled;

    public FetchWorker(RequestQueue queue) {
        this.queue = queue;
    }

    public void run() {
        int[] lock = RequestQueue.getLock(this.queue);
        Vector pending = RequestQueue.getPending(this.queue);
        while (RequestQueue.isRunning(this.queue)) {
            NetRequest request;
            synchronized(lock) {
                // The loop re-checks after every wake, so a spurious wakeup or a notify that
                // leaves the queue empty puts the thread back to waiting.
                while (pending.isEmpty() && RequestQueue.isRunning(this.queue)) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker at once; requests still pending are never
                        // run.
                        return;
                    }
                }
                // A stop ends the thread even when requests are still pending.
                if (!RequestQueue.isRunning(this.queue)) {
                    return;
                }
                request = (NetRequest) pending.elementAt(0);
                pending.removeElementAt(0);
                this.cancelled = false;
            }
            // The request runs outside the lock, so others can queue requests while it is in
            // flight.
            RequestQueue.performRequest(this.queue, request, this, false);
        }
    }
}
