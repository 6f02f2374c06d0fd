/*
 * Holds one stream's display and routing data in public fields with no validation. The kind checks
 * compare kind with the text "1" to "4" and return false when kind is null, and isNetTransport
 * compares transport with "net".
 */
package unnamed;

/**
 * Plain data holder. transport defaults to "cdn" and category to "bt".
 */
public final class StreamInfo {
   public String title = "";
   public String url = "";
   public String imageName;
   public boolean active = false;
   public String id;
   public String kind;
   public String transport = "cdn";
   public String category = "bt";

   public final String toString() {
      // imageName and kind print as null when unset; id, active, transport and category are left
      // out.
      return new StringBuffer().append("{").append(this.title).append(", ").append(this.url).append(", ").append(this.imageName).append(", ").append(this.kind).append("}").toString();
   }

   public final boolean isKindOne() {
      if(this.kind != null) {
         return this.kind.equals("1");
      } else {
         return false;
      }
   }

   public final boolean isKindTwo() {
      if(this.kind != null) {
         return this.kind.equals("2");
      } else {
         return false;
      }
   }

   public final boolean isKindThree() {
      if(this.kind != null) {
         return this.kind.equals("3");
      } else {
         return false;
      }
   }

   public final boolean isKindFour() {
      if(this.kind != null) {
         return this.kind.equals("4");
      } else {
         return false;
      }
   }

   public final boolean isNetTransport() {
      // transport starts as "cdn", but if a caller sets it to null this throws
      // NullPointerException.
      return this.transport.equals("net");
   }
}
