package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * The streaming engine, registered as "StreamAppIntf" and "MinezoPlayerIntf". Queued clips play
 * one after another on one worker thread: the segments of a clip (1 to the number of its "durs")
 * are read from the server, or from the memory card for a saved clip, and played through MMAPI on
 * the player screen, the next segment loading while one plays. The library events go to the
 * session's EventSink: 1 clip opened, 2 stopped by the user, 3 clip played to its end, 5 access
 * refused, 8 play failed (the exception under "error"), 9 playing, 10 paused, 11 resumed, 13 the
 * queue is done.
 */
public final class StreamEngine implements ProgressListener, PlayerControl, PlayerEventListener,
      javax.microedition.media.PlayerListener, Runnable
{
   private EventSink sink;
   private StreamProfiles profiles = new StreamProfiles();
   private Vector queue = new Vector();
   /** set when no clip follows the queued ones */
   private boolean closed = false;
   private Thread worker;
   private PlayerCanvas canvas;

   /** play info of the clip loading or playing, or of the last one */
   private volatile MediaInfo info;
   private volatile boolean active = false;
   private volatile Player player;
   private volatile VideoControl video;
   private volatile VolumeControl volume;
   private volatile InputStream input;
   private volatile boolean stopping = false;
   private volatile boolean skipping = false;
   private boolean ended;
   private Exception failure;
   private boolean hidden = false;
   private volatile int percent = -1;
   /** measured in kbit/s */
   private volatile int bandwidth = 0;
   private int level = -1;

   public StreamEngine()
   {
   }

   public final void setSession(EventSink session)
   {
      if (session != null)
         sink = session;
   }

   public final void openClip(ClipInfo clip, int position)
   {
      queueClip(clip, position);
      endQueue();
   }

   public final StreamProfiles getProfiles()
   {
      return profiles;
   }

   public final int getBandwidth()
   {
      return bandwidth;
   }

   public final String getValue(String key)
   {
      MediaInfo current = info;
      return current == null ? null : (String)current.get(key);
   }

   public final int getPercent()
   {
      return percent;
   }

   public final void startClip(int index, ClipInfo clip, int position)
   {
      screen();
      MediaInfo item = newItem(clip, position);
      // a clip queued again after it failed keeps its retry count, cleared once it plays
      MediaInfo previous = info;
      if (previous != null && previous.get("clip") == clip && previous.get("core.retrycnt") != null)
         item.put("core.retrycnt", previous.get("core.retrycnt"));
      synchronized (this)
      {
         queue.insertElementAt(item, Math.min(index, queue.size()));
         notifyAll();
      }
   }

   public final void stopAll()
   {
      synchronized (this)
      {
         if (active)
            skipping = true;
         notifyAll();
      }
      closeInput();
   }

   public final MediaInfo getCurrentInfo()
   {
      return info;
   }

   public final synchronized void removeClip(ClipInfo clip)
   {
      for (int i = queue.size() - 1; i >= 0; i--)
      {
         ClipInfo queued = (ClipInfo)((MediaInfo)queue.elementAt(i)).get("clip");
         if (queued.get("id").equals(clip.get("id")))
            queue.removeElementAt(i);
      }
   }

   public final boolean isAvailable()
   {
      return active;
   }

   public final MediaInfo getInfo()
   {
      MediaInfo current = info;
      Player p = player;
      try
      {
         if (current != null && p != null)
            current.put("mediatime", "" + p.getMediaTime() / 1000000);
      }
      catch (Exception e)
      {
      }
      return current;
   }

   public final void setControlsHidden(boolean hidden)
   {
      this.hidden = hidden;
   }

   public final void reset()
   {
      VideoControl vc = video;
      if (vc == null || canvas == null)
         return;
      try
      {
         vc.setDisplayLocation(0, 0);
         vc.setDisplaySize(canvas.getScreenWidth(), hidden ? canvas.getScreenHeight() : canvas.getContentHeight());
      }
      catch (Exception e)
      {
      }
   }

   public final void stop()
   {
      synchronized (this)
      {
         queue.removeAllElements();
         closed = false;
         if (active)
            stopping = true;
         notifyAll();
      }
      closeInput();
   }

   public final void volumeUp()
   {
      setVolume(getLevel() + 1);
   }

   public final void volumeDown()
   {
      setVolume(getLevel() - 1);
   }

   public final boolean isStreaming()
   {
      return player != null && video == null;
   }

   public final void setVolume(int newLevel)
   {
      level = Math.max(0, Math.min(7, newLevel));
      UsageTracker.getInstance(AppController.getInstance()).setVolumeLevel(level);
      applyVolume();
   }

   public final void onPause()
   {
      try
      {
         player.stop();
      }
      catch (Exception e)
      {
      }
      report(10, info);
   }

   public final void onResume()
   {
      try
      {
         player.start();
      }
      catch (Exception e)
      {
      }
      report(11, info);
   }

   public final void onFitScreen()
   {
      try
      {
         video.setDisplayFullScreen(true);
      }
      catch (Exception e)
      {
      }
   }

   public final void onOrigSize()
   {
      try
      {
         video.setDisplayFullScreen(false);
      }
      catch (Exception e)
      {
      }
   }

   public final void onBack()
   {
      stop();
   }

   /**
    * End of media and errors of the segment playing wake the worker.
    */
   public final void playerUpdate(Player p, String event, Object data)
   {
      synchronized (this)
      {
         if (p != player)
            return;
         if (event.equals(END_OF_MEDIA))
            ended = true;
         else if (event.equals(ERROR))
         {
            failure = new MediaException("Player error: " + data);
            ended = true;
         }
         else
            return;
         notifyAll();
      }
   }

   /**
    * Adds the clip at the end of the queue (EventSender.startStream); a promo, which has nothing
    * to play, is passed over.
    */
   final void queueClip(ClipInfo clip, int position)
   {
      if (!clip.isPromo())
         startClip(Integer.MAX_VALUE, clip, position);
   }

   /**
    * No clip follows the queued ones: once they are played the queue reports 13.
    */
   final synchronized void endQueue()
   {
      closed = true;
      notifyAll();
   }

   /**
    * Forgets the queued clips; the clip playing goes on.
    */
   final synchronized void clearQueue()
   {
      queue.removeAllElements();
      closed = false;
   }

   /**
    * Drops the queue and the clip playing, without a report.
    */
   final void halt()
   {
      clearQueue();
      stopAll();
   }

   /**
    * The position in seconds reached in the clip, or its bookmark when it is not the current one.
    */
   final int positionOf(ClipInfo clip)
   {
      MediaInfo current = getInfo();
      if (current != null && ((ClipInfo)current.get("clip")).get("id").equals(clip.get("id")))
         return position(current);
      return AppController.getInstance().getHistory().getBookmark(clip);
   }

   /**
    * The worker: waits for clips and plays them in turn.
    */
   public final void run()
   {
      MediaInfo last = null;
      while (true)
      {
         MediaInfo item = null;
         synchronized (this)
         {
            while (queue.isEmpty() && !closed)
            {
               try
               {
                  wait();
               }
               catch (InterruptedException e)
               {
               }
            }
            if (queue.isEmpty())
               closed = false;
            else
            {
               item = (MediaInfo)queue.elementAt(0);
               queue.removeElementAt(0);
               info = item;
               active = true;
               stopping = false;
               skipping = false;
            }
         }
         if (item != null)
            last = play(item) ? item : null;
         else if (last != null)
         {
            canvas.hideLoading();
            report(13, last);
            last = null;
         }
      }
   }

   /**
    * Plays the item's clip from its start position; true when it played to its end or was
    * dropped for the next one, false when it was stopped or failed.
    */
   private boolean play(MediaInfo item)
   {
      ClipInfo clip = (ClipInfo)item.get("clip");
      Exception error = null;
      int reached = 0;
      Player p = null;
      try
      {
         Vector durs = new Vector();
         StringUtils.split((String)clip.get("durs"), ",", durs);
         int total = 0;
         for (int i = 0; i < durs.size(); i++)
            total += duration(durs, i + 1);
         int start = Integer.parseInt((String)item.get("start"));
         reached = start;
         // the segment holding the start position, and the seconds before it
         int segment = 1;
         int offset = 0;
         while (segment < durs.size() && offset + duration(durs, segment) <= start)
         {
            offset += duration(durs, segment);
            segment++;
         }
         StreamProfiles choice = new StreamProfiles();
         choice.setProfileIds((String)clip.get("profids"));
         item.put("video", choice.getContainer(bandwidth > 0 ? bandwidth : UsageTracker.getInstance(AppController.getInstance()).getBitrate(), "video/3gpp"));
         item.put("media.len", new Integer(total));
         item.put("netbw", "" + bandwidth);
         item.put("mediatime", "0");
         item.put("duroffset", "" + offset);
         percent = 0;
         canvas.show();
         canvas.showLoading();
         report(1, item);
         AppController.getInstance().getHistory().addBookmark(clip, start, 0);
         byte[] data = fetch(item, segment, true);
         boolean first = true;
         while (data != null && !stopping && !skipping)
         {
            p = open(data);
            if (first && start > offset)
               p.setMediaTime((start - offset) * 1000000L);
            synchronized (this)
            {
               player = p;
               ended = false;
               failure = null;
            }
            p.start();
            if (first)
            {
               canvas.hideLoading();
               canvas.onReady();
               canvas.replay();
               report(9, item);
               first = false;
            }
            data = segment < durs.size() ? fetch(item, segment + 1, false) : null;
            synchronized (this)
            {
               while (!ended && !stopping && !skipping)
                  wait();
               reached = position(getInfo());
               player = null;
               video = null;
               volume = null;
            }
            p.close();
            p = null;
            if (failure != null)
               throw failure;
            offset += duration(durs, segment);
            segment++;
            item.put("mediatime", "0");
            item.put("duroffset", "" + offset);
         }
      }
      catch (Exception e)
      {
         if (!stopping && !skipping)
            error = e;
      }
      if (p != null)
         p.close();
      synchronized (this)
      {
         player = null;
         video = null;
         volume = null;
         active = false;
         // after a failure only a retry of the clip may follow; access refused ends the stream
         if (error != null)
         {
            queue.removeAllElements();
            closed = closed && !(error instanceof SecurityException);
         }
      }
      if (error != null)
      {
         // the error dialog reads the message
         if (error.getMessage() == null)
            error = error instanceof SecurityException ? (Exception)new SecurityException(error.toString()) : new IOException(error.toString());
         item.put("error", error);
         canvas.hideLoading();
         report(error instanceof SecurityException ? 5 : 8, item);
         return false;
      }
      if (stopping)
      {
         AppController.getInstance().getHistory().addBookmark(clip, reached, 0);
         canvas.hideLoading();
         report(2, item);
         return false;
      }
      if (!skipping)
      {
         AppController.getInstance().getHistory().addBookmark(clip, 0, 0);
         report(3, item);
      }
      return true;
   }

   /**
    * Reads segment n of the item's clip: from the memory card for a saved clip
    * (file:///<card>lib/<id>/<n><ext>), otherwise from the server
    * (<server><id>/<container>/<n><ext>). The first segment of a clip sets the loading percent;
    * streamed segments give the bandwidth.
    */
   private byte[] fetch(MediaInfo item, int n, boolean first) throws Exception
   {
      ClipInfo clip = (ClipInfo)item.get("clip");
      String ext = clip.containsKey("ext") ? "." + clip.get("ext") : ".3gp";
      boolean offline = "yes".equals(clip.get("offline"));
      String url;
      if (offline)
         url = "file:///" + MemoryCard.getInstance().getRootPath(true) + "lib/" + clip.get("id") + "/" + n + ext;
      else
      {
         String server = EventSender.getInstance().getServer(1, (String)clip.get("cdnkey"));
         if (server == null)
            server = ((PersistStore)ServiceRegistry.getInstance().getService("PersistHashIntf")).getString("server");
         url = server + clip.get("id") + "/" + item.get("video") + "/" + n + ext;
      }
      InputConnection connection = (InputConnection)Connector.open(url, Connector.READ);
      try
      {
         long length = -1;
         if (connection instanceof HttpConnection && ((HttpConnection)connection).getResponseCode() != HttpConnection.HTTP_OK)
            throw new IOException("HTTP " + ((HttpConnection)connection).getResponseCode() + " " + url);
         if (connection instanceof ContentConnection)
            length = ((ContentConnection)connection).getLength();
         else if (connection instanceof FileConnection)
         {
            if (!((FileConnection)connection).exists())
               throw new RetryException("MinezoFileNotFoundException");
            length = ((FileConnection)connection).fileSize();
         }
         long began = System.currentTimeMillis();
         input = connection.openInputStream();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         int read;
         while (!stopping && !skipping && (read = input.read(buffer)) != -1)
         {
            out.write(buffer, 0, read);
            if (first && length > 0)
               percent = (int)(out.size() * 100L / length);
         }
         long took = System.currentTimeMillis() - began;
         if (!offline && took > 0)
         {
            bandwidth = (int)(out.size() * 8L / took);
            item.put("netbw", "" + bandwidth);
         }
         if (first)
            percent = 100;
         return out.toByteArray();
      }
      finally
      {
         closeInput();
         connection.close();
      }
   }

   /**
    * A realized and prefetched player for the segment, shown on the player screen.
    */
   private Player open(byte[] data) throws Exception
   {
      Player p = Manager.createPlayer(new ByteArrayInputStream(data), "video/3gpp");
      if (p == null)
         throw new MediaException("No player for video/3gpp");
      p.addPlayerListener(this);
      p.realize();
      VideoControl vc = (VideoControl)p.getControl("VideoControl");
      if (vc != null)
         vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
      video = vc;
      volume = (VolumeControl)p.getControl("VolumeControl");
      p.prefetch();
      reset();
      applyVolume();
      if (vc != null)
         vc.setVisible(true);
      return p;
   }

   private int getLevel()
   {
      if (level < 0)
         level = UsageTracker.getInstance(AppController.getInstance()).getVolumeLevel();
      return level;
   }

   private void applyVolume()
   {
      VolumeControl vc = volume;
      if (vc != null)
         vc.setLevel(getLevel() * 100 / 7);
   }

   /**
    * The player screen, made and registered on the first clip.
    */
   private synchronized PlayerCanvas screen()
   {
      if (canvas == null)
      {
         canvas = new PlayerCanvas();
         canvas.register();
         canvas.addListener(this);
      }
      if (worker == null)
      {
         worker = new Thread(this);
         worker.start();
      }
      return canvas;
   }

   private void closeInput()
   {
      try
      {
         input.close();
      }
      catch (Exception e)
      {
      }
   }

   private void report(int event, Object data)
   {
      try
      {
         sink.notifyEvent(event, data);
      }
      catch (Exception e)
      {
      }
   }

   private static MediaInfo newItem(ClipInfo clip, int position)
   {
      MediaInfo item = new MediaInfo();
      item.put("clip", clip);
      item.put("start", "" + position);
      item.put("clipsessid", "" + System.currentTimeMillis());
      return item;
   }

   /** Seconds of segment n (1-based) of the "durs" list. */
   private static int duration(Vector durs, int n)
   {
      return Integer.parseInt(((String)durs.elementAt(n - 1)).trim());
   }

   private static int position(MediaInfo current)
   {
      return Integer.parseInt((String)current.get("duroffset")) + Integer.parseInt((String)current.get("mediatime"));
   }
}
