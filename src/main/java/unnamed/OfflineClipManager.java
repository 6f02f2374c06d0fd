package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * manages download and storage of offline clip
 * persists offline clip entries
 */
public final class OfflineClipManager implements EventHandler
{
   /**
    * Source of truth for persistence: saveClips writes every entry held here, ready or
    * downloading. Hashtable rejects null keys, so every stored clip has an id.
    */
   private Hashtable clipsById = new Hashtable();
   private Vector downloadingClips = new Vector();
   private Vector readyClips = new Vector();
   /**
    * Holds STATE_IDLE or STATE_DLOADING; resumeDownloads also treats 2 as idle.
    */
   private int state = 0;

   private static final int STATE_IDLE = 0;
   private static final int STATE_DLOADING = 1;

   /** holds the current clip downloading request information, when idle it is null */
   private MediaInfo currentRequest = null;

   /** listener for download events */
   private DownloadListener listener = null;

   /** instance */
   private static OfflineClipManager instance = null;

   // last segment length recorded
   private long lastSegmentLength;

   // current segment relative offset base
   private long segmentOffsetBase;

   // last reported absolute offset
   private long lastOffset;

   // max percentage reported so far
   private long maxPercent;

   // true while the offset base still has to be computed from the segment files
   private boolean firstSegment = true;

   private OfflineClipManager()
   {
   }

   public static OfflineClipManager getInstance()
   {
      // Lazy creation without synchronization.
      if(instance == null)
         instance = new OfflineClipManager();
      return instance;
   }

   /**
    * clips and config in memcard are placed in
    * /<apppath>/lib/
    */
   public static void initLibrary()
   {
      // Creates the same lib/ directory that getClipDir and saveClips use, without checking that a
      // card is present.
      MemoryCard memCard = MemoryCard.getInstance();
      String memFileSystemPath = "file:///" + memCard.getRootPath(true);
      String LibraryPath = memFileSystemPath + "lib/";

      // make lib dir
      FileStorage FStore = new FileStorage();
      FStore.makeDirs(LibraryPath);
   }

   /**
    * gets clips that are ready for offline  viewing
    * @return Vector<ClipInfo>
    */
   public final Vector getReadyVideos()
   {
      return readyClips;
   }

   /**
    * gets the clips that are pending download or are downloading
    * @return Vector<ClipInfo>
    */
   public final Vector getSavingVideos()
   {
      return downloadingClips;
   }

   /**
    * start offline mode for this clip
    * @param clipData
    * @param subId
    */
   public final void startOffline(ClipInfo clipData, int subId)
   {
      // get a clean clip info if necessary
      if(!"ready".equals(clipData.get("stat")))
      {
         // A clip that is not ready is rebuilt so its durs cover only the segments already
         // finished on the card.
         clipData = buildClipEntry(clipData);
      }

      ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
      ProgressListener progressListener =
         (ProgressListener)serviceRegistry.getService("StreamAppIntf");

      progressListener.setSession(EventSender.getInstance().session);
      // For a rebuilt clip this flag goes on the new copy, not on the queued entry.
      clipData.put("offline", "yes");
      progressListener.openClip(clipData, subId);
   }

   /**
    * Reset stream app properties
    */
   public static void resetStreamApp()
   {
      EventSender.getInstance();
      EventSender.resetProperties();
   }

   /**
    * load clips from memory card
    * @throws IOException
    */
   public final void loadClips() throws IOException
   {
      // cleanup in case we have previous clips there
      downloadingClips.removeAllElements();
      readyClips.removeAllElements();

      // getClipDir throws unchecked when no card is present, before any file is opened.
      String memoryCardPath = "file:///" + getClipDir();
      FileStorage FStore = new FileStorage();
      try
      {
         // clips1.db
         FStore.open(memoryCardPath + "clips1.db", true);
         // If clips1.db is missing or fails to parse, clips2.db is read instead; an error there
         // propagates to the caller.
         loadFromStream(FStore.getInputStream());
      }
      catch (Exception e)
      {
         // try backup
         FStore.close();

         // clips2.db
         FStore.open(memoryCardPath + "clips2.db", true);
         loadFromStream(FStore.getInputStream());
      }
      finally
      {
         FStore.close();
      }
   }

