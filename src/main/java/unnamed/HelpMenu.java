/*
 * Shows the detail page for one help topic picked in HelpScreen, reusing this one list view for
 * every topic. The constructor numbers each topic so its index matches its position in titles and
 * descriptions. openItem either hands off to a separate screen or fills this view with the topic
 * text and an optional button. onItemSelected handles those buttons, using the owner's opened
 * index to choose a tips page, while onPause and onAccepted show the owner again.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class HelpMenu extends ListView implements ActionListener, FormListener {

    /**
     * Help list shown again by onPause and onAccepted.
     */
    private HelpScreen owner;

    private final AppController app;

    private final TextButton encodingCommand;
    private final TextButton tipsCommand;

    /**
     * Public so HelpScreen can build its list from it; descriptions is indexed the same way.
     */
    public final String[] titles;
    private final String[] descriptions;

    private int itemCounter = 0;

    private final int noAudioIndex;
    public final int noVideoIndex;
    private final int networkingIndex;
    private final int promptsIndex;
    private final int contactIndex;
    private final int aboutIndex;

    public HelpMenu(HelpScreen _owner) {

          app = AppController.getInstance();

          encodingCommand = new TextButton("Change Encoding");

          tipsCommand = new TextButton("Tips");

        // Each bare increment skips a topic that only the generic text branch handles. The
        // sequence gives noAudio 1, noVideo 3, networking 4, prompts 5, contact 8 and about 9,
        // matching where those titles sit in the array.
        itemCounter++;
        noAudioIndex = itemCounter++;
        itemCounter++;
        noVideoIndex = itemCounter++;
        networkingIndex = itemCounter++;
        promptsIndex = itemCounter++;
        itemCounter++;
        itemCounter++;
        contactIndex = itemCounter++;
        aboutIndex = itemCounter++;

        titles = new String[] { "Increase Audio","No Audio","Finding Videos", "No Video",
                                "Networking","Prompts/Alerts","Navigation & Controls", "Usage Terms",
                                "Contact us","About"};

        // Entry 7 is built once here from the MIDlet's app property; an absent property is joined
        // in as the text null.
        descriptions = new String[] { "*For Nokia Phones*\n\n1. Please exit the app.\n2. Go to your media Gallery, play any video/audio files.\n"
                + "3. While on Media Player, INCREASE the audio to maximum.\n4. Exit the Media Player, make sure to keep the volume at maximum.\n"
                + "5. Now launch the Streamora app again & enjoy the videos!",

                "Please check that the phone is not in \"SILENT MODE\".\nProfile settings should have \"Application Audio\" or " +
                "\"Warning Tones\" set to \"ON\".\nMedia Player on phone should have volume at maximum.",

                "Videos are organized under various channel categories/genres. Select a channel of interest to see lists of " +
                "videos within that category.\nContent under each channel is refreshed often to provide access to the latest " +
                "and best videos!\nStay tuned!",

                "In case of no video (Error or only audio) post buffering to 100%, press \"Change Encoding\" button below & try " +
                "again.\n",

                "Please verify that the \"Internet Settings\" or \"Access Point Settings\" on your phone are set correctly to " +
                "access the network.\nSelect 'Tips' to read detailed instructions.\n",

                "Please change the \"read user data\" and \"edit user data\" data access settings for Streamora to \"always allow\"." +
                "\nSelect 'Tips' to read detailed instructions.\n",

                "Use Left/Right /Top/Bottom arrow keys for navigation." +
                "Pressing Middle Key [Select/OK] will always open the selected item." +
                "Pressing \"Back\" command lets you back to previous screen.\nPress any key on Player to see " +
                  "the available commands, use Left/Right to navigate on various player buttons.Use Middle Key for action.",

                "Usage Terms & Privacy Policy of this application are available at " + ((MIDlet) app.getMidlet()).getAppProperty("Minezo-App-TnC") +
                ". Please visit the link from your browser to access.",

                "Feedback",

                "About Streamora"};

        owner = _owner;

        this.setCommandListener(this);

    }

    /**
     * index must lie within titles; HelpScreen passes the topic index after undoing its
     * hidden-item shift.
     */
    public final void openItem(int index){
        // The same view serves every topic, so clearing first drops the previous topic's label and
        // button.
        this.clear();
        if(!app.isDevMode()){
                this.setSubtitles(null, "Back");
          }else{
              app.showCategories(this, 3);
        }
        // Contact, about and no-audio open their own screens with owner as the return target, so
        // this cleared view is not shown.
        if(index == contactIndex){
            new FeedbackScreen(owner, false).show();
        }else if(index == aboutIndex){
              new AboutScreen(owner, app.getMidlet()).show();
        } else if(index == noAudioIndex){
              new AudioTestScreen(owner).show();
        }else{
              // Every other topic shows its description; for example index 3 adds and focuses the
              // encoding button, and indices 4 and 5 add the tips button.
              this.setTitle(titles[index]);

              TextLabel label = new TextLabel(descriptions[index]);
              this.addItem(label);

              if(index == noVideoIndex){
                  this.addItem(encodingCommand);
                  this.setFocusedItem(encodingCommand);
            }else if((index == networkingIndex) || (index == promptsIndex)){
                if(!app.isDevMode()){
                        this.setSubtitles(null, "Back");
                  }else{
                      app.showCategories(this, 3);
                }
                  this.addItem(tipsCommand);
                  this.setFocusedItem(tipsCommand);
            }
              this.show();
        }
    }

    protected final void onPause() {
          owner.show();
    }

    /* (non-Javadoc)
         * @see unnamed.FormListener#onAccepted(int)
         */
    public final void onAccepted(int index) {
          owner.show();

    }

    /* (non-Javadoc)
         * @see unnamed.FormListener#onDeclined(int)
         */
    public final void onDeclined(int result) {

    }

    /* (non-Javadoc)
         * @see unnamed.ActionListener#onItemSelected(unnamed.Widget)
         */
    public final void onItemSelected(Widget src) {
        // Flushes the app's data store and confirms with a ConfirmScreen whose listener is this
        // menu, so onAccepted brings back the help list.
        if(src == encodingCommand){

              EventSender sender = app.getDataStore();
              sender.flush();
              ListView cs = new ConfirmScreen("Success!", "Video Encoding Changed!\nTry To Play Video Again.", null, "Back", this, -1);
              if(app.isDevMode()){
                      app.showCategories(cs, 3);
              }

              cs.show();
        } else if(src == tipsCommand){

            // The owner's opened index still names the topic shown here, which tells the two tips
            // topics apart.
            int index = owner.getOpenedIndex();
            if(index == networkingIndex){
                  app.openUrl("http://portal.example/wap/tips.xhtml");
            }else if(index == promptsIndex){
                  // The prompts topic opens the cache's info URL, while the networking topic opens
                  // a fixed page.
                  app.openUrl(app.getCache().getInfoUrl());
            }
        }
    }

}
