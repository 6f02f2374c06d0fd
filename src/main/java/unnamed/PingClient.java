package unnamed;

import java.util.Vector;

/**
 * The "PingIntf" service: sends event reports to the server as GET requests on its own thread.
 * prepare names the report; sendNow sends it (and every report still queued) at once, sendQueued
 * keeps it for a later send, at most QUEUE_DELAY ms later (or at flush).
 */
public final class PingClient implements Runnable {
    /**
     * How long a queued report may wait, in ms.
     */
    private static final long QUEUE_DELAY = 5000L;
    private Vector queue = new Vector();
    private String pending;
    private boolean sending = false;
    private long sendAt;

    /**
     * The next report's URL is base + path.
     */
    public final void prepare(String base, String path) {
        this.pending = base + path;
    }

    public final void sendNow() {
        this.add(0L);
    }

    public final void sendQueued() {
        this.add(QUEUE_DELAY);
    }

    /**
     * Sends the queued reports now.
     */
    public final synchronized void flush() {
        this.sendAt = System.currentTimeMillis();
        this.notify();
    }

    private synchronized void add(long delay) {
        this.queue.addElement(this.pending);
        long at = System.currentTimeMillis() + delay;
        if (!this.sending) {
            this.sending = true;
            this.sendAt = at;
            new Thread(this).start();
        } else if (at < this.sendAt) {
            this.sendAt = at;
            this.notify();
        }
    }

    /**
     * Waits until the send time, then sends every queued report in order. A report that fails is
     * dropped.
     */
    public final void run() {
        while (true) {
            String url;
            synchronized (this) {
                long wait = this.sendAt - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        this.wait(wait);
                    }
                    catch (InterruptedException exception) {
                    }
                    continue;
                }
                if (this.queue.isEmpty()) {
                    this.sending = false;
                    return;
                }
                url = (String)this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            try {
                EventSender.fetch(url, null);
            }
            catch (Exception exception) {
                EventSender.getInstance().log(url, exception);
            }
        }
    }
}
