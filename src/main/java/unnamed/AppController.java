/*
 * Holds the app-wide services, screens, feeds, menu and category grid in one instance that
 * initialize creates from the MIDlet's startApp. Startup runs inside initialize: UI setup, splash
 * screen, StreamPlayerController, usage session, then either the terms screen or contactServer,
 * while initScreens builds the tab screens on a later call. The screen getters and
 * getCurrentScreen share currentTab, so the last getter called decides which tab is current.
 * exitApp flushes pending ad parameters as events and then calls the MIDlet's destroyApp(false),
 * which stops the services on a ShutdownTask thread. checkLicense, contactServer and clearBusy
 * share the busy flag that gates checkLicense.
 */
package unnamed;

import com.minezo.client.MinezoMIDlet2;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class AppController
{

  /**
   * Set only by initialize, and only on its first call; getInstance, currentInstance and the
   * static handleAction all read it.
   */
  private static AppController instance;
  private MinezoMIDlet2 midlet;
  private EventSender dataStore;
  private StreamPlayerController cache;
  private UsageTracker session;
  private EventTracker state;
  private BookmarkHistory history;
  /**
   * With AdManager.debugEnabled, the first exitApp call sets this and shows the "appexit" message
   * instead of exiting; the next call finds it set and goes on to exit.
   */
  private boolean exiting = false;
  /**
   * Taken from OfflineClipManager.getInstance when the object is built, before initialize runs.
   */
  private OfflineClipManager settings = OfflineClipManager.getInstance();
  /**
   * Set by checkLicense: true only when the memory card probe reports it available, false on any
   * failure there.
   */
  private boolean registered;

  private boolean loggedIn;
  private boolean ready;
  /**
   * Gates checkLicense: every pass that gets past the early return leaves it true, so later calls
   * do nothing until contactServer or clearBusy sets it back to false.
   */
  private boolean busy;

  /**
   * 0 home, 1 my videos, 2 channels, 3 extras; getCurrentScreen sends any other value to home.
   */
  private int currentTab;

  private SplashScreen loadingScreen;
  private TermsScreen updateDialog;
  /**
   * Copied from UIManager.isLandscape in initialize; when true, the screen getters also switch the
   * category grid mode, so categoryList must already be built by showCategories.
   */
  private boolean devMode;

  private HomeScreen homeScreen;
  private DefaultChannelScreen channelsScreen;
  private MyVideosScreen myVideosScreen;
  private ChannelVideoListScreen videoList;
  private ChannelListScreen extrasScreen;

  private FeedData homeFeed;
  private FeedData defaultChannelFeed;
  private FeedData appsPromoFeed;

  /**
   * These menu entries start with no image; showMenu sets their icons once and reuses the same
   * objects for every menu.
   */
  NamedImage homeItem = new NamedImage("Home", null);
  NamedImage channelsItem = new NamedImage("Channels", null);
  NamedImage myVideosItem = new NamedImage("My Videos", null);
  NamedImage helpItem = new NamedImage("Help", null);
  NamedImage shareItem = new NamedImage("Share", null);
  NamedImage exitItem = new NamedImage("Exit", null);
  private boolean menuIconsLoaded;

  /**
   * Built once, on the first showCategories call, and then shared by every screen that shows
   * categories.
   */
  private ThumbGrid categoryList;
  /**
   * Created by the private constructor; showCategories fills it with five IconSets once all their
   * images have loaded.
   */
  private Vector categoryItems;
  private boolean categoriesLoaded;

  IconSet homeCategory;
  IconSet channelsCategory;
  IconSet helpCategory;
  IconSet shareCategory;
  IconSet myVideosCategory;

  public static final AppController getInstance()
  {
    return instance;
  }

  /**
   * Created on first use, so callers never see null.
   */
  public final EventTracker getState()
  {
    if (state == null)
      state = new EventTracker();
    return state;
  }

  public final boolean isReady()
  {
    return ready;
  }

  public final void setReady(boolean ready)
  {
    this.ready = ready;
  }

  /**
   * The new AdSplashScreen is not kept; only its construction is relied on.
   */
  public final void showMessage(ListView screen, String message, boolean exitOnly, StreamInfo info)
  {
    new AdSplashScreen(screen, message, exitOnly, info);

  }

  /**
   * Later calls skip all setup and return the existing instance, even when given a different
   * MIDlet.
   */
  public static final AppController initialize(MinezoMIDlet2 midlet)
  {
    if (instance == null)
    {
      // Assigned before any setup, so getInstance already returns the object while the steps below
      // run.
      instance = new AppController(midlet);
      
      AppController instance = AppController.instance;
      UIManager.init(instance.midlet);
      instance.devMode = UIManager.isLandscape();
      instance.loadingScreen = new SplashScreen();
      instance.loadingScreen.setMessage("Initializing...");
      instance.cache = new StreamPlayerController(instance); 
      instance.loadingScreen.setMessage("Reading data...");
      instance.initSession();
      // Counted once per process, since this line only runs on the first initialize.
      instance.session.incrementUsage();
      
      // When the terms have not been accepted, the terms screen is shown and the server is not
      // contacted here; otherwise contactServer runs straight away.
      if (!instance.getSession().isTncAccepted())
      {
        instance.loadingScreen.setMessage("Initializing...");
        instance.updateDialog = new TermsScreen();
        instance.updateDialog.show();
      }
      else
        instance.contactServer();

    }

    return instance;
  }

  public final boolean isDevMode()
  {
    return devMode;
  }

  /**
   * Brings the splash screen forward if another screen is current, drops the terms screen, shows
   * progress 20 and clears busy so checkLicense can run again. The data store send gets null, and
   * any exception from it is swallowed, so startup goes on.
   */
  public final void contactServer()
  {

    if (UIManager.getCurrentScreen() != loadingScreen)
      loadingScreen.show();
    if (updateDialog != null)
      updateDialog = null;
    
    showStatus(20, "Contacting Server...");
    busy = false;
    
    try
    {
      getDataStore().send(null);
    }
    catch (Exception ex)
    {
    }       
  }

  /**
   * Always returns true; UsageTracker.load runs on each call.
   */
  private boolean initSession()
  {
    session = UsageTracker.getInstance(this);
    session.load();


    return true;
  }

  public final UsageTracker getSession()
  {
    if (session == null)
    {
      initSession();
    }

    return session;
  }
  
  /**
   * Each screen getter sets currentTab (home 0, my videos 1, channels 2, extras 3). When devMode is
   * set, it also switches the category grid: mode 0 for home, 1 for the rest. channelsScreen and
   * extrasScreen stay null unless initScreens saw the matching cache flags.
   */
  public final HomeScreen getHomeScreen()
  {
    // Reads the singleton's flag, which is this object whenever it came from initialize.
    if (instance.devMode)
    {
      categoryList.setMode(0);
    }
    
    currentTab = 0;
    return homeScreen;
  }

  public final DefaultChannelScreen getChannelsScreen()
  {

    if (instance.devMode)
    {
      categoryList.setMode(1);
    }
    currentTab = 2;
    return channelsScreen; 
    
  }

  public final ChannelListScreen getExtrasScreen()
  {
    if (instance.devMode)
    {
      categoryList.setMode(1);
    }
    currentTab = 3;
    return extrasScreen;
  }

  public final MyVideosScreen getMyVideosScreen()
  {  
    if (instance.devMode)
    {
      categoryList.setMode(1);
    }
    
    currentTab = 1;
    return myVideosScreen;

  }

  /**
   * Created on first use and reused afterwards.
   */
  public final ChannelVideoListScreen getVideoList()
  {
    if (videoList == null)
      videoList = new ChannelVideoListScreen();

    return videoList;
  }
  
  /**
   * Returns the field without changing currentTab or the grid mode, unlike getHomeScreen.
   */
  public final HomeScreen peekHomeScreen()
  {
    return homeScreen;
  }
  

  public final ChannelListScreen peekExtrasScreen()
  {
    return extrasScreen;
  }

  /**
   * The default-channel screen, again without touching currentTab or the grid mode.
   */
  public final DefaultChannelScreen getChannelView()
  {
    return channelsScreen;
  }
  
  
  public final MinezoMIDlet2 getMidlet()
  {
    return midlet;
  }

  public final EventSender getDataStore()
  {
    if (dataStore == null)
    {
      dataStore = EventSender.getInstance();

    }

    return dataStore;
  }

  /**
   * Normally already set by initialize; creates a controller only if it is still null.
   * stopServices in the MIDlet uses this getter.
   */
  public final StreamPlayerController getCache()
  {
    if (cache == null)
    {
      cache = new StreamPlayerController(this);
    }

    return cache;
  }

  /**
   * Synchronized, so two exit requests can't flush the same ad parameters at once; openUrl already
   * holds this lock when it calls in, which Java's reentrant locks allow.
   */
  public final synchronized void exitApp()
  {
    if (!exiting && AdManager.debugEnabled)
    {
      exiting = true;
      showMessage(null, "appexit", true, null);
      return;
    }

    try
    {
          // Flush pending ad parameters before exiting.
          if (AdManager.getInstance().impressionTracking)
          {
              if (!AdManager.getInstance().topParams.isEmpty())
              {
                  // Each non-empty table is sent as event 9 and then replaced by an empty
                  // Hashtable, so a later exitApp call would not send the same parameters again.
                  instance.getState().sendEvent(9, AdManager.getInstance().topParams, true);
                  AdManager.getInstance().topParams = new Hashtable();
              }

              if (!AdManager.getInstance().bottomParams.isEmpty())
              {
                  instance.getState().sendEvent(9, AdManager.getInstance().bottomParams, true);
                  AdManager.getInstance().bottomParams = new Hashtable();
              }

              if (!AdManager.getInstance().randomParams.isEmpty())
              {
                  instance.getState().sendEvent(9, AdManager.getInstance().randomParams, true);
                  AdManager.getInstance().randomParams = new Hashtable();
              }

              if (!AdManager.getInstance().interstitialParams.isEmpty())
              {
                  instance.getState().sendEvent(9, AdManager.getInstance().interstitialParams, true);
                  AdManager.getInstance().interstitialParams = new Hashtable();
              }
          }
            // Passing false takes the MIDlet's conditional path: exit screen shown, cleanup handed
            // to ShutdownTask.
            this.midlet.destroyApp(false);
	}
        catch (MIDletStateChangeException ex)
          {
                ex.printStackTrace();
          }

  }

  public final FeedData getAppsPromoFeed()
  {
    return appsPromoFeed;
  }

  public final void setAppsPromoFeed(FeedData feed)
  {
    appsPromoFeed = feed;
  }

  public final FeedData getHomeFeed()
  {
    return homeFeed;
  }

  public final void setHomeFeed(FeedData feed)
  {
    homeFeed = feed;
  }

  public final FeedData getDefaultChannelFeed()
  {
    return defaultChannelFeed;
  }

  public final void setDefaultChannelFeed(FeedData feed)
  {
    defaultChannelFeed = feed;
  }

  /**
   * Needs cache to be set, as initialize does. A failed HomeScreen construction is swallowed,
   * leaving homeScreen unset. The channels and extras screens are only created when the matching
   * cache flag is set; my videos is created on every call.
   */
  public final void initScreens(boolean always)
  {
    try
    {
      homeScreen = new HomeScreen();

    }
    catch (Exception ex)
    {
    }

    // Only shows the home screen when asked; currentTab is reset to home either way.
    if (always)
      homeScreen.show();

    currentTab = 0;

    if (cache.hasDefaultChannelFlag())
    {
      channelsScreen = new DefaultChannelScreen();
    }
    if (cache.isAppsPromo())
    {
      extrasScreen = new ChannelListScreen();
    }

    myVideosScreen = new MyVideosScreen();
    homeScreen.setHintArrows(true);
    Theme.setTitle(null);
  }

  /**
   * Always returns true, whether or not the request went through, since exceptions are swallowed.
   */
  public final boolean openUrl(String url)
  {
    try
    {

      synchronized (this)
      {
        // MIDP's platformRequest returns true when the MIDlet must exit before the platform can
        // handle the URL, so that case goes to exitApp.
        if (this.midlet.platformRequest(url))
        {
          exitApp();
        }
      }

    }
    catch (Exception ex)
    {
    }
    return true;
  }

  /**
   * Depends on loadingScreen, which initialize creates.
   */
  public final void showStatus(int progress, String status)
  {

    loadingScreen.setProgress(progress, status);
  }

  public final void clearStatus()
  {
    loadingScreen.resetLayout();
  }

  public final void showMenu(ListView screen)
  {
    // The flag is set even when an icon fails to load, so a failure is not retried; icons after
    // the failing one stay without images.
    if (!menuIconsLoaded)
    {
      try
      {
        UIManager.getHub();
        
        String iconPath;
  
        // Only the 128x160 and 176x220 size names pick the small icon set; every other size uses
        // the large one.
        if (UIManager.getScreenSizeName().equalsIgnoreCase("128x160") || UIManager.getScreenSizeName().equalsIgnoreCase("176x220"))
          iconPath = "/s_menu";
        else
          iconPath = "/l_menu";
  
        Image home = Image.createImage(iconPath + "/icohom.png");
        
        homeItem.setImage(home);
        // The channels icon is only loaded when the default-channel flag is set, the same check
        // that decides whether the item is listed.
        if (cache.hasDefaultChannelFlag())
        {
          Image channels = Image.createImage(iconPath + "/icochan.png");
          channelsItem.setImage(channels);
        }
        
        
        Image myVideos = Image.createImage(iconPath + "/icomyjig.png");
        myVideosItem.setImage(myVideos);
        
        Image help = Image.createImage(iconPath + "/icohlp.png");
        helpItem.setImage(help);
        
        Image share = Image.createImage(iconPath + "/icoshr.png");
        shareItem.setImage(share);
        
        Image exit = Image.createImage(iconPath + "/icoexi.png");
        exitItem.setImage(exit);
      }
      catch (Exception ex)
      {
      }

      menuIconsLoaded = true;
    }

    // Order is home, channels (only with the default-channel flag), my videos, help, share, exit:
    // six entries with the flag, five without.
    Vector menuItems = new Vector();
    menuItems.addElement(homeItem);
    
    if (cache.hasDefaultChannelFlag())
    {
      menuItems.addElement(channelsItem);
    }
    
    menuItems.addElement(myVideosItem);
    menuItems.addElement(helpItem);
    menuItems.addElement(shareItem);
    menuItems.addElement(exitItem);
    
    
    screen.setMenu(screen, null, menuItems);
    screen.setSubtitles("Menu", null);
    screen.handleCommand(new NavigationListener(this, screen));

  }

  public final void showCategories(ListView screen, int selectedItem)
  {

    // All twenty images load before any IconSet is added, so a failure leaves categoryItems empty
    // and categoriesLoaded false, and the load is tried again on the next call.
    if (!categoriesLoaded)
    {
      try
      {
        Image homeImage = Image.createImage("/res_ft/icohom.png");
        Image homeImageF = Image.createImage("/res_ft/icohomF.png");
        
        Image homeActiveImage = Image.createImage("/res_ft/barIcohom.png");
        Image homeActiveImageF = Image.createImage("/res_ft/barIcohomF.png");
        homeCategory = new IconSet("Home", homeImage, homeImageF, homeActiveImage, homeActiveImageF);
        
        Image channelsImage = Image.createImage("/res_ft/icochan.png");
        Image channelsImageF = Image.createImage("/res_ft/icochanF.png");
        
        Image channelsActiveImage = Image.createImage("/res_ft/barIcochan.png");
        Image channelsActiveImageF = Image.createImage("/res_ft/barIcochanF.png");
        channelsCategory = new IconSet("Channels", channelsImage, channelsImageF, channelsActiveImage, channelsActiveImageF);
        
        Image myVideosImage = Image.createImage("/res_ft/icomyjig.png");
        Image myVideosImageF = Image.createImage("/res_ft/icomyjigF.png");
        Image myVideosActiveImage = Image.createImage("/res_ft/barIcomyjig.png");
        Image myVideosActiveImageF = Image.createImage("/res_ft/barIcomyjigF.png");
        myVideosCategory = new IconSet("My Videos", myVideosImage, myVideosImageF, myVideosActiveImage, myVideosActiveImageF);
        
        Image helpImage = Image.createImage("/res_ft/icohlp.png");
        Image helpImageF = Image.createImage("/res_ft/icohlpF.png");
        Image helpActiveImage = Image.createImage("/res_ft/barIcohelp.png");
        Image helpActiveImageF = Image.createImage("/res_ft/barIcohelpF.png");
        helpCategory = new IconSet("Help", helpImage, helpImageF, helpActiveImage, helpActiveImageF);
        
        Image shareImage = Image.createImage("/res_ft/icoshr.png");
        Image shareImageF = Image.createImage("/res_ft/icoshrF.png");
        Image shareActiveImage = Image.createImage("/res_ft/barIcoshr.png");
        Image shareActiveImageF = Image.createImage("/res_ft/barIcoshrF.png");
        shareCategory = new IconSet("Share", shareImage, shareImageF, shareActiveImage, shareActiveImageF);

        categoryItems.addElement(homeCategory);
        categoryItems.addElement(channelsCategory);
        categoryItems.addElement(myVideosCategory);
        categoryItems.addElement(helpCategory);
        categoryItems.addElement(shareCategory);
        
        categoriesLoaded = true;
      }
      catch (Exception ex)
      {
        categoriesLoaded = false;
      }
    }
    if (categoryList == null)
    {
      NavigationListener listener = new NavigationListener(this, screen);
      // After a failed load the vector has no items, so this throws when the grid is first being
      // built.
      if (categoryItems == null || categoryItems.size() < 4)
        throw new IllegalArgumentException("Must specify at least 4 category items");
      if (listener == null)
        throw new IllegalArgumentException("Must specify valid CategoryListener");
      // The grid keeps a listener for the screen passed on this first call; later calls reuse the
      // grid and only hand it to their own screen.
      categoryList = new ThumbGrid(categoryItems, new NavigationListener(this, screen));
    }

    screen.setCategoryList(categoryList, selectedItem);
    screen.refresh();

  }

  public final void setCurrentTab(int tab)
  {
    currentTab = tab;
  }

  public final int getCurrentTab()
  {
    return currentTab;
  }

  /**
   * Goes through the public getters, so the mode switch and currentTab reset run too; for example
   * a currentTab of 7 returns the home screen and sets currentTab back to 0.
   */
  public final ListView getCurrentScreen()
  {
    switch (currentTab)
    {
      case 1:
        return getMyVideosScreen();
      case 2:
        return getChannelsScreen();
      case 3:
        return getExtrasScreen();
      default:
        return getHomeScreen();
    }
  }

  /**
   * Uses the static instance, so initialize must have run. Type 0 dials the address, 1 and 2 send
   * an SMS with the request's message, 3 to 5 open the address as a URL, and any other type does
   * nothing.
   */
  public static void handleAction(ActionRequest request)
  {
    if (request == null)
      return;


    switch (request.getType())
    {
      case 0:
        instance.openUrl("tel:" + request.getAddress());
        break;
      case 1:
      case 2:
          SmsSender sender = new SmsSender((byte) 0, request.getAddress(), request.getMessage());
          sender.start();
          break;
      case 5:
      case 4:
      case 3:
        instance.openUrl(request.getAddress());
        break;
    }
  }

  public final void setLoggedIn(boolean loggedIn)
  {
    this.loggedIn = loggedIn;
  }

  public final boolean isLoggedIn()
  {
    return loggedIn;
  }

  public final OfflineClipManager getSettings()
  {
    return settings;
  }

  public final boolean isRegistered()
  {
    return registered;
  }

  public final boolean isBusy()
  {
    return busy;
  }

  public final void clearBusy()
  {
    busy = false;
  }

  public final void checkLicense(ListView screen)
  {
    if (busy)
      return;
    
      
    // The SaveManager listener is added on each call that gets past the busy check.
    FileSystemRegistry.addFileSystemListener(SaveManager.getInstance());
    
    try
    {
      MemoryCard probe = MemoryCard.getInstance();
      probe.setEnabled(true);
      boolean available = probe.isAvailable();
      instance.registered = available;

      if (!available)
      {
        busy = true;
        return;
      }
        
    }
    catch (SecurityException ex)
    {
      instance.registered = false;
      busy = true;
      throw new SecurityException();
    }
    catch (Exception ex)
    {
      instance.registered = false;
      busy = true;
    }
    
    try
    {
      // A failed library setup ends the call before the clip listener is set or clips are loaded.
      OfflineClipManager.initLibrary();
    }
    catch (Exception ex)
    {
      busy = true;
      instance.registered = false;
      return;
    }
      
    instance.settings.setListener(SaveManager.getInstance());

    try
    {
      instance.settings.loadClips();

    }
    catch (Exception ex)
    {
    }
    finally
    {
      busy = true;
      
      if (screen != null)
      {
        if (screen instanceof VideoListScreen)
        {
          try
          {
            ((VideoListScreen)screen).resetLayout();
          }
          catch (Exception ex1)
          {
          }
        }  
      }
    }

  }

  /**
   * Created on first use and reused afterwards.
   */
  public final BookmarkHistory getHistory()
  {
    if (history == null)
      history = new BookmarkHistory();

    return history;
  }

  // Accessors used by NavigationListener.
  static AppController currentInstance()
  {
    return instance;
  }

  /**
   * Null until showCategories has built the grid.
   */
  static ThumbGrid categoryListOf(AppController controller)
  {
    return controller.categoryList;
  }

  /**
   * Reads the field directly, without getCache's lazy creation, so it is null until initialize has
   * set it.
   */
  static StreamPlayerController cacheOf(AppController controller)
  {
    return controller.cache;
  }

  /**
   * Only initialize calls this, and only once; it creates the category vector that showCategories
   * fills.
   */
  private AppController(MinezoMIDlet2 midlet)
  {
    categoryItems = new Vector();
    this.midlet = midlet;
  }

  /**
   * Leaves midlet and categoryItems unset, and does not register the object as the instance that
   * getInstance returns.
   */
  public AppController()
  {
  }
}
