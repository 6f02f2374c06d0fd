/*
 * Runnable that highlights a TextInputItem for about 100 ms: it sets the flag, repaints, sleeps,
 * clears the flag and repaints again.
 */
package unnamed;

final class TextInputFlashTask implements Runnable
{
    private final TextInputItem t;
    
    TextInputFlashTask(final TextInputItem t) {
        this.t = t;
    }
    
    public final void run() {
        TextInputItem.setHighlighted(this.t, true);
        this.t.requestRepaint();
        try {
            Thread.sleep(100L);
        }
        catch (Exception ex) {}
        TextInputItem.setHighlighted(this.t, false);
        this.t.requestRepaint();
    }
}
