package unnamed;

/**
 * Waits for the screen's refresh worker to finish, then clears it. An interrupt leaves the worker
 * set.
 */
final class ThreadJoinRunnable implements Runnable {
   private final VideoListScreen owner;

   ThreadJoinRunnable(VideoListScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      if(VideoListScreen.getRefresher(this.owner) != null) {
         try {
            VideoListScreen.getRefresher(this.owner).join();
            VideoListScreen.clearRefresher(this.owner, null);
         } catch (InterruptedException e) {
         }
      }

   }
}
