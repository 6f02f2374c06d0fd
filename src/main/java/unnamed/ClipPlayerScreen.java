/*
 * Gates a clip before it is played or saved: the resume bookmark in start(), then the region lists
 * and the 18+ confirmation in checkAvailability(), ending in proceed(), which either creates a
 * SmartPlayController or runs saveClip(). Each dialog built here gets this object as its listener,
 * so the user's answers come back through onAccepted, onDeclined and onItemSelected. Those show
 * previousScreen, the My Videos screen or further dialogs. previousScreen and myVideosOpened are
 * static and shared by all instances. saveClip must set saveResult before showResult runs, because
 * showResult reads it to choose the extra button.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Drives one clip through the permission, resume, region and age checks, then either plays it or
 * saves it and reports the save result in a dialog. It listens both to dialog actions and to its
 * own buttons.
 */
public final class ClipPlayerScreen implements ActionListener, FormListener {
   private AppController app = AppController.getInstance();
   private ClipInfo clip;
   private FeedData feed;
   /**
    * Holds the bookmark from start(), or a value given through setResumePosition(). The play modes
    * pass it to SmartPlayController. It stays 0 when start() is skipped and nothing sets it.
    */
   private int resumePosition;

   /**
    * Read twice: the constructor uses it to choose the entry path, and proceed() uses it to choose
    * the outcome. A new mode therefore has to be added to both switches.
    */
   private int mode;
   private String clipId;
   /**
    * Static, so every instance shares it; the Back handling in onAccepted returns here.
    */
   public static BaseScreen previousScreen;
   /**
    * onItemSelected tells these buttons apart by identity, so the dialogs must be given these same
    * instances.
    */
   private final TextButton myVideosButton = new TextButton("My Videos");
   private final TextButton learnMoreButton = new TextButton("Learn More");
   private final TextButton moreDetailsButton = new TextButton("More details");
   /**
    * Set when the My Videos button is pressed; nothing in this class sets it back to false.
    */
   public static boolean myVideosOpened = false;
   // result code of the last save attempt, -99 until one was made
   private int saveResult = -99;
   /**
    * Set when checkLicense throws SecurityException and never cleared on this instance. While it
    * is set, Learn More opens the info URL instead of a dialog.
    */
   private boolean accessDenied = false;

   /**
    * The flow starts in the constructor. Modes 1, 9 and 10 go through start(), mode 8 skips the
    * resume check and calls checkAvailability(), and any other mode does nothing here.
    */
   public ClipPlayerScreen(ClipInfo clip, FeedData feed, BaseScreen screen, int mode) {
      this.clip = clip;
      this.feed = feed;
      this.mode = mode;
      // Kept as the id that every save event reports.
      this.clipId = (String)(clip.get("id"));
      // Modes 9 and 10 leave the static previousScreen as an earlier instance set it, so Back goes
      // there rather than to the screen passed in.
      if(this.mode != 9 && this.mode != 10) {
         previousScreen = screen;
      }

      PermissionScreen permissionScreen;
      // When isGranted() is false, the permission screen takes over the flow for this mode
      // instead.
      if((permissionScreen = new PermissionScreen()).isGranted()) {
         switch(this.mode) {
         case 1:
            this.start();
            return;
         case 8:
            this.checkAvailability();
            break;
         case 9:
         case 10:
            this.start();
            break;
         default:
         }
      } else {
         permissionScreen.showFor(this, this.mode);
      }
   }

   /**
    * The resume position is the clip's saved position in the recent list ("jigrecent"). At 60 or
    * more, a ResumeVideoScreen gets the position plus one and the availability check is not run.
    */
   public final void start() {
      this.resumePosition = this.app.getHistory().getBookmark(this.clip);
      // For example, a bookmark of 75 opens the resume prompt with 76 and skips the checks here. A
      // bookmark of 59 skips the prompt, and resumePosition keeps 59 for the player.
      if(this.resumePosition >= 60) {
         (new ResumeVideoScreen(this.clip, this.resumePosition + 1, this)).show();
      } else {
         this.checkAvailability();
      }
   }

