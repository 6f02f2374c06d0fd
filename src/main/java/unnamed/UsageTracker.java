/*
 * A process-wide singleton for usage and session settings. It keeps a usage counter and a
 * terms-accepted flag in the "appusage" store, and holds location, country, city, volume, smart
 * play time, bitrate and two flags in memory. load() reads the stored pair, and incrementUsage()
 * and acceptTnc() write it back through persistUsage(). getInstance keeps only the controller
 * passed on the first call.
 */
package unnamed;

import java.util.Random;

public class UsageTracker {
   private static UsageTracker instance;
   private AppController app;
   private DefaultBookmarkStore settingsStore;
   private int usageCount;
   private boolean tncAccepted;
   private String location;
   private String countryCode;
   private String city;
   private boolean saveAcknowledged;
   private int volumeLevel;
   private int smartPlayMinTime;
   private int bitrate;
   private boolean promptShown;
   public static long timestamp;

   private UsageTracker(AppController app) {
      this.settingsStore = new DefaultBookmarkStore();
      // Default values: volume 5, bitrate 64, and -1 for smart play time, which
      // getSmartPlayMinTime treats as unset.
      this.volumeLevel = 5;
      this.smartPlayMinTime = -1;
      this.bitrate = 64;
      this.app = app;
   }

   public static final UsageTracker getInstance(AppController app) {
      if(instance == null) {
         instance = new UsageTracker(app);
      }

      return instance;
   }

   public final void load() {
      try {
         this.settingsStore.open("appusage");
         // If parsing fails, the rest of the load is skipped and the values already in memory
         // stay. For example, a stored count of "7" with Tnc "TRUE" gives 7 and true.
         this.usageCount = Integer.parseInt(this.settingsStore.getValue("UsageCount"));
         if(this.settingsStore.getValue("Tnc").equalsIgnoreCase("true")) {
            this.tncAccepted = true;
         } else {
            this.tncAccepted = false;
         }
      } catch (Exception e) {
         ;
      }
   }

   public final boolean getSaveAcknowledged() {
      return this.saveAcknowledged;
   }

   public final void setSaveAcknowledged(boolean acknowledged) {
      // Whatever the argument, the flag becomes true. It is kept only in memory, for the life of
      // this singleton.
      this.saveAcknowledged = true;
   }

   public final void setPromptShown(boolean shown) {
      this.promptShown = true;
   }

   public final boolean getPromptShown() {
      return this.promptShown;
   }

   public final int getUsageCount() {
      return this.usageCount;
   }

   public final void incrementUsage() {
      ++this.usageCount;
      this.persistUsage();
   }

   public final boolean isTncAccepted() {
      return this.tncAccepted;
   }

   public final void acceptTnc(boolean accepted) {
      // Accepting resets the usage count to 0 and then stores both values.
      this.tncAccepted = true;
      this.usageCount = 0;
      this.app.getMidlet().getAppProperty("MIDlet-Version");
      this.persistUsage();
   }

   public final String getLocation() {
      return this.location;
   }

   public final void setLocation(String location) {
      this.location = location;
   }

   public final String getCountryCode() {
      return this.countryCode;
   }

   public final void setCountryCode(String countryCode) {
      this.countryCode = countryCode;
   }

   public final void setSmartPlayMinTime(String limit) {
      if(limit == null) {
         this.smartPlayMinTime = 5;
      } else {
         // A null limit gives 5; a non-numeric limit throws NumberFormatException to the caller.
         this.smartPlayMinTime = Integer.parseInt(limit);
      }
   }

   public final String getCity() {
      return this.city;
   }

   public final void setCity(String city) {
      this.city = city;
   }

   public final void setVolumeLevel(int level) {
      this.volumeLevel = level;
   }

   public final int getVolumeLevel() {
      return this.volumeLevel;
   }

   private void persistUsage() {
      try {
         this.settingsStore.open("appusage");
         this.settingsStore.put("UsageCount", Integer.toString(this.usageCount));
         // Tnc is stored as "true" or "false", which load() compares ignoring case.
         this.settingsStore.put("Tnc", (new Boolean(this.tncAccepted)).toString());
      } catch (Exception e) {
         ;
      }

   }

   public final int getSmartPlayMinTime() {
      // Any negative value, including the initial -1, is replaced by 5 on the first read.
      if(this.smartPlayMinTime < 0) {
         this.smartPlayMinTime = 5;
      }

      return this.smartPlayMinTime;
   }

   public final int getBitrate() {
      // Any negative value falls back to 64; ClipPlayerScreen's free-space estimate reads this
      // value.
      if(this.bitrate < 0) {
         this.bitrate = 64;
      }

      return this.bitrate;
   }

   public UsageTracker() {
   }

   public static long roundToLong(double value) {
      // Rounds half up: 2.5 gives 3, and -2.5 gives -2.
      return (long)Math.floor(value + 0.5D);
   }

   public static int randomPercent(int bound) {
      Random random = new Random();
      // Returns a value from 0 to 99, using a new Random on each call.
      return random.nextInt(100);
   }
}