   /**
    * Add new clip to the offline queue
    * @param clip - new clip to add
    * @return 0 on success
    *         1 if the clip is already in queue
    *         2 if the clip is already ready
    *         5 if insufficient space
    *         -1 if systematic error
    */
   public final int queueClip(ClipInfo clip, int minutes)
   {
      // Returns -1 (null clip or bad durs), 1 (already queued), 2 (already ready), 5 (no space) or
      // 0 (queued and saved).
      if(clip == null)
         return -1;

      String clipId = (String)clip.get("id");

      // A known id is never queued twice; the ready list decides between 2 and 1.
      if(clipId != null && clipsById.containsKey(clipId))
      {
         // clip already in queue, check if it is ready
         ClipInfo existingClip =(ClipInfo) clipsById.get(clipId);
         if(readyClips != null && readyClips.contains(existingClip))
            return 2;

         return 1;
      }

      // check if there is enough space to save the clip
      Utils utils = (Utils)ServiceRegistry.getInstance().getService("UtilsIntf.class.getName()");
      BandwidthChecker bandwidthChecker = utils.getStorageChecker();

      long numSegments = 0;
      try
      {
         String durs = "" + clip.get("durs");
         int dursLen;
         if(durs != null &&
            (dursLen = durs.length()) > 0)
         {
            // Segment estimate from the durs text length: 1 under 3 characters, else len/3 +
            // len%3; e.g. 10 characters gives 3 + 1 = 4.
            numSegments = dursLen < 3 ? 1 : dursLen / 3 + dursLen % 3;
         }
      }
      catch(Exception e)
      {
         return -1;
      }

      // The space check uses the current bitrate; when it fails, nothing is queued or saved.
      if(!bandwidthChecker.hasSpace(numSegments, UsageTracker.getInstance(AppController.getInstance()).getBitrate(), 60))
      {
         return 5;
      }

      // An offset of 0 makes nextSegmentRequest begin at segment 1 (0 / splitsize + 1).
      clip.put("offline.start", "0");
      clip.put("stat", "dloading");

      // otherwise just add it to the queue
      downloadingClips.addElement(clip);
      clipsById.put(clipId, clip);
      // Saved immediately so the queue survives a restart.
      saveClips();

      return 0;
   }

   public final void deleteClip(ClipInfo clip)
   {
      try
      {
         // delete clip and segment files
         String memoryCardPath = "file:///" + getClipDir();
         String clipDirPath = memoryCardPath + clip.get("id") + "/";
         FileStorage FStore = new FileStorage();
         // Deletion errors are ignored; the entry is still removed from the lists and from the db
         // files.
         FStore.deleteRecursive(clipDirPath);
      }
      catch (Exception e)
      {
         // ignore
      }

      // Each entry lives in one list or the other, so a single removal is enough.
      if (downloadingClips.contains(clip))
      {
         downloadingClips.removeElement(clip);
      }
      else
      {
         readyClips.removeElement(clip);
      }

      clipsById.remove(clip.get("id"));
      saveClips();
   }

   public final void restoreClip(ClipInfo clip)
   {
      // clip to move should always exist in dloading clips
      for(int i=0; i<downloadingClips.size(); i++)
      {
         ClipInfo curClip = (ClipInfo)downloadingClips.elementAt(i);
         String curClipId = (String)clip.get("id");
         String curId = (String)curClip.get("id");

         // Ids compare case-insensitively. Progress counters are reset because the offset base
         // belonged to the old front clip. The caller's object replaces the matched entry; an
         // unknown id changes nothing.
         if(curClipId.equalsIgnoreCase(curId))
         {
            resetProgress();
            downloadingClips.removeElementAt(i);
            downloadingClips.insertElementAt(clip, 0);
            saveClips();
            break;
         }
      }
   }

