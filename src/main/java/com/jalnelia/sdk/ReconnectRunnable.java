package com.jalnelia.sdk;

/** Posted on APIConnection.reconn_handler after a lost or failed connection: connects again. */
final class ReconnectRunnable
  implements Runnable
{
  private final ConnectCallback callback;

  ReconnectRunnable(ConnectCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public void run()
  {
    APIConnection.printLog("webSocket: ReconnectRunnable.run, target " + APIConnection.target_state);
    APIConnection.open(callback);
  }
}
