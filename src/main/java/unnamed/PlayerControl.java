package unnamed;

/**
 * The player as its screen drives it, the "MinezoPlayerIntf" service.
 */
public interface PlayerControl
{
   /**
    * True while a clip is loading or playing.
    */
   boolean isAvailable();

   /**
    * The play info of the current clip: "clip", "mediatime" and "duroffset" (seconds, as text),
    * "media.len" (an Integer, seconds), or null before any clip.
    */
   MediaInfo getInfo();

   /**
    * Tells whether the screen's controls are hidden, so the video may use the whole screen.
    */
   void setControlsHidden(boolean hidden);

   /**
    * Lays the video out again on the screen.
    */
   void reset();

   /**
    * Stops playing at the user's request and drops the queue.
    */
   void stop();

   void volumeUp();

   void volumeDown();

   /**
    * True when the clip playing shows no video, so the screen draws its previews.
    */
   boolean isStreaming();

   /**
    * @param level 0 to 7
    */
   void setVolume(int level);
}
