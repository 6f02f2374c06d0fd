package unnamed;

import java.util.Vector;

/**
 * The encoding profiles of a clip ("profids", ids listed from the lowest to the highest bit rate)
 * and the choice of one for a bandwidth, by the bandwidth classes of the player's gauge: up to
 * 40 kbit/s the first, up to 64 the middle one, above that the last. The id chosen names the
 * container directory of the clip's segments on the server; a clip without ids uses the content
 * type's subtype ("3gpp" for "video/3gpp"). Help's Change Encoding (the setting "encoding", 0 to
 * 2) moves the choice that many profiles up, wrapping round.
 */
public final class StreamProfiles
{
   private Vector ids = new Vector();

   public final void setProfileIds(String profileIds)
   {
      ids = new Vector();
      if (profileIds != null && profileIds.length() > 0)
         StringUtils.split(profileIds, ",", ids);
   }

   public final String getContainer(int bandwidth, String contentType)
   {
      if (ids.isEmpty())
         return contentType.substring(contentType.indexOf('/') + 1);
      int index = ids.size() - 1;
      if (bandwidth <= 40)
         index = 0;
      else if (bandwidth <= 64)
         index = index / 2;
      String encoding = ((PersistStore)ServiceRegistry.getInstance().getService("PersistHashIntf")).get("encoding");
      if (encoding != null)
         index = (index + Integer.parseInt(encoding)) % ids.size();
      return ((String)ids.elementAt(index)).trim();
   }
}
