package unnamed;

/**
 * The streaming engine as the application sees it, the "StreamAppIntf" service: opens and queues
 * clips, reports the loading progress and the bandwidth it measured.
 */
public interface ProgressListener
{
   /**
    * Takes the sink the library events go to (EventSender.session).
    */
   void setSession(EventSink session);

   /**
    * Plays the clip from the position in seconds once the clips before it are done; nothing is
    * queued after it.
    */
   void openClip(ClipInfo clip, int position);

   StreamProfiles getProfiles();

   /**
    * The measured bandwidth in kbit/s, 0 before any measure.
    */
   int getBandwidth();

   /**
    * A value of the current clip's play info, e.g. "video", the container played.
    */
   String getValue(String key);

   /**
    * How much of the segment being loaded has arrived, 0 to 100, or -1 when unknown.
    */
   int getPercent();

   /**
    * Puts the clip at that place in the queue, to play from the position in seconds.
    */
   void startClip(int index, ClipInfo clip, int position);

   /**
    * Drops the clip playing, without a report; the queue goes on.
    */
   void stopAll();

   /**
    * The play info of the clip loading or playing ("clip" holds its ClipInfo).
    */
   MediaInfo getCurrentInfo();

   /**
    * Takes the clip's entries out of the queue.
    */
   void removeClip(ClipInfo clip);
}
