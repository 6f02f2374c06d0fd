/*
 * Holds the six arguments of one request, fixed when it is made, and passes them unchanged to
 * EventSender's perform on whichever thread runs it.
 */
package unnamed;

/**
 * One EventSender request on its own thread.
 */
final class ServerCall implements Runnable {
    private final int operation;
    private final Object handle;
    private final String a;
    private final String b;
    private final String c;
    private final String d;

    ServerCall(int operation, Object handle, String a, String b, String c, String d) {
        this.operation = operation;
        this.handle = handle;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /**
     * The EventSender instance is looked up when this runs, not when it is made.
     */
    public final void run() {
        EventSender.getInstance().perform(this.operation, this.handle, this.a, this.b, this.c, this.d);
    }
}
