/*
 * Stand-in for the YFDataAgent analytics SDK, which a game brings itself: a small working
 * replacement with only the members that ThinkingGameEngineApi calls. Its server is not rebuilt:
 * each upload is written to android.util.Log under the tag YFDataAgent, as one JSON line.
 */
package com.zenratra.sdk.dataacqu;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenratra.sdk.dataacqu.listener.AcquExitCallBack;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class YFDataAgent {
    private static final Map<String, YFDataAgent> sAgents = new HashMap<>();
    private static JSONObject sSuperProperties = new JSONObject();
    private static Context sContext;
    private static boolean sDebug;

    private final String appId;
    private final List<JSONObject> queue = new ArrayList<>();
    private final JSONObject userProperties = new JSONObject();
    private String loginId;

    private YFDataAgent(String appId) {
        this.appId = appId;
    }

    /** Keeps the application context and records the first start and each day the SDK starts on. */
    public static void init(Context context, Object config) {
        sContext = context.getApplicationContext();
        SharedPreferences prefs = prefs();
        long now = System.currentTimeMillis();
        Set<String> days = new HashSet<>(prefs.getStringSet("days", new HashSet<String>()));
        days.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now)));
        SharedPreferences.Editor editor = prefs.edit().putStringSet("days", days);
        if (!prefs.contains("firstStart")) {
            editor.putLong("firstStart", now);
            editor.putString("fid", UUID.randomUUID().toString());
        }
        editor.apply();
    }

    public static YFDataAgent sharedInstance(Context context, String appId) {
        YFDataAgent agent = sAgents.get(appId);
        if (agent == null) {
            agent = new YFDataAgent(appId);
            sAgents.put(appId, agent);
        }
        return agent;
    }

    public static void deBugDevice() {
        sDebug = true;
    }

    public static void setSuperProperties(JSONObject properties) throws JSONException {
        if (properties != null) {
            merge(sSuperProperties, properties);
        }
    }

    public static JSONObject getSuperProperties() throws JSONException {
        return new JSONObject(sSuperProperties.toString());
    }

    public static void unsetSuperProperty(String property) {
        sSuperProperties.remove(property);
    }

    public static void clearSuperProperties() {
        sSuperProperties = new JSONObject();
    }

    public void trackEvent(String eventName, JSONObject properties) throws JSONException {
        JSONObject merged = getSuperProperties();
        if (properties != null) {
            merge(merged, properties);
        }
        JSONObject event = new JSONObject().put("event", eventName).put("time", System.currentTimeMillis())
                .put("appId", appId).put("properties", merged);
        if (loginId != null) {
            event.put("loginId", loginId);
        }
        queue.add(event);
        if (sDebug) {
            flush();
        }
    }

    public void login(String loginId, String extra) {
        this.loginId = loginId;
    }

    /** Uploads the queued events and the user properties, then empties the queue. */
    public void flush() throws JSONException {
        JSONObject upload = new JSONObject().put("appId", appId).put("events", new JSONArray(queue))
                .put("user", userProperties);
        Log.i("YFDataAgent", upload.toString());
        queue.clear();
    }

    public void userSet(String properties) throws JSONException {
        updateUser(properties, "set");
    }

    public void userSetOnce(String properties) throws JSONException {
        updateUser(properties, "setOnce");
    }

    public void userAdd(String properties) throws JSONException {
        updateUser(properties, "add");
    }

    private void updateUser(String properties, String operation) throws JSONException {
        JSONObject given = new JSONObject(properties);
        for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (operation.equals("add")) {
                userProperties.put(key, userProperties.optDouble(key, 0) + given.getDouble(key));
            } else if (operation.equals("set") || !userProperties.has(key)) {
                userProperties.put(key, given.get(key));
            }
        }
    }

    public int getActiviteDays() {
        return prefs().getStringSet("days", new HashSet<String>()).size();
    }

    public long getFirstStartTime() {
        return prefs().getLong("firstStart", 0);
    }

    public String getBid() {
        return sContext.getPackageName();
    }

    public String getYFDataFid() {
        return prefs().getString("fid", "");
    }

    public String getGeo() throws JSONException {
        Locale locale = Locale.getDefault();
        return new JSONObject().put("country", locale.getCountry()).put("language", locale.getLanguage())
                .put("timeZone", TimeZone.getDefault().getID()).toString();
    }

    public void getRegoin(RegionCallback callback) {
        String country = Locale.getDefault().getCountry();
        if (country.isEmpty()) {
            callback.onRegFailed("the device names no country");
        } else {
            callback.onRegSuccess(country);
        }
    }

    public void exitApp(AcquExitCallBack callBack) throws JSONException {
        flush();
        callBack.onExit();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences("yfdataagent", Context.MODE_PRIVATE);
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }
}