   /**
    * Start offline mode, start downloading
    */
   public final void resumeDownloads()
   {
      // Acts only when idle (0 or 2); during STATE_DLOADING a call does nothing.
      switch (state)
      {
         case STATE_IDLE:
         case 2:
            MediaInfo segmentData = nextSegmentRequest();
            if(segmentData == null)
               break;

            ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
            DownloadManager dmBase = (DownloadManager)serviceRegistry.getService(DownloadManager.SERVICE_KEY);
            DownloadManager dM = (DownloadManager)dmBase.getActive();

            // set this object as the base handler for fdload events
            dM.setHandler(this);


            // cleanup old request from download manager
            if(currentRequest != null)
            {
               // A request still held here, such as one that just completed or failed, is
               // cancelled before the next one is issued.
               dM.cancel(currentRequest);
               currentRequest = null;
            }

            // place the current request segment on dload1.db and dload2.db
            FileStorage FStore = new FileStorage();
            String clipdir = (String)segmentData.get("clipdir");
            // Both dload files get the segment number before the transfer starts, so a restart
            // resumes this segment; two copies let one survive an interrupted write.
            FStore.createFile(clipdir + "dload1.db");
            FStore.appendText(clipdir + "dload1.db", (String)segmentData.get("currseg"));

            FStore.createFile(clipdir + "dload2.db");
            FStore.appendText(clipdir + "dload2.db", (String)segmentData.get("currseg"));

            // An offset of "0" starts a fresh file; any other value resumes the partial segment
            // file.
            currentRequest = segmentData;

            // start current request download
            if ("0".equals((String)currentRequest.get("offset")))
               dM.start(currentRequest);
            else
               dM.resume(currentRequest);

            state = STATE_DLOADING;
            break;
      }
   }

   public final void pauseDownloads()
   {
      abortCurrent();
   }

   private void abortCurrent()
   {
      // The request is marked invalid before cancelling so that onEvent drops any event still
      // arriving for it. The state becomes idle even if cancelling throws.
      try {
         if(currentRequest != null)
         {
            ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
            DownloadManager dmBase = (DownloadManager)serviceRegistry.getService(DownloadManager.SERVICE_KEY);
            DownloadManager dM = (DownloadManager)dmBase.getActive();

            // flag the request invalid, then cancel the download
            markInvalid(currentRequest);
            dM.cancel(currentRequest);
            currentRequest = null;
         }
      }
      catch (Exception e)
      {
      }
      state = STATE_IDLE;
   }

   public final void setListener(DownloadListener aListener)
   {
      listener = aListener;
   }

   /**
    * Create clip entry to be used in the queue
    * @param clipData
    * @return containing only needed fields and info
    */
   private ClipInfo buildClipEntry(ClipInfo clipData)
   {
      // clean up clip data
      String fieldnames = "id clipid url title stat profids durs padvisory geoallow geoblock georestrictionenabled cdnkey bpkg";
      // Only the fields listed above are copied; runtime keys such as progress values are left
      // out.
      ClipInfo clipEntry = new ClipInfo();
      Enumeration keys = clipData.keys();
      while (keys.hasMoreElements())
      {
         String key = (String)keys.nextElement();

         // check if field is a persisted field
         if(fieldnames.indexOf(key) != -1)
         {
            Object value = clipData.get(key);
            clipEntry.put(key, value);

            continue;
         }
      }

      // get remaining durs based on how many segments have been downloaded
      int numSegmentsDownloaded = -1;
      // The last segment reached is the larger number from the two dload files, or -1 when neither
      // parses.
      FileStorage fstore = new FileStorage();
      String clipDir = "file:///" + getClipDir() + clipData.get("id") + "/";
      try
      {
         // dload1.db
         String dload1Txt = fstore.readText(clipDir + "dload1.db");
         dload1Txt = dload1Txt.trim();
         numSegmentsDownloaded = Integer.parseInt(dload1Txt);
      }
      catch (Exception e)
      {
      }
      try
      {
         // dload2.db
         String dload2Txt = fstore.readText(clipDir + "dload2.db");
         dload2Txt = dload2Txt.trim();
         int dload2Segment = Integer.parseInt(dload2Txt);
         if(dload2Segment > numSegmentsDownloaded)
            numSegmentsDownloaded = dload2Segment;
      }
      catch (Exception e)
      {
      }

      // - 1 for the current downloaded segments
      int finishedSegments = numSegmentsDownloaded - 1;
      // get size of segment
      String originalDurs = (String)clipData.get("durs");
      Vector durs = new Vector();
      StringUtils.split(originalDurs, ",", durs);
      // durs here is the expanded comma list; its first entry is the full segment length.
      int sizeOfSegment = Integer.parseInt((String)durs.firstElement());

      // Example: dload value 4 and durs "60,60,60,45" give "180;60", which encodeDurs turns into
      // "60,60,60".
      String modDurs = (finishedSegments * sizeOfSegment) + ";" + sizeOfSegment;
      clipEntry.put("durs", encodeDurs(modDurs));

      return clipEntry;
   }

