package com.jalnelia.sdk;

import com.koushikdutta.async.http.WebSocket;

/** Each text frame is one reply: parsed here, handled and dispatched on the main thread. */
final class MessageCallback
  implements WebSocket.StringCallback
{
  private final ConnectCallback callback;

  MessageCallback(ConnectCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public void onStringAvailable(String s)
  {
    JSONObject jo = new JSONObject(s);
    APIConnection.printLog("webSocket: MessageCallback.onStringAvailable " + jo.s("obj") + "/" + jo.s("act"));
    APIConnection.received(jo);
  }
}
