/*
 * Handles the result of a websocket connect attempt using the static APIConnection state. On
 * failure, when no socket is already stored, it resets state and schedules a ReconnectRunnable
 * after the retry timer. On success it stores the socket, cancels pending reconnects, attaches
 * message, close and end callbacks, resets the failure counter and resumes the action named by
 * target_state.
 */
package com.jalnelia.sdk;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

final class ConnectCallback
  implements AsyncHttpClient.WebSocketConnectCallback
{
  @Override
  public void onCompleted(Exception e, WebSocket websocket)
  {
    if (e != null)
    {
      // A failure while a socket is already stored is logged and dropped, so the existing
      // connection and state are left untouched.
      if (APIConnection.websocket != null)
      {
        APIConnection.printLog("webSocket: WebSocketConnectCallback.onCompleted Exception, ignored!");
        return;
      }
      APIConnection.printException(e);
      APIConnection.printLog("webSocket: WebSocketConnectCallback.onCompleted Exception");
      APIConnection.revert_and_reset_state();
      // Clearing the handler first keeps only one reconnect pending; the timer is in seconds, so a
      // value of 5 gives a 5000 ms delay.
      APIConnection.reconn_handler.removeCallbacksAndMessages(null);
      APIConnection.reconn_handler.postDelayed(new ReconnectRunnable(this), APIConnection.network_retry_timer_value() * 1000);
      return;
    }
    APIConnection.printLog("webSocket: WebSocketConnectCallback.onCompleted new connection");
    APIConnection.websocket = websocket;
    APIConnection.reconn_handler.removeCallbacksAndMessages(null);
    websocket.setStringCallback(new MessageCallback(this));
    websocket.setClosedCallback(new ClosedCallback(this));
    websocket.setEndCallback(new EndCallback(this));
    APIConnection.network_retry_failure_counter_reset();
    // Resume whatever the connection was opened for
    if (APIConnection.target_state == APIConnection.States.SERVERINFO_REQ)
    {
      APIConnection.server_info();
      return;
    }
    if (APIConnection.target_state == APIConnection.States.INITIAL_LOGIN)
    {
      APIConnection.login(true);
      return;
    }
    if (APIConnection.target_state == APIConnection.States.SESSION_LOGIN)
    {
      APIConnection.login(false);
      return;
    }
    if (APIConnection.target_state == APIConnection.States.REGISTRATION)
    {
      APIConnection.register();
      return;
    }
    // Guest send moves the state to LOGIN_SCREEN_ENABLED before sending; any other target state
    // gets no follow-up action.
    if (APIConnection.target_state == APIConnection.States.GUEST_SEND)
    {
      APIConnection.changeState(APIConnection.States.LOGIN_SCREEN_ENABLED, false);
      APIConnection.guestSend();
    }
  }
}