   /**
    * Expands "total;segmentLength" into a comma list. A remainder over 5 becomes its own last
    * segment; one of 5 or less is added to the previous segment. "200;60" gives "60,60,60,20",
    * "185;60" gives "60,60,65" and "63;60" gives "63". Input without ";" is returned as is, and a
    * segment length of 0 throws ArithmeticException.
    */
   private static String encodeDurs(String inputDurs)
   {
      Vector durs = new Vector();
      StringUtils.split(inputDurs, ";", durs);
      if(durs.size() <= 1)
         return inputDurs;

      int totalClipLength =  Integer.parseInt((String)durs.elementAt(0));
      int sizeOfSegment =  Integer.parseInt((String)durs.elementAt(1));
      int segmentCount = totalClipLength / sizeOfSegment;
      int remainderSegmentLength = totalClipLength % sizeOfSegment;

      if(segmentCount > 0)
      {
         if(remainderSegmentLength > 5)
         {
            segmentCount++;
         }
      }
      // encode modified durs with special processing for last two segments
      if(segmentCount == 0)
      {
         return "" + remainderSegmentLength;
      }
      else if(segmentCount == 1)
      {
         return "" + (sizeOfSegment + remainderSegmentLength);
      }
      else
      {
         StringBuffer encodedDurs = new StringBuffer();
         encodedDurs.append(sizeOfSegment + "");

         for(int i=1; i<segmentCount; i++)
         {
            if(i == segmentCount - 1)
            {
               if(remainderSegmentLength <= 5)
               {
                  encodedDurs.append("," + (sizeOfSegment + remainderSegmentLength) + "");
               }
               else
               {
                  encodedDurs.append("," + remainderSegmentLength + "");
               }
            }
            else
            {
               encodedDurs.append("," + sizeOfSegment + "");
            }
         }

         return encodedDurs.toString();
      }
   }

   /**
    * The inverse of encodeDurs, used for storage: "60,60,65" becomes "185;60", the sum followed by
    * the first entry. A single entry is returned unchanged.
    */
   private static String sumDurs(String durs)
   {
      Vector segmentLengths = new Vector();
      StringUtils.split(durs, ",", segmentLengths);
      int arraySize = segmentLengths.size();
      if(arraySize <= 1)
         return durs;

      String lastSegmentLength = ";" + segmentLengths.elementAt(0);
      int totalLength = 0;
      for(int i=0; i<segmentLengths.size(); i++)
      {
         totalLength += Integer.parseInt((String)segmentLengths.elementAt(i));
      }

      return totalLength + lastSegmentLength;
   }

