package unnamed;

/**
 * Turns the highlight on for about 100 ms, repainting on each change.
 */
final class FlashTask implements Runnable
{
    private final FlashItem f;
    
    FlashTask(final FlashItem f) {
        this.f = f;
    }
    
    public final void run() {
        FlashItem.setHighlighted(this.f, true);
        this.f.requestRepaint();
        try {
            Thread.sleep(100L);
        }
        catch (Exception ex5) {}
        FlashItem.setHighlighted(this.f, false);
        this.f.requestRepaint();
    }
}
