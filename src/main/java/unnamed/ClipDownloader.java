package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Transfers DownloadManager's requests: ClipStartThread runs the transfer, reporting progress
 * after every block; at the end ClipCompleteThread hands the request back to the target as
 * complete. A cancelled request stops at the next block and reports nothing more.
 */
final class ClipDownloader
{
   private final DownloadManager target;

   /** the request being transferred, null when idle or cancelled */
   private MediaInfo active;

   ClipDownloader(DownloadManager target)
   {
      this.target = target;
   }

   final synchronized void start(MediaInfo request)
   {
      active = request;
      new ClipStartThread(this, request).start();
   }

   final synchronized void cancel(MediaInfo request)
   {
      if (active == request)
         active = null;
   }

   private synchronized boolean isActive(MediaInfo request)
   {
      return active == request;
   }

   /**
    * Answers 206 with the rest after "offset", 200 with the whole segment (written from the start
    * again), 416 when nothing is left after "offset" (the segment is complete). A transfer that
    * ends short of the announced length fails.
    */
   private void transfer(MediaInfo request)
   {
      HttpConnection http = null;
      InputStream in = null;
      FileConnection file = null;
      OutputStream out = null;
      try
      {
         long offset = Long.parseLong((String)request.get("offset"));
         http = (HttpConnection)Connector.open((String)request.get("FdloadIntf.path"));
         if (offset > 0)
            http.setRequestProperty("Range", "bytes=" + offset + "-");
         int code = http.getResponseCode();
         long length = 0;
         if (code == HttpConnection.HTTP_UNSUPPORTED_RANGE && offset > 0)
         {
            request.put("filelen", offset + "");
         }
         else if (code == HttpConnection.HTTP_OK || code == HttpConnection.HTTP_PARTIAL)
         {
            if (code == HttpConnection.HTTP_OK)
               offset = 0;
            length = http.getLength();
            request.put("offset", offset + "");
            request.put("filelen", (length < 0 ? -1 : offset + length) + "");

            file = (FileConnection)Connector.open((String)request.get("FdloadIntf.localfileurl"), Connector.READ_WRITE);
            if (!file.exists())
               file.create();
            out = file.openOutputStream(offset);
            in = http.openInputStream();

            byte[] buffer = new byte[4096];
            long end = offset + length;
            int read;
            while ((read = in.read(buffer)) != -1)
            {
               // checked and written under the lock, so nothing is written after cancel returns
               synchronized (this)
               {
                  if (active != request)
                     return;
                  out.write(buffer, 0, read);
               }
               offset += read;
               request.put("offset", offset + "");
               target.report(1, request, null);
            }
            out.flush();
            if (length >= 0 && offset < end)
               throw new IOException("Segment ended at " + offset + " of " + end);
         }
         else
         {
            throw new IOException("HTTP " + code + " " + request.get("FdloadIntf.path"));
         }
      }
      catch (Exception e)
      {
         if (isActive(request))
            target.report(7, request, e);
         return;
      }
      finally
      {
         close(in);
         close(http);
         close(out);
         close(file);
      }
      if (isActive(request))
         new ClipCompleteThread(this, request).start();
   }

   /**
    * Closes a stream or connection, ignoring null and errors.
    */
   private static void close(Object resource)
   {
      try
      {
         if (resource instanceof InputStream)
            ((InputStream)resource).close();
         else if (resource instanceof OutputStream)
            ((OutputStream)resource).close();
         else if (resource != null)
            ((Connection)resource).close();
      }
      catch (Exception e)
      {
      }
   }

   // Accessors for ClipStartThread and ClipCompleteThread.
   static void startClip(ClipDownloader downloader, MediaInfo request)
   {
      downloader.transfer(request);
   }

   /**
    * Frees the downloader from a finished request, so a late cancel has nothing to stop.
    */
   static void prepareClip(ClipDownloader downloader, MediaInfo request)
   {
      downloader.cancel(request);
   }

   static DownloadManager getTarget(ClipDownloader downloader)
   {
      return downloader.target;
   }
}
