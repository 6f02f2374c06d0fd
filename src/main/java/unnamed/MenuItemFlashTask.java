/*
 * Flashes a menu item by setting pressed, repainting, sleeping 100 ms, then clearing pressed and
 * repainting; an interrupted sleep is ignored.
 */
package unnamed;

final class MenuItemFlashTask implements Runnable {
    private final MenuItem menuItem;

    MenuItemFlashTask(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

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
