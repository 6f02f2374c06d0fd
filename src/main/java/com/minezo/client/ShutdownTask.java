package com.minezo.client;

/**
 * Runs stopServices off the calling thread for a conditional destroyApp.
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
    midlet.stopServices();

  }
}
