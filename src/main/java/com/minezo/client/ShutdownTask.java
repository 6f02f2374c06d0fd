package com.minezo.client;

import unnamed.ExitScreen;

/**
 * Runs stopServices off the calling thread for a conditional destroyApp, then lets the exit screen
 * end the MIDlet.
 */
final class ShutdownTask implements Runnable
{
  private final MinezoMIDlet2 midlet;

  ShutdownTask(MinezoMIDlet2 midlet)
  {
    this.midlet = midlet;

  }

  public final void run()
  {
    try
    {
      midlet.stopServices();
    }
    finally
    {
      // The exit screen ends the MIDlet once the services are down.
      ExitScreen.onServicesStopped();
    }
  }
}
