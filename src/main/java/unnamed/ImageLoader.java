/*
 * Turns the screen size into resource folder names and loads UI images from bundled resources or
 * from the record and memory stores, falling back to loading placeholders. Screen size, image
 * suffix and icon sizes are worked out on first use and cached in static fields, so a later change
 * of screen does not affect them. getImagePath builds store keys that loadImage passes to
 * loadCachedImage. renderFontImage draws numbers and clock times from a glyph strip, and the tiled
 * and themed loaders try a size folder before the root.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {

    /**
     * The initial values hold only until the first call of the matching getter.
     */
    private static boolean sizeKnown = false;
    private static String screenSize = "240x320";
    private static boolean densityKnown = false;
    private static String imageSuffix = "s.jpg";

    private static Image loadingImage;
    private static Image largeLoadingImage;
  private static Image adMarkImage;

    private static boolean iconSizesLoaded = false;
    private static String largeIconSize;
    private static String smallIconSize;

    private static String adsFolder = "ads";
    private static String appPrefix = "apppr-";

    private static boolean fontLoaded = false;
    private static Image fontImage;
    private static int glyphWidth, glyphHeight;

    /**
     * Returns the small-menu folder for the two smaller size classes and the large one otherwise.
     */
    public static final String getMenuPath(){
        if(getScreenSize().equalsIgnoreCase("128x160") || getScreenSize().equalsIgnoreCase("176x220")){
            return   "/s_menu";
        }else{
           return  "/l_menu";
        }
    }

    public static final String getScreenSize(){
        if(sizeKnown){
            return screenSize;
        }

        int screenWidth = UIManager.getScreenWidth();
        int screenHeight = UIManager.getScreenHeight();

        // Landscape screens are classed by height and portrait screens by width; for example
        // 320x240 gives 320x240, portrait 176x208 gives 176x220, and 360x640 gives 240x320.
        boolean isWide = (screenWidth > screenHeight);

        if(isWide){
            if(screenHeight < 208){
                screenSize = "128x160";
            }else if(screenHeight < 240){
                screenSize = "176x220";
            }else if(screenHeight >= 240){
                screenSize = "320x240";
            }else{
                screenSize = "240x320";
            }
        }else{
            if(screenWidth < 176){
                screenSize = "128x160";
            }else if(screenWidth < 240){
                screenSize = "176x220";
            }else{
                screenSize = "240x320";
            }
        }

        sizeKnown = true;
        return screenSize;
    }

    /**
     * Chooses a suffix by width alone: below 168 s, below 216 m, below 300 l, below 320 xl,
     * otherwise xxl. For example width 240 gives l.jpg, and later calls return the cached value.
     */
    public static final String getImageSuffix(){
        if(densityKnown){
            return imageSuffix;
        }
        int screenWidth = UIManager.getScreenWidth();

        if(screenWidth < 168){
            imageSuffix = "s.jpg";
        }else if(screenWidth < 216){
            imageSuffix = "m.jpg";
        }else if(screenWidth < 300){
            imageSuffix = "l.jpg";
        }else if(screenWidth < 320){
            imageSuffix = "xl.jpg";
        }else{
            imageSuffix = "xxl.jpg";
        }

        densityKnown = true;

        return imageSuffix;
    }

    public static final String getImagePath(String item, int type){
        if(item != null && item.startsWith("res://")){
            return item;
        }

        if(type != 3){
            loadIconSizes();

            try{
                item = item.substring(0, item.lastIndexOf('/'));
                item = item.substring(item.lastIndexOf('/') + 1);
            }catch (Exception e1) {

            }
        }

        String subFolder;
        switch (type) {
            case 1: {
                subFolder = largeIconSize;
                break;
            }
            case 2: {
                    subFolder = appPrefix + smallIconSize;
                break;
            }
            case 3: {
            return "mem://" + item + "_" + adsFolder;
    }
    default: {
    AppController app = AppController.getInstance();
    Cache cache = app.getCache();
    if(cache.isMemoryMode()){
    return "mem://" + item + "_" + smallIconSize;
    }else{
    return "rms://" + item + "_" + smallIconSize;
    }
    }
        }

        return "rms://" + item + "_" + subFolder;
    }

  /**
   * Type 1 maps to the large size, 2 to the small size, 3 to the ads folder, and anything else to
   * the small size.
   */
  public static final String getIconSize(byte type){
    loadIconSizes();

    String subFolder;
    switch (type) {
        case 0x01: {
        subFolder = largeIconSize;
        break;
    }
    case 0x02: {
        subFolder = smallIconSize;
        break;
    }
    case 0x03: {
        subFolder = adsFolder;
        break;
    }
    default: {
        subFolder = smallIconSize;
   }
    }

    return subFolder;
  }

    public static final Image loadImage(String url, int type) {
          if(url == null){
              return null;
        }
          if(url.startsWith("res://")){
                // keeps the leading '/' so the resource path is absolute
                return loadResourceImage(url.substring(5));
        }else if(url.startsWith("rms://")){
                return loadCachedImage(url, type);
        }else if(url.startsWith("http://") || url.startsWith("https://")){
              return loadCachedImage(url, type);
        }else if(url.startsWith("mem://")){
            return loadCachedImage(url, type);
    }
        return null;
    }

    /**
     * Falls back to the shared loading image, which is itself null if that resource is missing.
     */
    private static Image loadResourceImage(String url){
        try{
            return Image.createImage(url);
        }catch (Exception e){
        }
        return getLoadingImage();
    }

    /**
     * Tries the screen-size folder, then the root, then loadResourceImage, so the last fallback is
     * the loading image rather than an exception.
     */
    public static final Image loadLocalizedImage(String name, boolean allowFallback){

        try{
              return Image.createImage("/" + getScreenSize() + name);
      } catch (Exception e) {
          try{
                return Image.createImage("/" + name);
        }catch (Exception e1) {
              return loadResourceImage(name);
        }
    }
    }

    public static Image getLoadingImage(){
        // Loaded lazily; a failed load leaves the field null, so the next call tries again, as in
        // the two getters below.
        if(loadingImage == null){
              try{
                  loadingImage = Image.createImage("/loading.png");
            }catch (Exception e) {

            }
        }
        return loadingImage;
    }

  public static final Image getAdMarkImage(){
        if(adMarkImage == null){
            try{
                adMarkImage = Image.createImage("/admark.png");
          }catch (Exception e) {

          }
        }
        return adMarkImage;
      }

    public static Image getLargeLoadingImage(){
        if(largeLoadingImage == null){
              try{
                  largeLoadingImage = Image.createImage("/Lloading.png");
            }catch (Exception e) {

            }
        }
        return largeLoadingImage;
    }

    /**
     * Checks the record store first and then the memory store, accepting the url as given or with
     * that store's prefix. When neither store holds it, a loading placeholder is returned, the
     * large one for type 1.
     */
    private static Image loadCachedImage(String url, int type){
        Image image;
        byte[] bytes;

        UtilsIntf u = (UtilsIntf)ServiceRegistry.getInstance().getService("UtilsIntf.class.getName()");

        BandwidthChecker store = null;

        store = u.getRmsStore();

        if(!store.exists("rms://" + url) && !store.exists(url)){
            store = u.getMemStore();
            if(!store.exists("mem://" + url) && !store.exists(url)){
                try{
                    if(type == 1){
                        return getLargeLoadingImage();
                    }
                    return getLoadingImage();
                }catch (Exception e) {
                    if(type == 1){
                        return getLargeLoadingImage();
                    }
                    return getLoadingImage();
                }
            }

              bytes = null;
            image = null;
            String key = null;
            if(url.startsWith("mem://")){
                key = url;
            }else{
                key = "mem://" + url;
            }
            try{
                bytes = store.readBytes(key);
                return Image.createImage(new ByteArrayInputStream(bytes));
            }catch (Exception e1) {
                if(type == 1){
                    return getLargeLoadingImage();
                }
                return getLoadingImage();
            }finally{
                  // The finally block runs after the image has been decoded, then closes the store
                  // and deletes the entry, so a memory image is read only once. Ad entries are
                  // kept while AdManager.expiryEnabled is set.
                  store.close();
                try{
                    if(!AdManager.expiryEnabled || !key.endsWith(adsFolder)){
                        store.delete(key);
                    }
              }catch (Exception e2) {

              }
            }

        }
        bytes = null;
        image = null;
        try{
            String key = null;
            if(url.startsWith("rms://")){
                key = url;
            }else{
                key = "rms://" + url;
            }
            bytes = store.readBytes(key);
            return Image.createImage(new ByteArrayInputStream(bytes));
        }catch (Exception e) {
            if(type == 1){
                return getLargeLoadingImage();
            }
            return getLoadingImage();
        }finally{
              store.close();
        }
    }

    /**
     * Runs once: the five sizes come from the data store's size list, with built-in defaults when
     * its first entry is null.
     */
    private static void loadIconSizes() {
        if(iconSizesLoaded){
            return;
        }
        String[] sizeList = new String[5];
          EventSender sender = AppController.getInstance().getDataStore();
          sender.getSizeList().copyInto(sizeList);
          if(sizeList[0] == null){
              sizeList[0] = "220x78";
            sizeList[1] = "300x70";
            sizeList[2] = "116x32";
            sizeList[3] = "162x56";
            sizeList[4] = "55x40";
        }
        // Applies to any size string that none of the checks below match; the small size is always
        // entry 4.
        largeIconSize = sizeList[2];
        smallIconSize = sizeList[4];

        String size = getScreenSize();
        // Identity comparison works because getScreenSize returns only string literals, which Java
        // interns. For example 240x320 with the defaults gives large 220x78 and small 55x40.
        if(size == "240x320"){
            largeIconSize = sizeList[0];
            smallIconSize = sizeList[4];
        }else if(size == "320x240"){
            largeIconSize = sizeList[1];
            smallIconSize = sizeList[4];
        }else if(size == "176x220"){
            largeIconSize = sizeList[3];
              smallIconSize = sizeList[4];
        }else if(size == "128x160"){
            largeIconSize = sizeList[2];
            smallIconSize = sizeList[4];
        }
        iconSizesLoaded = true;
    }

    public static final String getLargeIconSize() {
        if(!iconSizesLoaded){
            loadIconSizes();
        }
        return largeIconSize;
    }

    public static final String getSmallIconSize() {

        if(!iconSizesLoaded){
            loadIconSizes();
        }
        return smallIconSize;
    }

    /**
     * Builds an image with one glyph cell per input character. The strip holds 12 glyphs, so
     * glyphWidth is its width divided by 12, and 12:34 with 10-pixel glyphs gives a 50-pixel-wide
     * image.
     */
    public static final Image renderFontImage(String text, int fontType){
        if(!fontLoaded){
            try{
                fontImage = Image.createImage("/jig_n.fnt");
                glyphWidth = fontImage.getWidth() / 12;
                glyphHeight = fontImage.getHeight();
            }catch (Exception e) {
                fontLoaded = false;
            }
            fontLoaded = true;
        }
        if(!fontLoaded){
            return null;
        }

          int[] glyphIndeces;
            // Type 4 first formats the text with XteaCipher.formatDuration and returns null on an
            // empty result. Types 4 and 5 parse as clock text and all others as a plain integer; a
            // non-numeric text lets NumberFormatException escape.
            if(fontType == 4){
                  text = XteaCipher.formatDuration(text, false);
            if(text == null || text.length() <= 0){
                return null;
            }
            glyphIndeces = parseDigitIndices(text, true);
          }else if(fontType == 5){
            glyphIndeces = parseDigitIndices(text, true);
          }else{
            glyphIndeces = parseDigitIndices(text, false);
          }
          if(glyphIndeces == null || glyphIndeces.length <= 0){
                  return null;
            }

          Image sportScoreImage = Image.createImage(glyphIndeces.length * glyphWidth, glyphHeight);
          Graphics graphics = sportScoreImage.getGraphics();
          // Types 0 to 5 fill the cell with a background colour before drawing; other types leave
          // it blank.
          for(int i = 0; i < glyphIndeces.length; i++ ){
                  switch (fontType){
                  case 0:{
              graphics.setColor(0x00a651);
              graphics.fillRect( i * glyphWidth, 0, glyphWidth, glyphHeight);
              break;
              }
              case 1:{
              graphics.setColor(0xff0000);
              graphics.fillRect( i * glyphWidth, 0, glyphWidth, glyphHeight);
              break;
              }
              case 2:{
              graphics.setColor(0xcc6600);
              graphics.fillRect( i * glyphWidth, 0, glyphWidth, glyphHeight);
              break;
              }
              case 3 : {
              graphics.setColor(0x666666);
              graphics.fillRect( i * glyphWidth, 0, glyphWidth, glyphHeight);
              break;
              }
              case 4:{
              graphics.setColor(0x000000);
              graphics.fillRect( i * glyphWidth, 0, glyphWidth, glyphHeight);
              break;
              }
              case 5:{
              graphics.setColor(0x000000);
              graphics.fillRect( i * glyphWidth, 0, glyphWidth, glyphHeight);
              break;
              }
              }

              // A glyph that cannot be cut from the strip is skipped, leaving only its background.
              try{
              Image glyphImage;
              glyphImage = Image.createImage(fontImage, glyphIndeces[i] * glyphWidth, 0, glyphWidth, glyphHeight, 0);

              graphics.drawImage(glyphImage, i * glyphWidth, 0, Graphics.TOP | Graphics.LEFT);
              }catch (Exception e2) {

              }
          }
          return sportScoreImage;
      }

      /**
       * Returns one strip index per character: digits keep their value, the ':' slot becomes 10
       * and the '%' slot 11. With isClock true the text must contain one of them, otherwise
       * substring throws.
       */
      private static int[] parseDigitIndices( String input, boolean isClock){
        if(input == null || input.length() <= 0){
                return null;
          }
        int colonIndex = -1;
        int number = 0;
        int colonToUse = 0;
        if(isClock){
                colonIndex = input.indexOf(':');
              if(colonIndex != -1){
                  colonToUse  = 1;
            }else{
                  colonIndex = input.indexOf('%');
            colonToUse = 0;
            }
              String part1 = input.substring(0, colonIndex);
              String part2 = input.substring(colonIndex + 1);
              number = Integer.parseInt(part1 + part2);
          }else{
            number = Integer.parseInt(input);
          }

          // Fills from the right so each slot gets its own digit. For example 05:07 parses as 507
          // and yields [0,5,10,0,7]; leading zeros survive because an exhausted number keeps
          // giving 0.
          int[] specialArray = new int[ input.length()];
          for(int i = specialArray.length - 1; i >= 0; i--){
                  if(i == colonIndex){
                        if(colonToUse != 0){
                            specialArray[i] = 10;
                      }else{
                            specialArray[i] = 11;
                    }
                  }else{
                        int digit = (number % 10);
                      number = (number / 10);
                      specialArray[i] = digit;
                }
          }

          return specialArray;
      }

    /**
     * Tries the screen-size folder, then the root, and rethrows the second failure.
     */
    public static Image loadTiledImage(String name, int maxWidth, int maxHeight, boolean isVertical) throws IOException {
        Image image;
        try{
              image = Image.createImage("/" + getScreenSize() + name);
        }catch (IOException e) {
              try{
                  image = Image.createImage("/" + name);
              }catch (Exception e3) {
                  throw e3;
            }
        }

        int height = image.getHeight();
        int width = image.getWidth();
        // Returned unchanged when it already covers both limits or when isVertical is false;
        // otherwise it is repeated across a maxWidth by maxHeight canvas.
        if((height >= maxHeight && width >= maxWidth) || !isVertical){
              return image;
        }

        Image tiledImage = Image.createImage(maxWidth, maxHeight);
        Graphics g = tiledImage.getGraphics();
        // Because the loops use <=, the last tile starts at or before the edge and is clipped; a
        // 20x20 image on 50x40 is drawn at x 0, 20, 40 and y 0, 20, 40.
        for(int y = 0; y <= maxHeight; y += height){
              for(int x = 0; x <= maxWidth; x += width){
                  g.drawImage(image, x, y, g.LEFT | g.TOP);
            }
        }

        return tiledImage;
    }

    /**
     * Uses the same lookup as loadTiledImage but puts a slash between folder and name, and returns
     * null when neither path loads.
     */
    public static Image loadThemedImage(String name) {
          Image image;
        try{
              image = Image.createImage("/" + getScreenSize() + "/" + name);
        }catch (IOException e) {
              try{
                  image = Image.createImage("/" + name);
              }catch (Exception e3) {
                image = null;
            }
        }

              return image;
    }
}
