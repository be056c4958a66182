package com.jalnelia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one server connection: JSON text frames (obj/act) over a WebSocket, with the login
 * state machine. Every reply goes to every registered Handler as what 102, obj = JSONObject.
 * All state work runs on the main thread; calls from other threads are posted there.
 */
public final class APIConnection
{
  /**
   * DISCONNECTED: no socket. LOGIN_SCREEN_ENABLED: connected as a guest. LOGGED_IN: logged in.
   * SERVERINFO_REQ, INITIAL_LOGIN, SESSION_LOGIN, REGISTRATION: that request awaits its reply.
   * GUEST_SEND is only a target: connect, then send as a guest.
   */
  public enum States
  {
    DISCONNECTED, SERVERINFO_REQ, INITIAL_LOGIN, SESSION_LOGIN, REGISTRATION, GUEST_SEND, LOGIN_SCREEN_ENABLED, LOGGED_IN
  }

  private static final int MSG_REPLY = 102;
  private static final String TAG = "APIConnection";

  public static JSONObject server_info;
  public static JSONObject user_info;
  public static JSONObject registration;
  public static volatile States state = States.DISCONNECTED;
  // What the next connection is opened for (see ConnectCallback)
  public static volatile States target_state = States.SERVERINFO_REQ;
  public static volatile WebSocket websocket;
  public static final Handler reconn_handler = new Handler(Looper.getMainLooper());

  // Separate from reconn_handler, whose queue ConnectCallback clears
  private static final Handler main_handler = new Handler(Looper.getMainLooper());
  private static final List<Handler> handlers = new CopyOnWriteArrayList<>();
  // Frames waiting for the connection and the login (or the guest state)
  private static final List<String> held = new ArrayList<>();
  private static Context context;
  private static String server_url;
  private static String login_name;
  private static String login_passwd;
  private static States prev_state = States.DISCONNECTED;
  private static Future<WebSocket> pending;
  private static volatile int failures;

  private APIConnection()
  {
  }

  /** Called once by the application: the default server URL (System property server.url wins). */
  public static void init(Context ctx, String url)
  {
    context = ctx.getApplicationContext();
    server_url = url;
  }

