package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The "action" of a promo or ad, parsed for AppController.handleAction. Its forms:
 * <ul>
 * <li>"tel:&lt;number&gt;" - type 0, call the number (address);</li>
 * <li>"sms:&lt;number&gt;" or "sms:&lt;number&gt;?body=&lt;text&gt;" - type 1, send the text
 * (message, "" without a body) to the number (address);</li>
 * <li>anything else, such as "http://host/page" - type 3, open it in the browser (address is the
 * whole action).</li>
 * </ul>
 * Types 2, 4 and 5, which the callers handle like 1 and 3, are not produced.
 */
public class ActionRequest {

    private int type;
    private String address;
    private String message = "";

    public ActionRequest(String action) {
        if (action.startsWith("tel:")) {
            type = 0;
            address = action.substring(4);
        } else if (action.startsWith("sms:")) {
            type = 1;
            address = action.substring(4);
            int body = address.indexOf("?body=");
            if (body != -1) {
                message = address.substring(body + 6);
                address = address.substring(0, body);
            }
        } else {
            type = 3;
            address = action;
        }
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Parses the server's "time" setting, "yyyy-MM-dd HH:mm:ss" in GMT, into milliseconds since
     * 1970. Malformed text throws.
     */
    public static long parseTime(String time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.set(Calendar.YEAR, Integer.parseInt(time.substring(0, 4)));
        calendar.set(Calendar.MONTH, Calendar.JANUARY + Integer.parseInt(time.substring(5, 7)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(time.substring(8, 10)));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(11, 13)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(14, 16)));
        calendar.set(Calendar.SECOND, Integer.parseInt(time.substring(17, 19)));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }
}
