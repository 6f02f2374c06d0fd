package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * The server layer (AppController.getDataStore()) and the "UtilsIntf.class.getName()" service.
 * Talks HTTP to the base URL named by the JAD property Minezo-Server-Url (ends in "/"); every
 * request runs on its own thread (ServerCall) and answers through the callbacks initStore was
 * given. Replies are XML, read with XmlParser; values are attributes:
 * <pre>
 * GET  config                         &lt;config&gt;&lt;param name=".." value=".."/&gt;...&lt;/config&gt;
 *      every param goes into the "PersistHashIntf" store             -&gt; onSyncResult
 * GET  auth/&lt;MIDlet-Version&gt;/&lt;install id&gt;/
 *      &lt;auth result="ok" timemsec=".."/&gt;                             -&gt; onAuthResult(h, 3, null)
 *      &lt;auth result="refused" reason=".."/&gt;                         -&gt; onAuthResult(h, 4, e)
 *      &lt;auth result="upgrade" required="true|false" url=".." message=".."/&gt;
 *      (url -&gt; "customer.wap.url", message -&gt; "upgrademessage")  -&gt; showUpgradeRequired /
 *                                                                   showNewVersionDialog(h, url)
 * GET  channel/&lt;id&gt;/[?cdnkey=..]
 *      &lt;feed id=".." title=".."&gt; &lt;channel .../&gt; &lt;clip .../&gt; &lt;promo .../&gt; &lt;/feed&gt;
 *      the feed becomes a FeedData, each channel a FeedData, each clip and promo (a promo
 *      carries an "action", see ActionRequest) a ClipInfo, all keyed by their attributes
 *                                                                   -&gt; onChannelEvent
 * GET  thumb/&lt;thumb&gt;/&lt;W&gt;x&lt;H&gt;.png  (buildThumbPath); any URL through queueDownload -&gt; onFileEvent
 * GET  ads/&lt;slot&gt;/&lt;type&gt;/, ads/rotation/&lt;n&gt;/
 *      &lt;ads&gt;&lt;ad id=".." title=".." type=".." image=".." action=".."/&gt;...&lt;/ads&gt;
 *      each ad a StreamInfo handed to AdManager.enqueue
 * POST feedback  to=..&amp;subject=..&amp;body=.. (form-encoded)             -&gt; onResult
 * GET  event/&lt;name&gt;/&lt;key&gt;/&lt;value&gt;/.../ (EventTracker, through PingClient)
 * GET  (persisted "server")&lt;clipid&gt;/&lt;container&gt;/&lt;n&gt;&lt;ext&gt;  clip segments (streaming, saving)
 * </pre>
 * A request handle is a Hashtable: "app.request" (sync, auth, channel), "core.retrycnt" (the
 * retries made). hasEntry tells whether a failed request may be retried: it failed on the network
 * and was retried fewer than MAX_RETRIES times.
 */
public final class EventSender implements Utils, UtilsIntf {
    private static final int MAX_RETRIES = 2;
    static final int SYNC = 1;
    static final int AUTH = 2;
    static final int CHANNEL = 3;
    static final int FILE = 4;
    static final int FEEDBACK = 5;
    static final int AD = 6;
    static final int ROTATION_AD = 7;
    /**
     * The record store holding the server's settings; checkRecordStores keeps its prefix.
     */
    private static final String STORE_NAME = "jigseehash";
    private static EventSender instance;
    /**
     * The failed requests since the last resetProperties (getLog).
     */
    private static StringBuffer log = new StringBuffer();
    private SyncCallback syncCallback;
    private AuthCallback authCallback;
    private Cache cache;
    private MIDlet midlet;
    private PersistStore persist;
    private TimerScheduler scheduler = new TimerScheduler();
    private BandwidthChecker rmsStore = new RmsFileStore();
    private BandwidthChecker memStore = new MemoryFileStore();
    private BandwidthChecker cardStore = new FileStorage();

    private EventSender() {
    }

    public static synchronized EventSender getInstance() {
        if (instance == null) {
            instance = new EventSender();
        }
        return instance;
    }

