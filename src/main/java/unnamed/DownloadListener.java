/*
 * Download callbacks: segment done, progress as percent, segment and kilobytes, clip ready, and
 * error with its exception.
 */
package unnamed;

public interface DownloadListener
{
   void onSegmentDone(ClipInfo clip);
   void onProgress(long percent, long currentSegment, long sizeInKBytes);
   void onClipReady(ClipInfo clip);
   void onError(ClipInfo clip, Exception err);
}
