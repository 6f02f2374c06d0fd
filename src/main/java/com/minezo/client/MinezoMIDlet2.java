package com.minezo.client;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppController;
import unnamed.ExitScreen;

public class MinezoMIDlet2 extends MIDlet
{
  private AppController controller;
  
  public MinezoMIDlet2()
  {

  }

  /**
   * Both paths mark feedback sent and show the exit screen. A conditional exit (the app's own Exit)
   * hands cleanup to ShutdownTask and returns at once, and the exit screen then calls
   * notifyDestroyed; an unconditional one (from the AMS) cleans up inline, then holds the screen
   * 2000 ms.
   */
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException
  {
    if (!unconditional)
    {
      ExitScreen.feedbackSent = true;

      new ExitScreen().show();

      // Shut the services down on a separate thread.
      Thread thread = new Thread(new ShutdownTask(this));
      thread.start();
      
    }
    else
    {
      stopServices();
      
      ExitScreen.feedbackSent = true;

      new ExitScreen().show();
      try
      {
        Thread.sleep(2000);
      }
      catch (InterruptedException ex)
      {
        ex.printStackTrace();
      }
    }
  }

  protected void pauseApp()
  {
  }

  protected void startApp()
  {
    controller = AppController.initialize(this);
  }

  
  public final void stopServices()
  {
    // Each of the first two cleanups is guarded on its own, so a failure in one never skips the
    // next.
    try
    {
      if (controller.getCache() != null)
        controller.getCache().cleanupPrimaryRecords();
    }
    catch (Exception ex)
    {
    }

    try
    {
      if (controller.getCache() != null)
        controller.getCache().cleanupPromoRecords();
    }
    catch (Exception ex)
    {
    }
    
    // This last cleanup is not guarded, so its exceptions reach the caller.
    if (controller.getCache() != null)
      controller.getCache().deleteOldRecords();
  }
}