   public final void checkAvailability() {
      // The region check comes first, so a blocked clip never reaches the age dialog, whatever its
      // advisory flag.
      if(isRegionAllowed(this.clip)) {
         // Once this flag is set, the advisory flag is not looked at. Without it, only clips whose
         // padvisory is exactly "true" get the dialog.
         if(UsageTracker.getInstance(this.app).getSaveAcknowledged()) {
            this.proceed();
         } else if(isAdvisory(this.clip)) {
            // Action 1 comes back through onDeclined, which records the confirmation and proceeds.
            ListView ageDialog = new ConfirmScreen("Confirm 18+", "The following content may not be suitable for all audiences.\nPlease confirm your age is 18 or more to continue watching.", "Yes", "No", this, 1);
            // In dev mode the dialog goes through showCategories before it is shown; the other
            // dialogs in this class follow the same pattern.
            if(this.app.isDevMode()) {
               this.app.showCategories(ageDialog, 4);
            }

            ageDialog.show();
         } else {
            this.proceed();
         }
      } else {
         // Reports the refusal as event 3, which is content_request in EventTracker.eventNames,
         // and sends it immediately.
         Hashtable params = new Hashtable();
         // The registry key is the literal text shown, so the service must be registered under
         // exactly that string.
         Utils utils = (Utils)ServiceRegistry.getInstance().getService("UtilsIntf.class.getName()");
         // Appending to an empty buffer turns each value into text, and a null object becomes
         // "null", so Hashtable.put never receives a null value, which it would reject.
         params.put("iid", new StringBuffer().append("").append(utils.getInstallId()).toString());
         params.put("clipid", new StringBuffer().append("").append(this.clip.get("id")).toString());
         params.put("location", new StringBuffer().append("").append(this.app.getSession().getLocation()).toString());
         params.put("ccode", new StringBuffer().append("").append(this.app.getSession().getCountryCode()).toString());
         params.put("city", new StringBuffer().append("").append(this.app.getSession().getCity()).toString());
         this.app.getState().sendEvent(3, params, true);
         // This dialog has no accept label and uses action 2, which onAccepted treats the same as
         // Back.
         ListView unavailableDialog = new ConfirmScreen("Unavailable", new StringBuffer().append("Sorry, this video is currently unavailable in your region [Country: ").append(this.app.getSession().getLocation()).append("].").append("\nIf we have identified your country incorrectly, Please use \"Contact Us\" from Help to reach out to us.").toString(), null, "Back", this, 2);
         if(this.app.isDevMode()) {
            this.app.showCategories(unavailableDialog, 3);
         }

         unavailableDialog.show();
      }
   }

   /**
    * Clears PlayerCanvas.stopPending before handing over. Modes 1, 9 and 10 play, mode 8 saves,
    * and any other mode does nothing.
    */
   private final void proceed() {
      PlayerCanvas.stopPending = false;
      switch(this.mode) {
      case 1:
         new SmartPlayController(this.clip, this.resumePosition, this.feed, this.mode);
         break;
      case 8:
         this.saveClip();
         break;
      case 9:
      case 10:
         new SmartPlayController(this.clip, this.resumePosition, this.feed, this.mode);
      }

   }

