package unnamed;

final class FlashTask2 implements Runnable {
    private final MenuItem menuItem;

    FlashTask2(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    /**
     * Shows the pressed look for about 100 ms, then repaints it normally.
     */
    public final void run() {
        this.menuItem.pressed = true;
        this.menuItem.requestRepaint();

        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        this.menuItem.pressed = false;
        this.menuItem.requestRepaint();
    }
}
