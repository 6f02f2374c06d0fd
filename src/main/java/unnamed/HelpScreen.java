/*
 * Lists the help topics and opens the chosen one in a shared HelpMenu. Titles come from HelpMenu,
 * with No Video left out when the stored app mode is audio. Back returns to the parent screen or,
 * after playback, steps the cache back.
 */
package unnamed;

public final class HelpScreen extends ListView implements ActionListener {

    private AppController app;
    private BaseScreen parent;

    private HelpMenu helpMenu;

    public static boolean returnFromPlayer = false;

    private int openedIndex;

    /**
     * 1 for audio, 2 for video, 3 otherwise; because it is static and set only on a matching
     * stored value, an earlier mode carries over to later instances.
     */
    private static int mediaMode = 3;

    public HelpScreen(BaseScreen _parent) {
          app = AppController.getInstance();
        // A help screen opened from another one takes over that screen's parent, so Back skips the
        // intermediate help list.
        if(_parent != null && _parent instanceof HelpScreen){
            HelpScreen screen = (HelpScreen) _parent;
              parent = screen.parent;
        }else {
              parent = _parent;
        }

          helpMenu = new HelpMenu(this);

          if( app.isDevMode() ){
            this.setSpacing(0);
            this.setPadding(0);
        }

        // Any failure while reading the stored mode leaves mediaMode unchanged.
        try{
              ServiceRegistry sr = ServiceRegistry.getInstance();
              PersistStore hash = ((PersistStore)sr.getService("PersistHashIntf"));
              if(hash.getValue("app.mode") != null) {
                   if (hash.getValue("app.mode").equals("audio"))
                       mediaMode = 1;
                   else if (hash.getValue("app.mode").equals("video"))
                      mediaMode = 2;
            }

        } catch(Exception e3){}
          this.setTitle("Help");


         if(!app.isDevMode()){
                app.showMenu(this);
                this.setSubtitles("Menu", "Back");
         }else{
             app.showCategories(this, 1);
         }

         String[] items = helpMenu.titles;
         for(int i = 0; i < items.length; i ++ ){
             // In audio mode the No Video title is skipped, so every later title moves up one
             // position.
             if((mediaMode != 1) || (i != helpMenu.noVideoIndex)){
                 MenuItem menuItem = new MenuItem(items[i], null, 4);
                 this.addItem(menuItem);
             }
         }

        Theme.setTitle(null);
          this.setCommandListener(this);
    }

    protected final void onPause() {
          if(this.isMenuOpen()){
              super.onPause();
              return;
        }
          Theme.setTitle(null);
          // The flag is set outside this class and consumed once here.
          if(returnFromPlayer){
                  returnFromPlayer = false;
                  app.getCache().goBack();
                return;
        }

          if(parent != null){
                parent.show();
        }
    }

      /* (non-Javadoc)
         * @see unnamed.ActionListener#onItemSelected(unnamed.Widget)
         */
    public final void onItemSelected(Widget src) {
        openedIndex = this.getSelectedIndex();
        // Example in audio mode: noVideoIndex is 3, so visible position 3 becomes 4, the
        // Networking topic, while position 2 stays 2.
        if((mediaMode == 1) && (helpMenu.noVideoIndex <= openedIndex)){
            openedIndex += 1;
        }
          helpMenu.openItem(openedIndex);
    }

    public final int getOpenedIndex() {
        return openedIndex;
    }

    public final void show(){
        if(app.isDevMode()){
            this.setScrollRange(1, 3);
        }
        super.show();
    }

}
