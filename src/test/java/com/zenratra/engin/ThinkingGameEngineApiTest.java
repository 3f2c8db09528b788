/*
 * Drives the Unity-facing analytics bridge under Robolectric by calling its methods with JSON
 * strings, then reads the effects back from the log: uploads appear under the tag YFDataAgent and
 * answers to the game under the tag UnityPlayer. The helpers turn those log lines back into JSON,
 * so no server is needed. Each test registers its appId with sharedInstance before any other call,
 * because the bridge is expected to ignore calls for an appId it does not know. The log checks
 * rely on Robolectric clearing ShadowLog before each test, so each test sees only its own lines.
 */
package com.zenratra.engin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Static state lives on across tests, so each test registers an appId of its own. */
@RunWith(RobolectricTestRunner.class)
public class ThinkingGameEngineApiTest {
    private final ThinkingGameEngineApi api = new ThinkingGameEngineApi();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the message text of every line logged under the tag, oldest first; an empty list
     * means nothing was logged under it in this test.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Parses the newest upload line and throws IndexOutOfBoundsException when nothing was
     * uploaded, so call it only after a flush, an exit or a track in debug mode.
     */
    private static JSONObject lastUpload() throws Exception {
        List<String> uploads = logged("YFDataAgent");
        return new JSONObject(uploads.get(uploads.size() - 1));
    }