   /**
    * Works in two passes. When isBusy() is false, it runs checkLicense and calls itself again;
    * only a pass where isBusy() is true queues the clip and maps the result code to a dialog and a
    * save event. An exception that escapes either pass shows the generic failure and reports error
    * 5 with the exception attached.
    */
   private void saveClip() {
      try {
         if(this.app.isBusy()) {
            // In the busy branch, not being registered is reported as a missing SD card, which is
            // save error 2.
            if(!this.app.isRegistered()) {
               this.showResult("SD card not found! \nAdd an SD card and make sure to allow the access when asked so you can save & watch next time.", false, 8);
               this.app.getState().sendSaveEvent(8, this.clipId, 2, null);
               return;
            }

            try {
               this.saveResult = this.app.getSettings().queueClip(this.clip, 0);
               if(this.app.isReady()) {
                  this.app.getSettings().resumeDownloads();
               }

               // Ready is cleared after every queue attempt, so resumeDownloads is only called
               // while it is still set.
               this.app.setReady(false);
            } catch (Exception e) {
               // Only a SecurityException stops here. Any other failure falls through to the
               // switch with saveResult unchanged; on a first attempt that is -99, which ends in
               // default with error 5.
               if(e instanceof SecurityException) {
                  this.showResult("Please change the \"read user data\" and \"edit user data\" data access settings for Streamora to \"always allow\". ", false, 8);
                  this.app.getState().sendSaveEvent(8, this.clipId, 3, null);
                  return;
               }
            }

            // Codes 0 to 5 from queueClip each have their own message. Case 0 reports error 6,
            // which EventTracker names no_error, and cases 1 and 2 send no event.
            switch(this.saveResult) {
            case 0:
               this.showResult("Your video is now being saved. You can watch this video from the My Streamora section.", true, 8);
               this.app.setLoggedIn(false);
               this.app.getCache().checkSync();
               this.app.getState().sendSaveEvent(8, this.clipId, 6, null);
               break;
            case 1:
               this.showResult("Your video has already in queue! You can watch this video from the My Streamora section.", true, 8);
               break;
            case 2:
               this.showResult("This video has already saved! You can watch this video from the My Streamora section.", true, 8);
               break;
            case 3:
               this.showResult("Please change the \"read user data\" and \"edit user data\" data access settings for Streamora to \"always allow\". Data Access Settings for your device may be available via the options menu while browsing applications, or via the application manager.", false, 8);
               this.app.getState().sendSaveEvent(8, this.clipId, 3, null);
               break;
            case 4:
               this.showResult("Sorry.\nUnable to save the clip. Please try again later.", false, 8);
               this.app.getState().sendSaveEvent(8, this.clipId, 1, null);
               break;
            case 5: {
               // estimate the needed space in Mb from the duration text and the bitrate
               int neededMb = (((String)this.clip.get("durs")).length() / 3 + 1) * (UsageTracker.getInstance(this.app).getBitrate() * 60 / 8) / 1024;
               // For example, a five-character durs text at bitrate 64 gives
               // (5/3+1)*(64*60/8)/1024 = 2*480/1024, which is 0 in integer division, so the floor
               // of 1 applies.
               if(neededMb <= 0) {
                  neededMb = 1;
               }

               this.showResult(new StringBuffer().append("Sorry.\nNot enough space on your Memory Card.\nPlease make at least ").append(neededMb).append("Mb Free space.").toString(), false, 8);
               this.app.getState().sendSaveEvent(8, this.clipId, 4, null);
               break;
            }
            default:
               this.showResult("Sorry.\nUnable to save the clip. Please try again later.", false, 8);
               this.app.getState().sendSaveEvent(8, this.clipId, 5, null);
            }

         } else {
            try {
               // A SecurityException is kept in accessDenied. Any other exception from
               // checkLicense is ignored, and the registration check below decides what happens.
               this.app.checkLicense((ListView)null);
            } catch (Exception e) {
               if(e instanceof SecurityException) {
                  this.accessDenied = true;
               }
            }

            if(this.accessDenied || !this.app.isRegistered()) {
               if(this.accessDenied) {
                  this.showResult("Please change the \"read user data\" and \"edit user data\" data access settings for Streamora to \"always allow\". Data Access Settings for your device may be available via the options menu while browsing applications, or via the application manager.", false, 8);
                  this.app.getState().sendSaveEvent(8, this.clipId, 3, (Exception)null);
                  return;
               }

               this.showResult("SD card not found! \nAdd an SD card and make sure to allow the access when asked so you can save & watch next time.", false, 8);
               this.app.getState().sendSaveEvent(8, this.clipId, 2, (Exception)null);
               return;
            }

            // Runs the whole method again after the license check; only a pass where isBusy() is
            // true queues the clip.
            this.saveClip();
         }
      } catch (Exception e) {
         this.showResult("Sorry.\nUnable to save the clip. Please try again later.", false, 8);
         this.app.getState().sendSaveEvent(8, this.clipId, 5, e);
      }

   }