    /**
     * Called once with the controller as the three callbacks and the MIDlet; registers the
     * services.
     */
    public final void initStore(SyncCallback syncCallback, AuthCallback authCallback, Cache cache, Object unused, MIDlet midlet) {
        this.syncCallback = syncCallback;
        this.authCallback = authCallback;
        this.cache = cache;
        this.midlet = midlet;
        ServiceRegistry registry = ServiceRegistry.getInstance();
        this.persist = new DefaultBookmarkStore();
        this.persist.open(STORE_NAME);
        registry.register("PersistHashIntf", this.persist);
        registry.register("UtilsIntf.class.getName()", this);
        registry.register("PingIntf", new PingClient());
        StreamEngine engine = new StreamEngine();
        registry.register("StreamAppIntf", engine);
        registry.register("MinezoPlayerIntf", engine);
        registry.register(DownloadManager.SERVICE_KEY, new DownloadManager());
    }

    // ------------------------------------------------------------------ requests

    /**
     * Syncs the configuration; null starts a new request.
     */
    public final void send(Object handle) {
        this.start(SYNC, handle == null ? newHandle("sync") : handle, null, null, null, null);
    }

    public final void authorize(Object handle) {
        if (handle != null) {
            retried(handle);
        }
        this.start(AUTH, handle == null ? newHandle("auth") : handle, null, null, null, null);
    }

    /**
     * Makes the handle of a channel request; a previous handle is a retry and is used again. The
     * request goes out on register.
     */
    public final Object openChannel(String channelId, Object previous, boolean noCache, String cdnKey) {
        Hashtable handle = previous instanceof Hashtable ? (Hashtable)previous : newHandle("channel");
        if (previous != null) {
            retried(handle);
        }
        handle.put("app.opaque", channelId);
        if (cdnKey != null) {
            handle.put("cdnkey", cdnKey);
        }
        handle.put("x-no-cache", "" + noCache);
        return handle;
    }

    public final void register(Object channel, String channelId) {
        this.start(CHANNEL, channel, channelId, null, null, null);
    }

    public final String getChannelId(Object channel) {
        return (String)((Hashtable)channel).get("app.opaque");
    }

    /**
     * Fetches the URL and keeps its bytes under localKey ("mem://" keys in memory, others in
     * record stores); then onFileEvent.
     */
    public final void queueDownload(String url, String localKey) {
        this.queueDownloadWithMeta(url, localKey, null, null);
    }

    /**
     * As queueDownload; the two values come back in the event as "event-data-2" and
     * "event-data-3".
     */
    public final void queueDownloadWithMeta(String url, String localKey, String value1, String value2) {
        this.start(FILE, null, url, localKey, value1, value2);
    }

    /**
     * Sends a feedback mail through the server; the returned object comes back in onResult.
     */
    public final Object send(String to, String subject, String body) {
        Hashtable handle = new Hashtable();
        this.start(FEEDBACK, handle, to, subject, body, null);
        return handle;
    }

    /**
     * Asks for ads for the slot ("1" top, "2" bottom, "3" random, "4" interstitial) of the type
     * ("bt" banner, "in" interstitial).
     */
    public final void fetchAd(String slot, String type, Object unused) {
        this.start(AD, null, slot, type, null, null);
    }

    /**
     * Asks for the n-th ad of the rotation; AdManager puts it in whichever slot waits.
     */
    public final void fetchRotationAd(String index) {
        this.start(ROTATION_AD, null, index, null, null, null);
    }

    private void start(int operation, Object handle, String a, String b, String c, String d) {
        new Thread(new ServerCall(operation, handle, a, b, c, d)).start();
    }

    // ------------------------------------------------------------------ retries

    private static Hashtable newHandle(String request) {
        Hashtable handle = new Hashtable();
        handle.put("app.request", request);
        return handle;
    }

    private static int retries(Object handle) {
        String count = (String)((Hashtable)handle).get("core.retrycnt");
        return count == null ? 0 : Integer.parseInt(count);
    }

    private static void retried(Object handle) {
        ((Hashtable)handle).put("core.retrycnt", "" + (retries(handle) + 1));
    }

    /**
     * A request that failed otherwise than on the network (the server answered no) is not
     * retried.
     */
    private static void failed(Object handle, Exception exception) {
        if (!(exception instanceof IOException)) {
            ((Hashtable)handle).put("core.retrycnt", "" + MAX_RETRIES);
        }
    }

    public final boolean hasEntry(Object handle) {
        return handle instanceof Hashtable && retries(handle) < MAX_RETRIES;
    }