    /** Debug mode, once on, stays on for later tests and uploads each event alone. */
    private static List<JSONObject> uploadedEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String upload : logged("YFDataAgent")) {
            // Each upload line is one JSON object whose "events" array held the queue at flush
            // time. Flattening all lines gives every event of this test in the order tracked,
            // whether the events came in one flush or, in debug mode, one upload each.
            JSONArray array = new JSONObject(upload).getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        }
        return events;
    }

    /**
     * The UnityPlayer stub logs "gameObject.method message". The prefix check pins the receiver to
     * YFAnalytics.OnSdkCallback, and because that name holds no space, the text after the first
     * space is the JSON payload.
     */
    private static JSONObject lastSentToGame() throws Exception {
        List<String> sent = logged("UnityPlayer");
        String message = sent.get(sent.size() - 1);
        assertTrue(message.startsWith("YFAnalytics.OnSdkCallback "));
        return new JSONObject(message.substring(message.indexOf(' ') + 1));
    }

    @Test
    public void sharedInstanceResolvesInstanceNameAndDefault() {
        // With an instanceName, the bridge is expected to register the instance under that name,
        // so safeCheck finds "reg-main" but not "reg-app".
        api.sharedInstance(context, "{\"appId\":\"reg-app\",\"instanceName\":\"reg-main\"}");
        assertNotNull(api.safeCheck("{\"appId\":\"reg-main\"}"));
        assertNull(api.safeCheck("{\"appId\":\"reg-app\"}"));
        // Without an appId nothing is registered, not even under the instanceName.
        api.sharedInstance(context, "{\"instanceName\":\"reg-none\"}");
        assertNull(api.safeCheck("{\"appId\":\"reg-none\"}"));

        // An empty object yields the default appId. The test only checks that it is non-empty,
        // because earlier tests may already have registered other instances.
        String first = api.getAppId("{}");
        assertFalse(first.isEmpty());
        assertNotNull(api.getCurrentInstance(first));
        // An empty appId string must resolve to that same default instance, not to a missing one.
        assertSame(api.getCurrentInstance(first), api.safeCheck("{\"appId\":\"\"}"));
        assertEquals("reg-main", api.getAppId("{\"appId\":\"reg-main\"}"));
    }

    @Test
    public void trackCarriesLoginAndSuperPropertiesOverlaidByItsOwn() throws Exception {
        api.sharedInstance(context, "{\"appId\":\"track-app\"}");
        api.setSuperProperties("{\"appId\":\"track-app\",\"properties\":{\"track-a\":1,\"track-b\":1}}");
        api.login("{\"appId\":\"track-app\",\"loginId\":\"user-7\"}");
        // Traced: the super properties {track-a:1, track-b:1} are copied first and the event's own
        // {track-b:2} is laid over them, giving track-a 1 and track-b 2.
        api.track("{\"appId\":\"track-app\",\"eventName\":\"buy\",\"properties\":{\"track-b\":2}}");
        // A properties value that is not an object is expected to be dropped, so this event keeps
        // the super value track-b 1.
        api.track("{\"appId\":\"track-app\",\"eventName\":\"open\",\"properties\":5}");
        api.flush("{\"appId\":\"track-app\"}");
        // Super properties are static and shared by all appIds, so the keys are unset after the
        // upload to keep them out of later tests' events.
        api.unsetSuperProperty("{\"appId\":\"track-app\",\"property\":\"track-a\"}");
        api.unsetSuperProperty("{\"appId\":\"track-app\",\"property\":\"track-b\"}");

        List<JSONObject> events = uploadedEvents();
        // Index 0 is "buy" whether one flush uploaded both events or debug mode uploaded each one
        // alone.
        JSONObject event = events.get(0);
        assertEquals("track-app", event.getString("appId"));
        assertEquals("buy", event.getString("event"));
        assertEquals("user-7", event.getString("loginId"));
        assertEquals(1, event.getJSONObject("properties").getInt("track-a"));
        assertEquals(2, event.getJSONObject("properties").getInt("track-b"));
        JSONObject open = events.get(1);
        assertEquals(1, open.getJSONObject("properties").getInt("track-b"));
    }

    @Test
    public void superPropertiesSetUnsetAndClear() throws Exception {
        api.sharedInstance(context, "{\"appId\":\"super-app\"}");
        String app = "\"appId\":\"super-app\"";
        api.setSuperProperties("{" + app + ",\"properties\":{\"super-p\":1,\"super-q\":\"x\"}}");
        // A value that is not an object must leave the earlier super properties untouched, as the
        // next assertions check.
        api.setSuperProperties("{" + app + ",\"properties\":\"not an object\"}");
        JSONObject got = new JSONObject(api.getSuperProperties("{" + app + "}"));
        assertEquals(1, got.getInt("super-p"));
        assertEquals("x", got.getString("super-q"));

        api.unsetSuperProperty("{" + app + ",\"property\":\"super-q\"}");
        got = new JSONObject(api.getSuperProperties("{" + app + "}"));
        assertTrue(got.has("super-p"));
        assertFalse(got.has("super-q"));

        // Clearing replaces the whole shared set, so "{}" is expected no matter what earlier tests
        // set.
        api.clearSuperProperties("{" + app + "}");
        assertEquals("{}", api.getSuperProperties("{" + app + "}"));
    }

    @Test
    public void userPropertiesSetSetOnceAndAdd() throws Exception {
        api.sharedInstance(context, "{\"appId\":\"user-app\"}");
        String app = "\"appId\":\"user-app\"";
        api.userSet("{" + app + ",\"properties\":{\"name\":\"Ann\",\"level\":1}}");
        // Traced: set overwrites level 1 with 2. setOnce then keeps name "Ann" but adds vip,
        // because vip was absent. add sums gold from 0+5 to 5+3 = 8.
        api.userSet("{" + app + ",\"properties\":{\"level\":2}}");
        api.userSetOnce("{" + app + ",\"properties\":{\"name\":\"Bob\",\"vip\":true}}");
        api.userAdd("{" + app + ",\"properties\":{\"gold\":5}}");
        api.userAdd("{" + app + ",\"properties\":{\"gold\":3}}");
        // An array is not an object of properties and is expected to change nothing, so the user
        // holds exactly four keys: name, level, vip and gold.
        api.userSet("{" + app + ",\"properties\":[1]}");
        api.flush("{" + app + "}");

        JSONObject user = lastUpload().getJSONObject("user");
        assertEquals("Ann", user.getString("name"));
        assertEquals(2, user.getInt("level"));
        assertTrue(user.getBoolean("vip"));
        // In the YFDataAgent stub, sums are stored as doubles (8.0 here), which getInt reads back
        // as 8.
        assertEquals(8, user.getInt("gold"));
        assertEquals(4, user.length());
    }

    @Test
    public void installFacts() throws Exception {
        long before = System.currentTimeMillis();
        api.sharedInstance(context, "{\"appId\":\"facts-app\"}");
        String app = "{\"appId\":\"facts-app\"}";
        // Activity days count the distinct calendar dates the SDK started on, so a single start
        // today gives "1".
        assertEquals("1", api.getActiviteDays(app));
        long first = Long.parseLong(api.getFirstStartTime(app));
        assertTrue(first >= before && first <= System.currentTimeMillis());
        assertEquals(context.getPackageName(), api.getBid(app));
        String fid = api.getYFDataFid(app);
        assertFalse(fid.isEmpty());
        // Registering the same appId again must not reset the install facts: the fid and the first
        // start time stay as first recorded.
        api.sharedInstance(context, app);
        assertEquals(fid, api.getYFDataFid(app));
        assertEquals(String.valueOf(first), api.getFirstStartTime(app));
        assertEquals(Locale.getDefault().getCountry(), new JSONObject(api.getGeo(app)).getString("country"));
    }

    @Test
    public void getRegionSendsCountryOrFailure() throws Exception {
        api.sharedInstance(context, "{\"appId\":\"region-app\"}");
        // Expects the default locale to name a country, which gives code 200 with that country as
        // the data.
        api.getRegion("{\"appId\":\"region-app\"}");
        JSONObject sent = lastSentToGame();
        assertEquals("EAS_GETREG", sent.getString("JSON_TAG_CallbackType"));
        assertEquals(200, sent.getInt("JSON_TAG_Code"));
        assertEquals(Locale.getDefault().getCountry(), sent.getString("JSON_TAG_Data"));

        Locale saved = Locale.getDefault();
        // Locale.ENGLISH carries a language but no country, so the empty country drives the
        // failure path, with code -1 and a message.
        Locale.setDefault(Locale.ENGLISH);
        try {
            api.getRegion("{\"appId\":\"region-app\"}");
        } finally {
            // Restoring the locale in finally keeps the changed default from leaking into later
            // tests even if getRegion throws.
            Locale.setDefault(saved);
        }
        sent = lastSentToGame();
        assertEquals(-1, sent.getInt("JSON_TAG_Code"));
        assertFalse(sent.getString("JSON_TAG_Data").isEmpty());
    }

    @Test
    public void exitFlushesThenTellsTheGame() throws Exception {
        api.sharedInstance(context, "{\"appId\":\"exit-app\"}");
        api.track("{\"appId\":\"exit-app\",\"eventName\":\"quit\"}");
        // Uploads are counted before the exit so the assertion can check that the exit adds
        // exactly one upload.
        int uploads = logged("YFDataAgent").size();
        api.exitAcquApp("{\"appId\":\"exit-app\"}");
        assertEquals(uploads + 1, logged("YFDataAgent").size());
        // In debug mode, "quit" was already uploaded alone at track time and the exit flush
        // carries an empty queue; either way, the first event of the test is "quit".
        assertEquals("quit", uploadedEvents().get(0).getString("event"));
        JSONObject sent = lastSentToGame();
        // The answer to the game follows the flush, as EAS_EXIT with code 200.
        assertEquals("EAS_EXIT", sent.getString("JSON_TAG_CallbackType"));
        assertEquals(200, sent.getInt("JSON_TAG_Code"));
    }

    @Test
    public void debugModeUploadsEachEventAtOnce() throws Exception {
        api.sharedInstance(context, "{\"appId\":\"debug-app\"}");
        // Debug mode is global to the SDK, so the call takes no appId.
        api.deBugDevice("{}");
        api.track("{\"appId\":\"debug-app\",\"eventName\":\"now\"}");
        // No flush is called; the upload read here comes from the track itself.
        assertEquals("now", lastUpload().getJSONArray("events").getJSONObject(0).getString("event"));
    }

    @Test
    public void unknownAppIdOrMalformedJsonDoesNothing() {
        api.sharedInstance(context, "{\"appId\":\"known-app\"}");
        // An appId that was never registered must reach neither the SDK nor the game.
        api.track("{\"appId\":\"nobody\",\"eventName\":\"lost\"}");
        api.flush("{\"appId\":\"nobody\"}");
        api.exitAcquApp("{\"appId\":\"nobody\"}");
        assertTrue(logged("YFDataAgent").isEmpty());
        assertTrue(logged("UnityPlayer").isEmpty());
        assertNull(api.getBid("{\"appId\":\"nobody\"}"));
        // Malformed JSON must give null from a getter but an empty string from getAppId.
        assertNull(api.getActiviteDays("not json"));
        assertEquals("", api.getAppId("not json"));
    }
}
