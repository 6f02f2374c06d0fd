package unnamed;

/**
 * Shows the pressed look for about 100 ms. An interrupted sleep still clears the highlight.
 */
final class FlashTask implements Runnable {
    private final TextButton button;

    FlashTask(TextButton button) {
        this.button = button;
    }

    public final void run() {
        TextButton.setHighlighted(button, true);
        button.requestRepaint();

        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        TextButton.setHighlighted(button, false);
        button.requestRepaint();
    }
}