    /**
     * Sends the failed request again: a sync, an authorisation, a channel, or else the stream of
     * the handle's "clip" from where it stopped.
     */
    public final void resend(Object handle) {
        String request = (String)((Hashtable)handle).get("app.request");
        if ("auth".equals(request)) {
            this.authorize(handle);
            return;
        }
        retried(handle);
        if ("sync".equals(request)) {
            this.send(handle);
        } else if ("channel".equals(request)) {
            this.register(handle, this.getChannelId(handle));
        } else {
            ClipInfo clip = (ClipInfo)((Hashtable)handle).get("clip");
            this.startStream(clip, this.getClipPosition(clip));
        }
    }

    /**
     * Drops the failed sync and sends it again.
     */
    public final void dismiss(Object handle) {
        this.resend(handle);
    }

    // ------------------------------------------------------------------ the calls' threads

    /**
     * Runs one request on the calling thread (ServerCall) and answers through the callbacks.
     */
    final void perform(int operation, Object handle, String a, String b, String c, String d) {
        switch (operation) {
            case SYNC: {
                Exception exception = null;
                try {
                    XmlElement config = request("config", null);
                    for (int j = 0; j < config.getChildCount(); ++j) {
                        XmlElement param = config.getElement(j);
                        if (param == null || !"param".equals(param.getNodeName())) continue;
                        Hashtable values = attributes(param, new Hashtable());
                        this.persist.put((String)values.get("name"), (String)values.get("value"));
                    }
                }
                catch (Exception e) {
                    exception = this.failure("config", handle, e);
                }
                this.syncCallback.onSyncResult(handle, exception == null ? 1 : 2, exception);
                return;
            }
            case AUTH: {
                Hashtable reply = null;
                Exception exception = null;
                try {
                    reply = attributes(request("auth/" + this.midlet.getAppProperty("MIDlet-Version") + "/" + this.getInstallId() + "/", null), new Hashtable());
                    if (!"ok".equals(reply.get("result")) && !"upgrade".equals(reply.get("result"))) {
                        throw new ServiceException("authorisation refused: " + reply.get("reason"));
                    }
                }
                catch (Exception e) {
                    exception = this.failure("auth", handle, e);
                }
                if (exception != null) {
                    this.authCallback.onAuthResult(handle, 4, exception);
                } else if ("upgrade".equals(reply.get("result"))) {
                    if (reply.get("message") != null) {
                        this.persist.put("upgrademessage", (String)reply.get("message"));
                    }
                    if (reply.get("url") != null) {
                        this.persist.put("customer.wap.url", (String)reply.get("url"));
                    }
                    if ("true".equals(reply.get("required"))) {
                        this.authCallback.showUpgradeRequired();
                    } else {
                        this.authCallback.showNewVersionDialog(handle, reply.get("url"));
                    }
                } else {
                    if (reply.get("timemsec") != null) {
                        this.persist.put("timemsec", (String)reply.get("timemsec"));
                    }
                    this.authCallback.onAuthResult(handle, 3, null);
                }
                return;
            }
            case CHANNEL: {
                Object feed;
                int code = 1;
                try {
                    String cdnKey = (String)((Hashtable)handle).get("cdnkey");
                    feed = toItem(request("channel/" + StringUtils.encode(a) + "/" + (cdnKey == null ? "" : "?cdnkey=" + StringUtils.encode(cdnKey)), null));
                }
                catch (Exception e) {
                    feed = this.failure("channel/" + a, handle, e);
                    code = 2;
                }
                this.cache.onChannelEvent(handle, code, a, feed);
                return;
            }
            case FILE: {
                Hashtable info = new Hashtable();
                info.put("event-data-1", a);
                info.put("localurl", b);
                if (c != null) {
                    info.put("event-data-2", c);
                }
                if (d != null) {
                    info.put("event-data-3", d);
                }
                try {
                    byte[] data = fetch(a, null);
                    FileStorage store = b.startsWith("mem://") ? (FileStorage)new MemoryFileStore() : new RmsFileStore();
                    store.openForWrite(b);
                    store.getOutputStream().write(data);
                    store.close();
                }
                catch (Exception e) {
                    this.log(a, e);
                    info.put("error", e.toString());
                }
                this.cache.onFileEvent(info);
                return;
            }
            case FEEDBACK: {
                try {
                    request("feedback", ("to=" + StringUtils.encode(a) + "&subject=" + StringUtils.encode(b) + "&body=" + StringUtils.encode(c)).getBytes("UTF-8"));
                }
                catch (Exception e) {
                    this.log("feedback", e);
                    ((Hashtable)handle).put("error", e.toString());
                }
                this.cache.onResult(handle);
                return;
            }
            default: {
                boolean queued = false;
                try {
                    XmlElement ads = request(operation == AD ? "ads/" + a + "/" + b + "/" : "ads/rotation/" + a + "/", null);
                    for (int j = 0; j < ads.getChildCount(); ++j) {
                        XmlElement element = ads.getElement(j);
                        if (element == null || !"ad".equals(element.getNodeName())) continue;
                        Hashtable ad = attributes(element, new Hashtable());
                        StreamInfo info = new StreamInfo();
                        info.id = (String)ad.get("id");
                        if (ad.get("title") != null) {
                            info.title = (String)ad.get("title");
                        }
                        info.imageName = (String)ad.get("image");
                        info.url = (String)ad.get("action");
                        info.category = ad.get("type") != null ? (String)ad.get("type") : b;
                        if (operation == AD) {
                            info.kind = a;
                        } else {
                            info.transport = "net";
                        }
                        AdManager.getInstance().enqueue(info);
                        queued = true;
                    }
                }
                catch (Exception e) {
                    this.log("ads/" + a, e);
                }
                // the slot that asked is served from the ads just queued
                if (queued) {
                    AdManager.getInstance().pumpQueue();
                }
            }
        }
    }

