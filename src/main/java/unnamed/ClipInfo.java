package unnamed;

import java.util.Hashtable;

/**
 * A feed entry that is not a channel, keyed as the server sends it (id, title, des, durs, thumb,
 * ...): a clip, or a promo when it carries an "action" (see ActionRequest). A promo's thumb is used
 * as given, so it is a full URL. Ad tiles that the screens put into a feed's list are built with
 * type 3; feed entries have type 0.
 */
public class ClipInfo extends Hashtable {

    private int type;

    public ClipInfo() {
    }

    public ClipInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isPromo() {
        return containsKey("action");
    }

    /**
     * 1 for a clip, 2 for a promo.
     */
    public int getKind() {
        return isPromo() ? 2 : 1;
    }

    /**
     * Ad tiles are passed over when paging through a feed or playing it through.
     */
    public boolean isSkipped() {
        return type == 3;
    }
}