   /**
    * Builds one result dialog with this instance as both listeners. The title starts as Error! and
    * is replaced when success is true.
    */
   private final void showResult(String message, boolean success, int type) {
      ConfirmScreen dialog;
      (dialog = new ConfirmScreen(8)).setListener(this);
      dialog.setCommandListener(this);
      dialog.setTitle("Error!");
      dialog.setText(message);
      if(!this.app.isDevMode()) {
         dialog.setSubtitles(null, "Back");
      } else {
         this.app.showCategories(dialog, 3);
      }

      if(success) {
         dialog.setTitle("Success!");
         dialog.addItem(this.myVideosButton);
         this.app.getCache().tryAdvance();

         try {
            this.app.getCache().checkSync();
         } catch (Exception e) {
            // A failing checkSync drops this dialog and shows the generic failure instead. That
            // call passes success as false, so it does not reach this branch again.
            this.showResult("Sorry.\nUnable to save the clip. Please try again later.", false, 8);
            return;
         }
      }

      // saveResult 3 adds More details, 5 adds nothing, and any other value adds Learn More. For
      // example, queued (0) and already saved (2) both show My Videos plus Learn More, while not
      // enough space (5) shows neither.
      if(this.saveResult == 3) {
         dialog.addItem(this.moreDetailsButton);
      } else if(this.saveResult != 5) {
         dialog.addItem(this.learnMoreButton);
      }

      dialog.show();
   }

   public final void setResumePosition(int resumePosition) {
      this.resumePosition = resumePosition;
   }

   /**
    * Returns the remembered previous screen.
    */
   public static final BaseScreen getPreviousScreen() {
      return previousScreen;
   }

   public final int getMode() {
      return this.mode;
   }

   public final void onItemSelected(Widget element) {
      if(element instanceof TextButton) {
         if(element == this.learnMoreButton) {
            // After an access failure, Learn More opens the info URL from the cache instead of
            // showing the Save & Play explanation.
            if(this.accessDenied) {
               String url = this.app.getCache().getInfoUrl();
               this.app.openUrl(url);
            } else {
               ConfirmScreen dialog = new ConfirmScreen(8);
               if(!this.app.isDevMode()) {
                  dialog.setSubtitles(null, "Back");
               } else {
                  this.app.showCategories(dialog, 3);
               }

               dialog.setTitle("Save & Play");
               dialog.setText("You can save videos on Streamora and watch them over and over with no buffering!");
               dialog.setListener(this);
               dialog.show();
            }
         }

         if(element == this.myVideosButton) {
            // The tab is read before the My Videos screen is shown and written back afterwards, so
            // the same tab stays selected.
            int tab = this.app.getCurrentTab();
            myVideosOpened = true;
            this.app.getMyVideosScreen().show();
            this.app.setCurrentTab(tab);
         }

      }
   }

