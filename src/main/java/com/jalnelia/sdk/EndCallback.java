package com.jalnelia.sdk;

/** The socket has ended: the same as a close (only the first of the two acts). */
final class EndCallback
  extends ClosedCallback
{
  EndCallback(ConnectCallback callback)
  {
    super(callback);
  }
}
