package unnamed;

/**
 * Runs the controller's record store check off the thread that delivered the sync reply.
 */
final class ConnectTask implements Runnable {
    private final StreamPlayerController controller;

    ConnectTask(StreamPlayerController controller) {
        this.controller = controller;
    }

    public final void run() {
        this.controller.checkRecordStores();
    }
}
