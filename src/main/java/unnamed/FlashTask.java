package unnamed;

/**
 * Shows the pressed look of a TextButton or a FlashItem for about 100 ms, repainting on each
 * change. An interrupted sleep still clears the highlight.
 */
final class FlashTask implements Runnable {
    private final TextButton button;
    private final FlashItem f;

    FlashTask(TextButton button) {
        this.button = button;
        this.f = null;
    }

    FlashTask(final FlashItem f) {
        this.button = null;
        this.f = f;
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
        if (f != null) {
            FlashItem.setHighlighted(this.f, on);
            this.f.requestRepaint();
        } else {
            TextButton.setHighlighted(button, on);
            button.requestRepaint();
        }
    }
}