   /**
    * Only node type 4 elements named "add" become clips. A failing entry is skipped and the rest
    * still load.
    */
   private void loadFromStream(InputStream configXmlStream) throws IOException
   {
      XmlParser parser = new XmlParser();
      InputStreamReader isReader = new InputStreamReader(configXmlStream);
      XmlReader reader = new XmlReader(isReader);
      parser.setInput(reader);

      DocumentFragment clipXmlDoc = parser.getDocument();

      int totalElems = clipXmlDoc.getChildCount();
      for(int i=0; i<totalElems; i++)
      {
         // skip all but node type 4 entries
         int nType = clipXmlDoc.getNodeType(i);
         if(nType != 4)
            continue;

         XmlElement element = clipXmlDoc.getElement(i);

         try
         {
            if(!element.getNodeName().equals("add"))
               continue;

            int numAttributes = element.attributeCount();
            ClipInfo clipValues = new ClipInfo();

            for(int c=0; c<numAttributes; c++)
            {
               Attribute attrib = element.attributeAt(c);
               String name = attrib.getName();
               String value = attrib.getValue();

               if("title".equals(name))
               {
                  value = StringUtils.unescape(value);
               }
               else if("durs".equals(name))
               {
                  // Stored durs are in compact form; memory holds the expanded comma list.
                  value = encodeDurs(value);
               }

               if("bpkg".equals(name))
               {
                  Vector bpkg = new Vector();
                  // bpkg is held as a String[]; saveClips joins it back with "|".
                  StringUtils.split(value, "|", bpkg);
                  String[] bpkgArray = new String[bpkg.size()];
                  bpkg.copyInto(bpkgArray);

                  clipValues.put(name, bpkgArray);
               }
               else
               {
                  clipValues.put(name, value);
               }
            }

            // A missing id makes Hashtable.put throw, so that entry is skipped by the catch below.
            clipsById.put(clipValues.get("id"), clipValues);

            if("ready".equals(clipValues.get("stat")))
            {
               // Ready clips are inserted at the front, which reverses their file order;
               // downloading clips keep the file order.
               readyClips.insertElementAt(clipValues, 0);
            }
            else
            {
               downloadingClips.addElement(clipValues);
            }
         }
         catch (Exception e)
         {
            // ignore
         }
      }
   }

   /**
    * Writes all of clipsById to both db files, in Hashtable enumeration order rather than queue
    * order.
    */
   private void saveClips()
   {
      // create xml
      StringBuffer clips_db = new StringBuffer();
      clips_db.append("<db>");

      Enumeration clips = clipsById.elements();
      while(clips.hasMoreElements())
      {
         ClipInfo clip = (ClipInfo)clips.nextElement();

         clips_db.append("<add ");

         // clean up clip data
         String fieldnames = "id clipid url title stat profids durs padvisory geoallow geoblock georestrictionenabled cdnkey bpkg";
         Enumeration keys = clip.keys();
         while (keys.hasMoreElements())
         {
            String key = (String)keys.nextElement();

            // check if field is a persisted field
            if(fieldnames.indexOf(key) != -1)
            {
               Object rawValue = clip.get(key);
               String value;
               if(rawValue instanceof String[])
               {
                  // bpkg is held as an array after loading, store it "|" separated
                  String[] parts = (String[])rawValue;
                  StringBuffer joined = new StringBuffer();
                  for(int p=0; p<parts.length; p++)
                  {
                     if(p > 0)
                        joined.append("|");
                     joined.append(parts[p]);
                  }
                  value = joined.toString();
               }
               else
               {
                  value = (String)rawValue;
               }
               // durs is compacted to "total;length" form, and loadFromStream expands it again.
               if("durs".equals(key))
               {
                  value = sumDurs(value);
               }

               // Values are escaped so they fit inside the double-quoted attributes.
               value = XmlEscaper.escape(value, 0);
               clips_db.append(key + "=\"" + value + "\" ");
               continue;
            }
         }

         clips_db.append("/>\n");
      }

      clips_db.append("</db>");

      MemoryCard memCard = MemoryCard.getInstance();
      String memFileSystemPath = "file:///" + memCard.getRootPath(true);
      String LibraryPath = memFileSystemPath + "lib/";

      // save clips.db to card
      // save in two files, to avoid possible crash during save
      FileStorage FStore = new FileStorage();
      // Each file is rewritten completely in turn, so if writing stops partway the other file
      // still holds a full copy for loadClips.
      FStore.createFile(LibraryPath + "clips1.db");
      FStore.appendText(LibraryPath + "clips1.db", clips_db.toString());

      FStore.createFile(LibraryPath + "clips2.db");
      FStore.appendText(LibraryPath + "clips2.db", clips_db.toString());
   }