   /**
    * Actions 1 and 2, and unknown actions, go back to the previous screen, or to the app's current
    * screen when none is remembered. Actions 8 and 11 reopen the selected item of a channel list
    * or of Home (its information page), or show any other previous screen.
    */
   public final void onAccepted(int action) {
      switch(action) {
      case 1:
      case 2:
         if(previousScreen != null) {
            previousScreen.show();
         } else {
            this.app.getCurrentScreen().show();
         }
         break;
      case 8:
      case 11:
         try {
            if(previousScreen instanceof ChannelVideoListScreen) {
               ChannelVideoListScreen channelList = (ChannelVideoListScreen)previousScreen;

               // Selecting the remembered list item again reopens it; a failure here is swallowed,
               // and nothing else is shown.
               try {
                  channelList.onItemSelected(channelList.getItem(channelList.getSelectedIndex()));
               } catch (Exception ignored) {
                  ;
               }
            } else if(previousScreen instanceof DefaultChannelScreen) {
               DefaultChannelScreen channelScreen = (DefaultChannelScreen)previousScreen;

               try {
                  channelScreen.onItemSelected(channelScreen.getItem(channelScreen.getSelectedIndex()));
               } catch (Exception ignored) {
                  ;
               }
            } else if(previousScreen instanceof HomeScreen) {
               ((HomeScreen)previousScreen).resetLayout();
            } else {
               previousScreen.show();
            }
            break;
         } catch (Exception e) {
            // Any failure in the branches above falls back to showing previousScreen directly.
            previousScreen.show();
            break;
         }
      default:
         if(previousScreen != null) {
            previousScreen.show();
         } else {
            this.app.getCurrentScreen().show();
         }
      }

   }

   public final void onDeclined(int action) {
      switch(action) {
      case 1:
         // UsageTracker is a singleton, so this one answer lets every later clip skip the age
         // dialog. The missing break only falls into the empty default.
         UsageTracker.getInstance(this.app).setSaveAcknowledged(true);
         this.proceed();
      default:
      }
   }

   /**
    * Returns true only for the exact text "true". A missing key, "false", "null", an empty or any
    * other text gives false, and so does a non-String value that fails the cast.
    */
   private static boolean isAdvisory(Hashtable clipData) {
      try {
         Object value;
         if((value = clipData.get("padvisory")) == null) {
            return false;
         }

         String text;
         if((text = (String)value) != null && !text.equals("null") && !text.equals("false") && text.length() > 0) {
            return text.equals("true");
         }

         return false;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Uses the same rule for georestrictionenabled: only the exact, case-sensitive "true" restricts
    * the clip. "TRUE", "unknown" or a non-String value leave the clip unrestricted.
    */
   private static final boolean isGeoRestricted(Hashtable clipData) {
      try {
         Object value;
         if((value = clipData.get("georestrictionenabled")) == null) {
            return false;
         }

         String text;
         if((text = (String)value) != null && !text.equals("null") && !text.equals("false") && !text.equals("unknown") && text.length() > 0) {
            return text.equals("true");
         }

         return false;
      } catch (Exception e) {
         return false;
      }
   }

   // an allow list takes precedence over a block list; unknown countries are allowed
   public static final boolean isRegionAllowed(Hashtable clipData) {
      if(!isGeoRestricted(clipData)) {
         return true;
      }

      String countryCode;
      // The code and the lists are both upper-cased, so matching ignores case.
      if((countryCode = AppController.getInstance().getSession().getCountryCode()) != null && !countryCode.equalsIgnoreCase("null") && !countryCode.equalsIgnoreCase("unknown")) {
         String upperCode = countryCode.toUpperCase();
         Object allowed;
         if((allowed = clipData.get("geoallow")) != null) {
            String allowList;
            // Matching is a plain substring search with no separator handling. For example,
            // geoallow "us,gb" allows code "gb" and refuses "fr".
            if((allowList = ((String)allowed).toUpperCase()) != null && allowList.indexOf(upperCode) != -1) {
               return true;
            }

            return false;
         }

         Object blocked;
         if((blocked = clipData.get("geoblock")) != null) {
            String blockList;
            // Reached only when geoallow is absent. For example, geoblock "cn" with code "CN"
            // refuses the clip, and any other code allows it.
            if((blockList = ((String)blocked).toUpperCase()) != null && blockList.indexOf(upperCode) != -1) {
               return false;
            }

            return true;
         }

         return true;
      }

      return true;
   }
}
