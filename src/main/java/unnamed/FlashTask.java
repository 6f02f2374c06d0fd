package unnamed;

/**
 * Shows the pressed look of a TextButton or a FlashItem for about 100 ms, repainting on each
 * change. An interrupted sleep still clears the highlight.
 */
final class FlashTask implements Runnable {
    private final TextButton button;
    private final FlashItem item;

    FlashTask(TextButton button) {
        this.button = button;
        this.item = null;
    }

    FlashTask(final FlashItem item) {
        this.button = null;
        this.item = item;
    }

    public final void run() {
        setHighlighted(true);

        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        setHighlighted(false);
    }

    private void setHighlighted(boolean on) {
        if (item != null) {
            FlashItem.setHighlighted(this.item, on);
            this.item.requestRepaint();
        } else {
            TextButton.setHighlighted(button, on);
            button.requestRepaint();
        }
    }
}
