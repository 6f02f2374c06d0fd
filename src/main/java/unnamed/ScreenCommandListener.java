package unnamed;

/**
 * Listener of the error dialog StorageCheckThread shows for a video list: either soft key goes
 * back from the list, as its own Back does.
 */
final class ScreenCommandListener implements FormListener
{
   private final VideoListScreen owner;

   ScreenCommandListener(VideoListScreen owner)
   {
      this.owner = owner;
   }

   public final void onAccepted(int result)
   {
      owner.onPause();
   }

   public final void onDeclined(int result)
   {
      owner.onPause();
   }
}