    private Exception failure(String what, Object handle, Exception exception) {
        this.log(what, exception);
        failed(handle, exception);
        return exception;
    }

    /**
     * A channel or a feed entry: channel and feed elements become FeedData, clip and promo
     * elements ClipInfo.
     */
    private static Hashtable toItem(XmlElement element) {
        String name = element.getNodeName();
        if (!"feed".equals(name) && !"channel".equals(name)) {
            return attributes(element, new ClipInfo());
        }
        FeedData feed = new FeedData();
        attributes(element, feed);
        for (int j = 0; j < element.getChildCount(); ++j) {
            XmlElement child = element.getElement(j);
            if (child != null) {
                feed.getItems().addElement(toItem(child));
            }
        }
        return feed;
    }

    private static Hashtable attributes(XmlElement element, Hashtable into) {
        for (int j = 0; j < element.attributeCount(); ++j) {
            Attribute attribute = element.attributeAt(j);
            into.put(attribute.getName(), attribute.getValue());
        }
        return into;
    }

    /**
     * The reply's root element to a request of the path below the base URL (a POST when body is
     * not null).
     */
    private XmlElement request(String path, byte[] body) throws Exception {
        XmlParser parser = new XmlParser();
        parser.setInput(new XmlReader(new InputStreamReader(new ByteArrayInputStream(fetch(this.getBaseUrl() + path, body)), "UTF-8")));
        DocumentFragment root = parser.getDocument();
        if (!(root instanceof XmlElement)) {
            throw new ServiceException("no reply from " + path);
        }
        return (XmlElement)root;
    }

