package unnamed;

import javax.microedition.io.file.FileSystemListener;

/**
 * Follows the offline saving for the screens. As OfflineClipManager's DownloadListener it counts
 * the segment being saved of the front clip (getSavingSegment: segments of splitsize 60, shown as
 * minutes, the one in progress included), sets the saving flag when a clip is ready (VideoListScreen
 * rebuilds on its next show) and sends the "saved" reports. As the FileSystemListener it lets the
 * next checkLicense probe the card again when a root comes or goes.
 */
public final class SaveManager implements FileSystemListener, DownloadListener
{
   private static SaveManager instance = null;

   private boolean saving;

   private long savingSegment;

   private SaveManager()
   {
   }

   public static SaveManager getInstance()
   {
      if (instance == null)
         instance = new SaveManager();
      return instance;
   }

   public final boolean isSaving()
   {
      return saving;
   }

   public final void setSaving(boolean saving)
   {
      this.saving = saving;
   }

   public final long getSavingSegment()
   {
      return savingSegment;
   }

   public final void resetSavingSegment()
   {
      savingSegment = 0;
   }

   public final void rootChanged(int state, String rootName)
   {
      AppController.getInstance().clearBusy();
   }

   public final void onSegmentDone(ClipInfo clip)
   {
      savingSegment++;
   }

   public final void onProgress(long percent, long currentSegment, long sizeInKBytes)
   {
      savingSegment = currentSegment;
   }

   public final void onClipReady(ClipInfo clip)
   {
      resetSavingSegment();
      saving = true;
      AppController.getInstance().getState().sendSaveEvent(14, (String)clip.get("id"), 6, null);
   }

   public final void onError(ClipInfo clip, Exception err)
   {
      AppController.getInstance().getState().sendSaveEvent(14, (String)clip.get("id"), 5, err);
   }
}