   /**
    * clips and config in memcard are placed in
    * /<apppath>/lib/
    * @return String
    */
   private static String getClipDir()
   {
      try
      {
         MemoryCard memCard = MemoryCard.getInstance();

         if (!memCard.isPresent())
            throw new Exception("No memcard found");

         String memFileSystemPath = memCard.getRootPath(true);
         String LibraryPath = memFileSystemPath + "lib/";

         return LibraryPath;
      }
      catch (Throwable t)
      {
         throw rethrow(t);
      }
   }

   /**
    * Builds the request for the front clip of downloadingClips, or returns null when the queue is
    * empty.
    */
   private MediaInfo nextSegmentRequest()
   {
      // get the next segment for download
      if(downloadingClips.isEmpty())
         return null;

      // get info for this clip
      ClipInfo clipInfo = (ClipInfo)downloadingClips.firstElement();

      MediaInfo request = null;

      String clipDir = "file:///" + getClipDir() + clipInfo.get("id") + "/";
      FileStorage fstore = new FileStorage();
      fstore.makeDirs(clipDir);

      String fileExt = ".3gp";
      try
      {
         if (clipInfo.containsKey("ext"))
            fileExt = "." + clipInfo.get("ext");
      }
      catch (Exception e)
      {
      }

      // get the last segment number downloaded
      int currentSegmentNumber = -1;
      long offset = 0;
      try
      {
         // dload1.db
         String dload1Txt = fstore.readText(clipDir + "dload1.db");
         dload1Txt = dload1Txt.trim();
         currentSegmentNumber = Integer.parseInt(dload1Txt);
      }
      catch (Exception e)
      {
      }
      try
      {
         // dload2.db
         String dload2Txt = fstore.readText(clipDir + "dload2.db");
         dload2Txt = dload2Txt.trim();
         int dload2Segment = Integer.parseInt(dload2Txt);
         if(dload2Segment > currentSegmentNumber)
            currentSegmentNumber = dload2Segment;
      }
      catch (Exception e)
      {
      }
      try
      {
         // get offset
         offset = FileStorage.getFileSize(clipDir + currentSegmentNumber + fileExt);
         if(-1 == offset)
            offset = 0;
      }
      catch (Exception e)
      {
      }

      int previousSegmentNumber = currentSegmentNumber - 1;
      try
      {
         // After a reset, the base is estimated as (n-1) times the previous file's size; e.g.
         // resuming segment 4 with 3.3gp at 500000 bytes gives 1500000. Later segments take
         // lastOffset from progress events.
         if(previousSegmentNumber > 0)
         {
            if(firstSegment)
            {
               lastSegmentLength = FileStorage.getFileSize(clipDir + previousSegmentNumber + fileExt);
               segmentOffsetBase = previousSegmentNumber * lastSegmentLength;
            }
            else
            {
               segmentOffsetBase = lastOffset;
            }
         }
         firstSegment = false;
      }
      catch (Exception e)
      {
      }

      // With no dload files, the first segment is offline.start / splitsize + 1, with splitsize
      // defaulting to 60; e.g. 130 and 60 give 3. Segments count from 1.
      if(-1 == currentSegmentNumber)
      {
         int offlineStart = 0;
         try
         {
            offlineStart = Integer.parseInt((String)clipInfo.get("offline.start"));
         }
         catch (Exception e)
         {
         }

         int splitSize = 60;
         try
         {
            splitSize = Integer.parseInt( (String)clipInfo.get("splitsize") );
         }
         catch (Exception e)
         {
         }

         currentSegmentNumber = offlineStart / splitSize + 1;
         offset = 0;
         segmentOffsetBase = 0;

         // reset large segment vars
         maxPercent = 0;
      }

      // valid segment, make segment path and input file url
      // <server><clipid>/<container>/<number><ext>
      PersistStore persist = (PersistStore)ServiceRegistry.getInstance().getService("PersistHashIntf");
      // server from the cdn key, falling back to the persisted server
      EventSender evtSender = EventSender.getInstance();
      String serverName = evtSender.getServer(1, (String)clipInfo.get("cdnkey"));
      // The persisted server is used when the cdn key yields none.
      if (serverName == null)
         serverName = persist.getString("server");
      String path = serverName;

      ProgressListener progListener = (ProgressListener)ServiceRegistry.getInstance().getService("StreamAppIntf");
      progListener.getProfiles().setProfileIds( (String)clipInfo.get("profids") );

      // get container profile based on the offline bandwidth
      int bandwidth = 68;
      try
      {
         // 68 stays when offlinebw is missing or not a number.
         bandwidth = Integer.parseInt(persist.getString("offlinebw"));
      }
      catch (Exception e)
      {
      }

      String container = progListener.getProfiles().getContainer(bandwidth, "video/3gpp");

      String durs = (String)clipInfo.get("durs");
      // count the number of segments
      Vector segs = new Vector();
      StringUtils.split(durs, ",", segs);

      String fileUrl = path + clipInfo.get("id") + "/" + container + "/" + currentSegmentNumber + (fileExt);
      String localFileUrl = clipDir + currentSegmentNumber + (fileExt);

      // make fdload request
      request = new MediaInfo();
      request.put("encrypt", "true");
      request.put("FdloadIntf.path", fileUrl);
      request.put("FdloadIntf.localfileurl", localFileUrl);
      request.put("offset", offset + "");
      request.put("clip", clipInfo);
      request.put("sin", currentSegmentNumber + "");
      // totalsegs is the number of comma entries in the expanded durs.
      request.put("totalsegs", segs.size() + "");

      // metadata for the continuation/save of offline clip
      request.put("currseg", currentSegmentNumber + "");
      request.put("clipdir", clipDir);
      return request;
   }