    /**
     * The body of the URL's answer; a POST of body when it is not null. An answer other than 200
     * throws ServiceException; a network failure IOException.
     */
    static byte[] fetch(String url, byte[] body) throws Exception {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection)Connector.open(url);
            if (body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + body.length);
                OutputStream out = connection.openOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                throw new ServiceException("HTTP " + status + " " + url);
            }
            in = connection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            return buffer.toByteArray();
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception exception) {
            }
        }
    }

    // ------------------------------------------------------------------ values

    public final String getBaseUrl() {
        return this.midlet.getAppProperty("Minezo-Server-Url");
    }

    public final String getCdnKey() {
        return this.persist.get("cdnkey");
    }

    /**
     * The clip server for the CDN key ("server.&lt;cdnkey&gt;", else "server" of the config).
     */
    public final String getServer(int kind, String cdnKey) {
        String server = cdnKey == null ? null : this.persist.get("server." + cdnKey);
        return server != null ? server : this.persist.get("server");
    }

    /**
     * The item's thumbnail URL at the size "WxH"; a thumb that is a URL already is kept.
     */
    public final String buildThumbPath(Hashtable item, String size) {
        String thumb = (String)item.get("thumb");
        if (thumb == null || thumb.indexOf("://") != -1) {
            return thumb;
        }
        return this.getBaseUrl() + "thumb/" + thumb + "/" + size + ".png";
    }

    /**
     * The five thumbnail sizes "WxH" (large for 240x320, 320x240, 128x160, 176x220, then small),
     * from the config's "thumbsizes" or the defaults.
     */
    public final Vector getSizeList() {
        Vector sizes = new Vector();
        String list = this.persist == null ? null : this.persist.get("thumbsizes");
        StringUtils.split(list != null ? list : "220x78,300x70,116x32,162x56,55x40", ",", sizes);
        return sizes;
    }

    public final String getInstallId() {
        String id = this.persist.get("installid");
        if (id == null) {
            id = Long.toString(System.currentTimeMillis(), 36) + Integer.toString(new Random().nextInt() & 0xffff, 36);
            this.persist.put("installid", id);
        }
        return id;
    }

    public static String getInstanceId() {
        return getInstance().getInstallId();
    }

    /**
     * The failed requests, one line each, newest last.
     */
    public final StringBuffer getLog() {
        return log;
    }

    final void log(String what, Exception exception) {
        synchronized (log) {
            // keep the last lines only
            if (log.length() > 1024) {
                log.delete(0, log.length() - 512);
            }
            log.append(what).append(": ").append(exception.toString()).append('\n');
        }
    }

    /**
     * Before an error dialog, which may end the application: the queued event reports go out now.
     */
    public final void prepareStorage() {
        ((PingClient)ServiceRegistry.getInstance().getService("PingIntf")).flush();
    }

    /**
     * Change Encoding: the next play picks the next encoding ("encoding" of the settings, 0 to 2).
     */
    public final void flush() {
        String encoding = this.persist.get("encoding");
        this.persist.put("encoding", "" + ((encoding == null ? 0 : Integer.parseInt(encoding)) + 1) % 3);
        resetProperties();
    }

    /**
     * A new play starts with an empty failure log.
     */
    public static void resetProperties() {
        synchronized (log) {
            log.setLength(0);
        }
    }

    // ------------------------------------------------------------------ Utils, UtilsIntf

    /**
     * A store for the caller's own record store (it opens it by name).
     */
    public final PersistStore getPersistStore() {
        return new DefaultBookmarkStore();
    }

    public final BandwidthChecker getStorageChecker() {
        return this.cardStore;
    }

    public final BandwidthChecker getChecker() {
        return this.rmsStore;
    }

    public final BandwidthChecker getAltChecker() {
        return this.memStore;
    }

    public final BandwidthChecker getBandwidthChecker() {
        return this.memStore;
    }

    public final Scheduler getScheduler() {
        return this.scheduler;
    }

    public final BandwidthChecker getRmsStore() {
        return this.rmsStore;
    }

    public final BandwidthChecker getMemStore() {
        return this.memStore;
    }

    // streaming members

    /**
     * Where the player's library events go: an EventAdapter over the controller, made by start.
     */
    public EventSink session;

    private static StreamEngine engine() {
        return (StreamEngine)ServiceRegistry.getInstance().getService("StreamAppIntf");
    }

    /**
     * Gets the player ready to play: it reports to the session.
     */
    public static void start() {
        EventSender sender = getInstance();
        if (sender.session == null) {
            sender.session = new EventAdapter(AppController.getInstance().getCache());
        }
        engine().setSession(sender.session);
    }

    /**
     * Drops whatever plays or waits to play, without a report.
     */
    public static void stop() {
        engine().halt();
    }

    /**
     * Forgets the clips waiting to play.
     */
    public static void reset() {
        engine().clearQueue();
    }

    /**
     * No clip follows the ones started: the end of the last ends the stream (event 13).
     */
    public static void finish() {
        engine().endQueue();
    }

    /**
     * The exception a failed play left in its info, or null.
     */
    public static Exception getError(Object info) {
        return info instanceof Hashtable ? (Exception)((Hashtable)info).get("error") : null;
    }

    /**
     * Queues the clip to stream from the position in seconds; returns at once, the player plays
     * the queued clips in turn on its own thread.
     */
    public final void startStream(ClipInfo clip, int position) {
        start();
        engine().queueClip(clip, position);
    }

    /**
     * The position in seconds reached in the clip (its bookmark when it is not playing).
     */
    public final int getClipPosition(ClipInfo clip) {
        return engine().positionOf(clip);
    }
}
