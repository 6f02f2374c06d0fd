package unnamed;

/**
 * Receives the player screen's requests (PlayerCanvas.addListener).
 */
public interface PlayerEventListener
{
   void onPause();

   void onResume();

   void onFitScreen();

   void onOrigSize();

   void onBack();
}