   private static void markInvalid(MediaInfo request)
   {
      request.put("invalid", "true");
   }


   /**
    * Events for requests marked invalid (aborted or failed) are dropped before any handling.
    */
   public final void onEvent(int eventId, MediaInfo userData, Object eventData)
   {
      // ignore any invalid events
      if("true".equals(userData.get("invalid")))
         return;

      ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
      DownloadManager dmBase = (DownloadManager)serviceRegistry.getService(DownloadManager.SERVICE_KEY);
      DownloadManager dM = (DownloadManager)dmBase.getActive();

      switch (eventId)
      {
      case 1:
         // ---------------------------------
         // segment download progress event
         // ---------------------------------
         try
         {
            // if we have no listener, there is no point to continuing
            if(listener == null)
               return;

            // get offset and totalSize for download
            long offset = Integer.parseInt((String)userData.get("offset"));
            // Values are parsed as int, so a value beyond int range throws and this progress event
            // is dropped.
            long totalSize = Integer.parseInt((String)userData.get("filelen"));
            long segmentNumber = Integer.parseInt((String)userData.get("currseg"));
            long totalSegments = Integer.parseInt((String)userData.get("totalsegs"));
            // the final segment.. use computed lastfile size
            if(segmentNumber == (totalSegments - 1) && totalSegments > 1)
            {
               // The second-to-last segment's length is remembered and used as the size of the
               // shorter last segment.
               lastSegmentLength = totalSize;
            }
            else if(segmentNumber == totalSegments && totalSegments > 1)
            {
               if(lastSegmentLength > 0)
                  totalSize = lastSegmentLength;
            }

            // adjust size and total size in report
            offset += segmentOffsetBase;
            // The whole-clip size is estimated as segment size times segment count. Example:
            // segment 3 of 5 with filelen 400000, offset 100000 and base 800000 gives 900000 of
            // 2000000, which is 45%.
            totalSize *= totalSegments;

            lastOffset = offset;

            Hashtable clipInfo = (ClipInfo)userData.get("clip");

            long finalpercent = offset * 100;
            // A zero total throws here and the event is dropped.
            finalpercent = finalpercent / totalSize;

            // The reported percent never goes down until resetProgress.
            if(maxPercent < finalpercent)
               maxPercent = finalpercent;

            // update clipinfo
            clipInfo.put("offline.progress.size", "" + (offset / 1024) );
            clipInfo.put("offline.progress.perc", "" + maxPercent);
            clipInfo.put("currseg", segmentNumber + "");
            clipInfo.put("totalsegs", totalSegments + "");

            listener.onProgress(maxPercent, segmentNumber, offset/1024);
         }
         catch (Exception e)
         {
            // no one cares about a progress error
         }
         break;

      case 5:
      {
         // ---------------------------------
         // segment download complete event
         // ---------------------------------
         try
         {
            // update details about the clip
            int currentSeg = Integer.parseInt((String)userData.get("currseg"));
            int totalSeg = Integer.parseInt((String)userData.get("totalsegs"));

            // process event
            if(currentSeg < totalSeg)
            {
               // fix the dload files
               currentSeg = currentSeg + 1;

               // Segments are numbered 1..totalsegs; the next number goes into both dload files so
               // a restart begins there.
               FileStorage fstore = new FileStorage();
               String clipDir = (String)userData.get("clipdir");
               fstore.createFile(clipDir + "dload1.db");
               fstore.appendText(clipDir + "dload1.db", (currentSeg + ""));

               fstore.createFile(clipDir + "dload2.db");
               fstore.appendText(clipDir + "dload2.db", (currentSeg + ""));

               // report segment done for clip
               try
               {
                  if(listener != null)
                     listener.onSegmentDone((ClipInfo)userData.get("clip"));
               }
               catch (Exception e)
               {
               }
            }
            else
            {
               // After the last segment, counters are cleared so the next clip gets its own offset
               // base.
               resetProgress();

               // clip completed
               ClipInfo completeClip = (ClipInfo)userData.get("clip");
               completeClip.put("stat", "ready");

               // move the complete clip to the top on ready clips
               downloadingClips.removeElement(completeClip);
               readyClips.insertElementAt(completeClip, 0);

               saveClips();

               // report back clip ready
               try
               {
                  if(listener != null)
                     listener.onClipReady((ClipInfo)userData.get("clip"));
               }
               catch (Exception e)
               {
               }
            }

            // set state to idle and continue with the next segment
            state = STATE_IDLE;
            // Chains straight to the next segment or clip.
            System.gc();
            resumeDownloads();
         }
         catch (Exception e)
         {
            // something happened, do some cleanup
            abortCurrent();

            try
            {
               if(listener != null)
                  listener.onError((ClipInfo)userData.get("clip"), e);
            }
            catch (Exception e2)
            {
            }
         }
         break;
      }

      case 7:
         // ---------------------------------
         // segment download download failed
         // ---------------------------------
         try
         {
            dM.cancel(userData);
         }
         catch (Exception e)
         {
         }

         // flag invalid events
         markInvalid(userData);
         // Nothing is retried here; the next resumeDownloads call issues the same segment again
         // and resumes from the partial file.
         state = STATE_IDLE;

         // clean up - for safety
         System.gc();

         try
         {
            if(listener != null)
               listener.onError((ClipInfo)userData.get("clip"), (Exception)eventData);
         }
         catch (Exception e)
         {
         }
         break;
      }
   }

   /**
    * Clears progress and save counters only; the state and any running request are left as they
    * are.
    */
   public final void clearAll()
   {
      resetProgress();

      SaveManager.getInstance().resetSavingSegment();
   }

   /**
    * firstSegment set to true makes the next request recompute the offset base from the segment
    * files.
    */
   private void resetProgress()
   {
      lastSegmentLength = 0;
      segmentOffsetBase = 0;
      lastOffset = 0;
      maxPercent = 0;
      firstSegment = true;
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // T is inferred as RuntimeException, so checked throwables pass undeclared. The method never
      // returns; the return type only lets callers write "throw rethrow(t)".
      throw (T) thrown;
   }
}
