package com.jalnelia.sdk;

import com.koushikdutta.async.callback.CompletedCallback;

/** The socket has closed: forget it, reset the state and queue one reconnect. */
class ClosedCallback
  implements CompletedCallback
{
  private final ConnectCallback callback;

  ClosedCallback(ConnectCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public void onCompleted(Exception e)
  {
    // Closed and end both report the same lost socket, so only the first one acts.
    if (APIConnection.websocket == null)
    {
      return;
    }
    if (e != null)
    {
      APIConnection.printException(e);
    }
    APIConnection.printLog("webSocket: " + getClass().getSimpleName() + ".onCompleted");
    APIConnection.websocket = null;
    APIConnection.revert_and_reset_state();
    APIConnection.reconn_handler.removeCallbacksAndMessages(null);
    APIConnection.reconn_handler.postDelayed(new ReconnectRunnable(callback), APIConnection.network_retry_timer_value() * 1000);
  }
}
