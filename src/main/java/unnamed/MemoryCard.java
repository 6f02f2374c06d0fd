package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * The memory card holding the offline library. Its root comes from FileSystemRegistry by
 * FileStorage.getMemoryCardPath's rule ("fileconn.dir.memorycard", else the first root starting
 * with "e:"), as "e:/" style text: no "file:///", ending in "/". Nothing is probed until
 * setEnabled(true).
 */
public final class MemoryCard
{
   private static MemoryCard instance = null;

   private boolean enabled;

   /** last root found, null when there is no card */
   private String root;

   private MemoryCard()
   {
   }

   public static MemoryCard getInstance()
   {
      if (instance == null)
         instance = new MemoryCard();
      return instance;
   }

   public final void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   /**
    * Probes the card again. A SecurityException (file access refused) reaches the caller.
    */
   public final boolean isAvailable()
   {
      return getRootPath(true) != null;
   }

   public final boolean isPresent()
   {
      return getRootPath(false) != null;
   }

   /**
    * @param refresh true probes the registry again, false returns the root last found
    * @return the card root, or null when there is none
    */
   public final String getRootPath(boolean refresh)
   {
      if (enabled && (refresh || root == null))
      {
         try
         {
            String path = FileStorage.getMemoryCardPath();
            // a card counts only while the registry lists its root (the property may name a missing one)
            root = null;
            for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();)
               if (path.equalsIgnoreCase((String)roots.nextElement()))
                  root = path;
         }
         catch (SecurityException ex)
         {
            throw ex;
         }
         catch (Exception ex)
         {
            root = null;
         }
      }
      return root;
   }
}
