/*
 * Handles the install broadcast that carries a "referrer" extra. It parses the referrer's
 * query-style text into key/value pairs, stores each pair in the "CATS" private preferences, then
 * hands the same intent to SingleInstallBroadcastReceiver. getInstallParams later reads four utm_
 * keys back from those preferences, so it returns values only after a referrer has been stored.
 */
package com.zf.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.zf.utils.ZLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class InstallReceiver extends BroadcastReceiver {

  static final String TAG = "InstallReceiver";

  /**
   * Copies one preference into the map only when it is set and non-empty, so an unset key is left
   * out of the map rather than mapped to "".
   */
  private void addParamToMap(SharedPreferences prefs, String param, Map<String, String> map){
      String val = prefs.getString(param, "");
      if(!"".equals(val))
        map.put(param,val);
  }

  /**
   * Uses the text after the first "?" if there is one, otherwise the whole string, then splits it
   * on "&" and each piece on "=". For example "a?x=1&y&z=2=3" gives {x=1, z=2}: "y" has no value
   * and is skipped, and anything after a second "=" is dropped. A later duplicate key overwrites
   * an earlier one, and values are not decoded.
   */
  private static HashMap<String,String> getHashMapFromQuery(String s) {
    HashMap<String,String> query_pairs = new HashMap<String, String>();
    String query = s;
    int posQuestionMark = s.indexOf("?");
    if(posQuestionMark != -1)
      query = s.substring(posQuestionMark+1);
    String[] pairs = query.split("&");

    for (String pair : pairs) {

      String[] kv = pair.split("=");
      if(kv.length>=2)
        query_pairs.put(kv[0], kv[1]);
    }
    return query_pairs;
  }
  
  private static SharedPreferences getPreferences(final Context context) {
    return context.getSharedPreferences("CATS", Context.MODE_PRIVATE );
  }
  
  public Map<String, String> getInstallParams(final Context context){
    // Restore preferences
    SharedPreferences prefs = getPreferences(context);

    // TreeMap returns the keys sorted by name, whatever order they were added in.
    Map<String, String> senddata = new TreeMap<String, String>();
    addParamToMap(prefs,"utm_source",senddata);
    addParamToMap(prefs,"utm_campaign",senddata);
    addParamToMap(prefs,"utm_medium",senddata);
    addParamToMap(prefs,"utm_content",senddata);

    return senddata;
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    String referrer = intent.getExtras().getString("referrer");
    if(referrer == null) {
      ZLog.w(TAG, "onReceive, referrer string is null");
      return;
    }
    
    ZLog.i(TAG,"onReceive, " + referrer);
    
    HashMap<String,String> getParams = getHashMapFromQuery(referrer);
    
    // We need an Editor object to make preference changes.
    SharedPreferences settings = getPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    
    // Every parsed key is written, not only the utm_ ones, and commit writes them synchronously
    // before the intent is forwarded.
    Iterator<Map.Entry<String, String>> it = getParams.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> pair = it.next();
      editor.putString(pair.getKey(),pair.getValue());
      ZLog.i(TAG,"UTM Tag: " + pair.getKey() + " -> " + pair.getValue());
    }
    editor.commit();

    ZLog.i(TAG," AppsFlyerLib().onReceive()");
    SingleInstallBroadcastReceiver aFlyer = new SingleInstallBroadcastReceiver();
    aFlyer.onReceive(context, intent);
  }
}