  /** From another thread, r is posted to the main thread and true returned. */
  private static boolean offMain(Runnable r)
  {
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      return false;
    }
    main_handler.post(r);
    return true;
  }

  /** Opens the socket unless one is open or being opened. */
  static void open(ConnectCallback callback)
  {
    if (offMain(() -> open(callback)))
    {
      return;
    }
    if (websocket != null || (pending != null && !pending.isDone()))
    {
      return;
    }
    String url = System.getProperty("server.url");
    if (url == null || url.isEmpty())
    {
      url = server_url;
    }
    if (url == null)
    {
      printLog("webSocket: no server url, init() not called");
      return;
    }
    printLog("webSocket: connecting to " + url + ", target " + target_state);
    pending = AsyncHttpClient.getDefaultInstance().websocket(url, null, callback);
  }

  private static void write(String frame)
  {
    WebSocket ws = websocket;
    if (ws != null)
    {
      ws.send(frame);
    }
  }

  private static JSONObject request(String act)
  {
    return new JSONObject().xput("obj", "person").xput("act", act);
  }

  private static States guest_target()
  {
    return server_info == null ? States.SERVERINFO_REQ : States.GUEST_SEND;
  }

  public static void send(HashMap<String, Object> params)
  {
    send(new JSONObject(params));
  }

  public static void send(JSONObject jo)
  {
    // Serialised now: callers reuse and change their maps after the call
    sendFrame(jo.toString());
  }

  private static void sendFrame(String frame)
  {
    if (offMain(() -> sendFrame(frame)))
    {
      return;
    }
    if (websocket != null && (state == States.LOGGED_IN || state == States.LOGIN_SCREEN_ENABLED))
    {
      write(frame);
      return;
    }
    held.add(frame);
    if (websocket == null && state == States.DISCONNECTED)
    {
      if (target_state == States.GUEST_SEND || target_state == States.SERVERINFO_REQ)
      {
        target_state = guest_target();
      }
      open(new ConnectCallback());
    }
  }

  /** Sends the held frames once connected as a guest or logged in. */
  public static void guestSend()
  {
    if (offMain(APIConnection::guestSend))
    {
      return;
    }
    if (websocket == null || (state != States.LOGGED_IN && state != States.LOGIN_SCREEN_ENABLED))
    {
      return;
    }
    List<String> frames = new ArrayList<>(held);
    held.clear();
    for (String frame : frames)
    {
      write(frame);
    }
  }

  public static void registerHandler(Handler handler)
  {
    if (!handlers.contains(handler))
    {
      handlers.add(handler);
    }
  }

  public static void removeHandler(Handler handler)
  {
    handlers.remove(handler);
  }

  /** A reply: session replies drive the state, then every handler gets it as what 102. */
  static void received(JSONObject jo)
  {
    if (offMain(() -> received(jo)))
    {
      return;
    }
    String act = jo.s("act");
    if (jo.s("obj").equals("person") && act.equals("server_info"))
    {
      if (jo.optJSONObject("server_info") != null)
      {
        server_info = jo.optJSONObject("server_info");
      }
      if (state == States.SERVERINFO_REQ)
      {
        changeState(prev_state == States.LOGGED_IN ? States.LOGGED_IN : States.LOGIN_SCREEN_ENABLED, false);
        target_state = is_logged_in() && login_name != null ? States.SESSION_LOGIN : States.GUEST_SEND;
      }
    }
    else if (jo.s("obj").equals("person")
      && ((act.equals("login") && (state == States.INITIAL_LOGIN || state == States.SESSION_LOGIN))
      || (act.equals("register") && state == States.REGISTRATION)))
    {
      boolean ok = jo.s("error").isEmpty() && jo.optJSONObject("user_info") != null;
      if (ok && jo.optJSONObject("server_info") != null)
      {
        server_info = jo.optJSONObject("server_info");
      }
      if (ok && act.equals("login"))
      {
        user_info = jo.optJSONObject("user_info");
        changeState(States.LOGGED_IN, false);
        target_state = States.SESSION_LOGIN;
      }
      else
      {
        // A refused login forgets its credential; a registration goes back either way (the
        // screen logs in with credential() and connect() after a success).
        if (act.equals("login"))
        {
          login_name = null;
          login_passwd = null;
        }
        changeState(prev_state == States.LOGGED_IN ? States.LOGGED_IN : States.LOGIN_SCREEN_ENABLED, false);
        target_state = is_logged_in() && login_name != null ? States.SESSION_LOGIN : guest_target();
      }
    }
    guestSend();
    for (Handler h : handlers)
    {
      h.sendMessage(h.obtainMessage(MSG_REPLY, jo));
    }
  }

  /** Stores the credential and logs in, connecting first if needed. */
  public static void login(String user, String pass)
  {
    if (offMain(() -> login(user, pass)))
    {
      return;
    }
    login_name = user;
    login_passwd = pass;
    target_state = States.INITIAL_LOGIN;
    if (websocket != null)
    {
      login(true);
    }
    else
    {
      open(new ConnectCallback());
    }
  }

  /** Sends the login frame with the stored credential: initial (user) or session (re-)login. */
  public static void login(boolean initial)
  {
    if (offMain(() -> login(initial)))
    {
      return;
    }
    States s = initial ? States.INITIAL_LOGIN : States.SESSION_LOGIN;
    if (websocket == null)
    {
      target_state = s;
      open(new ConnectCallback());
      return;
    }
    changeState(s, true);
    write(request("login").xput("login_name", login_name).xput("login_passwd", login_passwd).toString());
  }

  public static void loginx(JSONObject jo)
  {
    JSONObject r = request("loginx");
    for (Iterator<String> it = jo.keys(); it.hasNext(); )
    {
      String k = it.next();
      r.xput(k, jo.opt(k));
    }
    send(r);
  }

  public static void logout()
  {
    if (offMain(APIConnection::logout))
    {
      return;
    }
    write(request("logout").toString());
    login_name = null;
    login_passwd = null;
    user_info = null;
    target_state = guest_target();
    changeState(websocket != null ? States.LOGIN_SCREEN_ENABLED : States.DISCONNECTED, false);
    guestSend();
  }

  /** Keeps the registration and sends it, connecting first if needed. */
  public static void register(JSONObject jo)
  {
    if (offMain(() -> register(jo)))
    {
      return;
    }
    registration = jo;
    target_state = States.REGISTRATION;
    if (websocket != null)
    {
      register();
    }
    else
    {
      open(new ConnectCallback());
    }
  }

  /** Sends the kept registration. */
  public static void register()
  {
    if (offMain(APIConnection::register))
    {
      return;
    }
    if (registration == null)
    {
      return;
    }
    if (websocket == null)
    {
      target_state = States.REGISTRATION;
      open(new ConnectCallback());
      return;
    }
    changeState(States.REGISTRATION, true);
    write(new JSONObject(registration.toString()).xput("obj", "person").xput("act", "register").toString());
  }

  /** Asks for server_info (download_path, upload_to, proj). */
  public static void server_info()
  {
    if (offMain(APIConnection::server_info))
    {
      return;
    }
    if (websocket == null)
    {
      target_state = States.SERVERINFO_REQ;
      open(new ConnectCallback());
      return;
    }
    changeState(States.SERVERINFO_REQ, true);
    write(request("server_info").toString());
  }

  public static void credential(String phone, String password)
  {
    login_name = phone;
    login_passwd = password;
  }

  /** Connects, or logs in again with the stored credential when already connected. */
  public static void connect()
  {
    if (offMain(APIConnection::connect))
    {
      return;
    }
    target_state = login_name != null ? States.INITIAL_LOGIN : guest_target();
    if (websocket == null)
    {
      open(new ConnectCallback());
    }
    else if (login_name != null)
    {
      login(true);
    }
  }

  public static boolean is_logged_in()
  {
    return state == States.LOGGED_IN;
  }

  /** revertible: remember the current (settled) state to go back to if the request is refused. */
  public static void changeState(States s, boolean revertible)
  {
    if (offMain(() -> changeState(s, revertible)))
    {
      return;
    }
    if (revertible && (state == States.DISCONNECTED || state == States.LOGIN_SCREEN_ENABLED || state == States.LOGGED_IN))
    {
      prev_state = state;
    }
    printLog("state: " + state + " -> " + s);
    state = s;
  }

  /**
   * The socket is gone: back to DISCONNECTED, and the next connection resumes what was going on
   * (a session logs in again with the stored credential).
   */
  public static void revert_and_reset_state()
  {
    if (offMain(APIConnection::revert_and_reset_state))
    {
      return;
    }
    switch (state)
    {
      case LOGGED_IN:
      case SESSION_LOGIN:
        target_state = login_name != null ? States.SESSION_LOGIN : guest_target();
        break;
      case INITIAL_LOGIN:
      case REGISTRATION:
      case SERVERINFO_REQ:
        target_state = state;
        break;
      case LOGIN_SCREEN_ENABLED:
        target_state = guest_target();
        break;
      default:
        // Not connected yet: the target stays
        break;
    }
    changeState(States.DISCONNECTED, false);
  }

  /** Seconds before the next reconnect: 1, 2, 4 .. up to 30; each call counts one failure. */
  public static int network_retry_timer_value()
  {
    int value = Math.min(30, 1 << Math.min(failures, 5));
    failures++;
    return value;
  }

  public static void network_retry_failure_counter_reset()
  {
    failures = 0;
  }

  public static void printLog(String s)
  {
    Log.d(TAG, s);
  }

  public static void printException(Exception e)
  {
    Log.w(TAG, e.toString(), e);
  }
}
