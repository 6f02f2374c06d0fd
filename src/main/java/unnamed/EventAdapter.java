/*
 * Forwards library event codes to the given ClipEventSink under new numbers: 1, 2, 3 and 5 keep
 * theirs, while 8, 9, 10, 11 and 13 become 6 to 10, and any other code is dropped.
 */
package unnamed;

/**
 * listens to library events and maps them to clip event codes
 */
public final class EventAdapter implements EventSink
{
   private ClipEventSink sink;

   public EventAdapter(ClipEventSink sink)
   {
      this.sink = sink;
   }

   public final void notifyEvent(int eventId, Object info)
   {
      switch (eventId)
      {
         case 1:
            sink.handleEvent(info, 1);
            break;

         case 2:
            sink.handleEvent(info, 2);
            break;

         case 3:
            sink.handleEvent(info, 3);
            break;

         case 5:
            sink.handleEvent(info, 5);
            break;

         case 8:
            sink.handleEvent(info, 6);
            break;

         case 9:
            // clear the retry counter before reporting
            try
            {
               // When info is not a MediaInfo, this cast throws and the catch swallows it, so the
               // event is still reported as 7.
               MediaInfo mediaInfo = (MediaInfo)info;
               mediaInfo.remove("core.retrycnt");
            }
            catch (Exception e)
            {
               // ignore
            }

            sink.handleEvent(info, 7);
            break;

         case 10:
            sink.handleEvent(info, 8);
            break;

         case 11:
            sink.handleEvent(info, 9);
            break;

         // Code 12 has no case, so 13 maps to 10 and the sink's codes 6 to 10 stay contiguous.
         case 13:
            sink.handleEvent(info, 10);
            break;
      }
   }
}
