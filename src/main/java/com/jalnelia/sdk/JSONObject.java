package com.jalnelia.sdk;

import android.util.Log;

import org.json.JSONException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's JSON object: org.json's, built from text without a checked exception, with an
 * unchecked put (xput) and nested objects/arrays handed back as SDK types.
 */
public class JSONObject
  extends org.json.JSONObject
{
  public JSONObject()
  {
    super();
  }

  public JSONObject(Map<String, ?> map)
  {
    super(map);
  }

  /** Text that is null or not a JSON object gives an empty object. */
  public JSONObject(String json)
  {
    super(parse(json));
  }

  private static Map<String, Object> parse(String json)
  {
    Map<String, Object> map = new LinkedHashMap<>();
    if (json == null)
    {
      return map;
    }
    try
    {
      org.json.JSONObject o = new org.json.JSONObject(json);
      for (Iterator<String> it = o.keys(); it.hasNext(); )
      {
        String k = it.next();
        map.put(k, sdk(o.opt(k)));
      }
    }
    catch (JSONException e)
    {
      Log.w("JSONObject", "not a JSON object: " + e.getMessage());
    }
    return map;
  }

  /** Copies org.json objects/arrays (deeply) into SDK ones; other values are returned as they are. */
  static Object sdk(Object v)
  {
    if (v instanceof org.json.JSONObject && !(v instanceof JSONObject))
    {
      org.json.JSONObject o = (org.json.JSONObject) v;
      JSONObject r = new JSONObject();
      for (Iterator<String> it = o.keys(); it.hasNext(); )
      {
        String k = it.next();
        r.xput(k, sdk(o.opt(k)));
      }
      return r;
    }
    if (v instanceof org.json.JSONArray && !(v instanceof JSONArray))
    {
      org.json.JSONArray a = (org.json.JSONArray) v;
      JSONArray r = new JSONArray();
      for (int i = 0; i < a.length(); i++)
      {
        r.put(sdk(a.opt(i)));
      }
      return r;
    }
    return v;
  }

  /** Same as optString(name): never null. */
  public String s(String name)
  {
    return optString(name);
  }

  /** put without the checked exception (a bad value is logged and left out). */
  public JSONObject xput(String name, Object value)
  {
    try
    {
      put(name, value);
    }
    catch (JSONException e)
    {
      Log.w("JSONObject", "xput " + name + ": " + e.getMessage());
    }
    return this;
  }

  @Override
  public JSONObject optJSONObject(String name)
  {
    Object v = opt(name);
    if (!(v instanceof org.json.JSONObject))
    {
      return null;
    }
    if (!(v instanceof JSONObject))
    {
      // Stored back, so later reads and changes see the same object.
      xput(name, v = sdk(v));
    }
    return (JSONObject) v;
  }

  @Override
  public JSONArray optJSONArray(String name)
  {
    Object v = opt(name);
    if (!(v instanceof org.json.JSONArray))
    {
      return null;
    }
    if (!(v instanceof JSONArray))
    {
      xput(name, v = sdk(v));
    }
    return (JSONArray) v;
  }
}
