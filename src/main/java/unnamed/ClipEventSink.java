package unnamed;

/**
 * An event sink to provide callback to offline clip viewer events
 */
public interface ClipEventSink
{
   /**
    * Takes the payload first, then the mapped clip event code.
    */
   void handleEvent(Object info, int eventId);
}
