package com.jalnelia.sdk;

import android.util.Log;

import org.json.JSONException;

/** The SDK's JSON array: org.json's, with nested objects handed back as SDK JSONObjects. */
public class JSONArray
  extends org.json.JSONArray
{
  public JSONArray()
  {
    super();
  }

  @Override
  public JSONObject optJSONObject(int index)
  {
    Object v = opt(index);
    if (!(v instanceof org.json.JSONObject))
    {
      return null;
    }
    if (!(v instanceof JSONObject))
    {
      // Stored back, so later reads and changes see the same object.
      v = JSONObject.sdk(v);
      try
      {
        put(index, v);
      }
      catch (JSONException e)
      {
        Log.w("JSONArray", "optJSONObject " + index + ": " + e.getMessage());
      }
    }
    return (JSONObject) v;
  }
}
