/*
 * Lenient readers for JSONObject fields. Each returns the value for a key, or a default when the
 * getter throws on a missing key, a wrong type or a null obj. The defaults are "", 0, false, an
 * empty array, or null for an object. The org.json getters convert where they can; getInt turns
 * the string "12" into 12.
 */
package directory.jewish.jewishdirectory.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils
{

  public static String getString(JSONObject obj, String key)
  {
    String value = "";

    try
    {
      value = obj.getString(key);
    }
    catch(Exception ex)
    {
    }

    return value;
  }

  public static int getInt(JSONObject obj, String key)
  {
    int value = 0;

    try
    {
      value = obj.getInt(key);
    }
    catch(Exception ex)
    {
    }

    return value;
  }

  public static double getDouble(JSONObject obj, String key)
  {
    double value = 0;

    try
    {
      value = obj.getDouble(key);
    }
    catch(Exception ex)
    {
    }

    return value;
  }

  public static boolean getBoolean(JSONObject obj, String key)
  {
    boolean value = false;

    try
    {
      value = obj.getBoolean(key);
    }
    catch(Exception ex)
    {
    }

    return value;
  }

  public static long getLong(JSONObject obj, String key)
  {
    long value = 0;

    try
    {
      value = obj.getLong(key);
    }
    catch(Exception ex)
    {
    }

    return value;
  }

  public static JSONArray getJSONArray(JSONObject obj, String key)
  {
    JSONArray array = null;

    try
    {
      array = obj.getJSONArray(key);
    }
    catch(Exception ex)
    {
      // A new empty array is returned, so callers can loop over the result without a null check.
      array = new JSONArray(); 
    }
    
    return array;
  }

  public static JSONObject getJSONObject(JSONObject obj, String key)
  {
    JSONObject jsonObject = null;

    try
    {
      jsonObject = obj.getJSONObject(key);
    }
    catch(Exception ex)
    {
    }

    // Unlike getJSONArray, a missing or non-object value gives null, so callers must check for it.
    return jsonObject;
  }
}
