/*
 * Runs off the UI thread: it asks the app to check the licence for a screen, then either continues
 * loading the owner or shows an error screen. A SecurityException gets a data-access message, and
 * an unregistered app otherwise gets a missing-storage message. The error screen's commands go to
 * a ScreenCommandListener for the owner.
 */
package unnamed;

final class StorageCheckThread extends Thread {
   private final ListView screen;
   private final VideoListScreen owner;

   StorageCheckThread(VideoListScreen owner, ListView screen) {
      this.owner = owner;
      this.screen = screen;
   }

   public final void run() {
      boolean accessDenied = false;

      try {
         VideoListScreen.getApp(this.owner).checkLicense(this.screen);
      } catch (Exception e) {
         // Other exceptions are ignored, so the outcome then depends only on isRegistered.
         if(e instanceof SecurityException) {
            accessDenied = true;
         }
      }

      if(!accessDenied && VideoListScreen.getApp(this.owner).isRegistered()) {
         if(VideoListScreen.isLoadPending(this.owner)) {
            VideoListScreen.showCategoriesOf(this.owner);
         } else {
            VideoListScreen.setupScreenOf(this.owner);
         }

         VideoListScreen.getApp(this.owner).getCache().tryAdvance();
      } else {
         ConfirmScreen errorScreen;
         (errorScreen = new ConfirmScreen(-1)).setListener(new ScreenCommandListener(this.owner));
         errorScreen.setTitle("Error!");
         if(accessDenied) {
            errorScreen.setText("Please change the \"read user data\" and \"edit user data\" data access settings for Streamly to \"always allow\". ");
         } else {
            errorScreen.setText("SD card not found! \nAdd an SD card and make sure to allow the access when asked so you can save & watch next time.");
         }

         if(!VideoListScreen.getApp(this.owner).isDevMode()) {
            errorScreen.setSubtitles((String)null, "Back");
         } else {
            VideoListScreen.getApp(this.owner).showCategories(errorScreen, 3);
         }

         errorScreen.show();
      }
   }
}
