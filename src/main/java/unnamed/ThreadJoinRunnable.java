/*
 * Waits for the owner's SaveWorker to finish before clearing the field. An interrupt leaves the
 * field set.
 */
package unnamed;

final class ThreadJoinRunnable implements Runnable {
   private final VideoListScreen owner;

   ThreadJoinRunnable(VideoListScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      SaveWorker refresher = VideoListScreen.getRefresher(this.owner);
      if(refresher != null) {
         try {
            refresher.join();
            VideoListScreen.clearRefresher(this.owner, null);
         } catch (InterruptedException e) {
         }
      }

   }
}
