/*
 * Builds analytics events as slash-separated paths and hands them to the ping service from the
 * registry. sendEvent looks up the event name by index in eventNames and appends each parameter as
 * a key and encoded value. It then adds the appid, cpkey, build and os segments. sendSaveEvent
 * maps save action and error codes to names and sends them as event 7, smartstreaming, through the
 * queued path.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class EventTracker {
   /**
    * Indexed by eventType. An index outside these eleven entries throws
    * ArrayIndexOutOfBoundsException before anything is sent.
    */
   public static final String[] eventNames = new String[]{"feedback", "psok", "pswarn", "content_request", "stream", "pfail", "authfailed", "smartstreaming", "benchmark", "ad_impr", "app_ad_click"};

   public final void sendEvent(int eventType, Hashtable params, boolean immediate) {
      Enumeration keys = params.keys();
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(new StringBuffer().append("event/").append(eventNames[eventType]).toString());

      // Segment order follows Hashtable enumeration and is not fixed. Each pair adds /key/value,
      // and only the value goes through StringUtils.encode.
      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         String value = (String)params.get(key);
         if(value != null) {
            value = StringUtils.encode(value);
         }

         buffer.append(new StringBuffer().append("/").append(key).append("/").append(value).toString());
      }

      String path = buffer.toString();

      try {
         ServiceRegistry registry;
         Utils utils = (Utils)(registry = ServiceRegistry.getInstance()).getService("UtilsIntf.class.getName()");
         String baseUrl = utils.getBaseUrl();
         String appId;
         // Any failure in the store lookups below sets appid to "unknown" and leaves cpkey as the
         // text "null".
         String cpKey = "null";

         try {
            PersistStore store;
            appId = (store = (PersistStore)registry.getService("PersistHashIntf")).getValue("appid");
            cpKey = store.getValue("cpkey");
         } catch (Exception e) {
            appId = "unknown";
         }

         String buildVersion;
         try {
            buildVersion = AppController.getInstance().getMidlet().getAppProperty("Minezo-Build-Version");
         } catch (Exception e) {
            buildVersion = "unknown";
         }

         // Makes sure the fixed segments start after a slash; the finished path always ends in a
         // slash.
         if(!path.endsWith("/")) {
            path = new StringBuffer().append(path).append("/").toString();
         }

         path = new StringBuffer().append(path).append("appid/").append(appId).append("/").toString();
         path = new StringBuffer().append(path).append("cpkey/").append(cpKey).append("/").toString();
         path = new StringBuffer().append(path).append("build/").append(buildVersion).append("/").toString();
         path = new StringBuffer().append(path).append("os/j2me/").toString();
         PingClient pingClient;
         (pingClient = (PingClient)registry.getService("PingIntf")).prepare(baseUrl, path);
         // The region refusal in ClipPlayerScreen sends immediately, while save events take
         // sendQueued.
         if(immediate) {
            pingClient.sendNow();
         } else {
            pingClient.sendQueued();
         }
      } catch (Exception e) {
         // Service lookup and send failures are dropped, so callers never see an error.
         ;
      }
   }

   public final void sendSaveEvent(int action, String clipId, int errorCode, Exception error) {
      this.sendSaveEventWithFlag(action, clipId, errorCode, error, false);
   }

   public final void sendSaveEventWithFlag(int action, String clipId, int errorCode, Exception error, boolean immediate) {
      String actionName = "smart_action";
      // Unlisted actions are reported as smart_action, and unlisted error codes, including 0 and
      // 6, as no_error. Only code 5 carries the exception text.
      switch(action) {
      case 1:
         actionName = "play_clicked";
         break;
      case 4:
         actionName = "delete_saved";
         break;
      case 5:
         actionName = "delete_saving";
         break;
      case 8:
         actionName = "saving";
         break;
      case 14:
         actionName = "saved";
      }

      String errorName = "no_error";
      switch(errorCode) {
      case 1:
         errorName = "io_exception";
         break;
      case 2:
         errorName = "sdcard_exception";
         break;
      case 3:
         errorName = "file_security_exception";
         break;
      case 4:
         errorName = "not_enough_space_exception";
         break;
      case 5:
         errorName = "unknown_exception";
         if(error != null) {
            errorName = new StringBuffer().append(errorName).append("_").append(StringUtils.encode(error.toString())).toString();
         }
      }

      Hashtable params;
      (params = new Hashtable()).put("action", actionName);
      params.put("clipid", clipId);
      params.put("error", errorName);
      this.sendEvent(7, params, immediate);
   }
}
