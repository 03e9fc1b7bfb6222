/*
 * Robolectric tests of the results RTGAli reports when driven like a game. Callback results are
 * collected in order as "code msg" strings, and log lines are searched through ShadowLog. Each
 * test therefore checks both what a game receives and what the ad listeners logged. Most tests
 * build a fresh RTGAli. startedChannel does the common startup: it grants both permissions, runs
 * onCreate and plays the system's part of starting PermissionRequestActivity. Ad loading completes
 * only when the main looper is idled, which some tests do deliberately late.
 */
package com.dorviria.cn.offlinesdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.FrameLayout;

import com.dorviria.cn.offlinesdk.PermissionRequestActivity;
import com.dorviria.cn.offlinesdk.callback.RTGCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RTGAliTest {
    /**
     * JUnit makes a new test object for each test, so results starts empty every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> results = new ArrayList<>();
    private final RTGCallback callback = new RTGCallback() {
        @Override
        public void onResult(int code, String msg, HashMap<String, String> data) {
            results.add(code + " " + msg);
        }
    };

    private static HashMap<String, String> ad(String type, String postId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", type);
        params.put("post_id", postId);
        return params;
    }

    /**
     * The values are inserted without escaping, so they must contain no quotes.
     */
    private static String json(String type, String postId) {
        return "{\"ad_type\": \"" + type + "\", \"post_id\": \"" + postId + "\"}";
    }

    /** Does the system's part: starts the PermissionRequestActivity that was asked for. */
    private PermissionRequestActivity startPermissionActivity() {
        // Takes the next queued start intent off the queue, or null when there is none; the
        // repeated-onCreate test relies on that null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs PermissionRequestActivity.onCreate, which either completes against the
        // current grants or asks for the rest.
        return Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
    }

    /** A game whose package ships no rtg_ali_conf: its assets are the system's. */
    public static class NoConfigActivity extends Activity {
        /**
         * Replacing the base context's assets with the system's makes the channel's configuration
         * asset impossible to find.
         */
        @Override
        public Context getBaseContext() {
            return new ContextWrapper(super.getBaseContext()) {
                @Override
                public AssetManager getAssets() {
                    return Resources.getSystem().getAssets();
                }
            };
        }
    }

    /**
     * Counts every captured log message containing the text, whatever its tag or level.
     */
    private static long logCount(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    private static boolean logged(String text) {
        return logCount(text) > 0;
    }

    private RTGAli startedChannel(Activity game) {
        // Both permissions are granted before onCreate, so the permission activity completes
        // without a request and results holds only onCreate's own outcome.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        RTGAli channel = new RTGAli();
        channel.onCreate(game, callback);
        startPermissionActivity();
        return channel;
    }

    @Test
    public void initReportsSuccessAndSwallowsCallbackException() {
        // The shared instance is used here, so this test depends on no earlier onCreate.
        RTGAli.getInstance().init(app, new HashMap<String, String>(), callback);
        assertEquals(List.of("200 success"), results);

        // A null config map and a throwing callback: the test expects init to catch the callback's
        // exception and log its message.
        new RTGAli().init(app, null, new RTGCallback() {
            @Override
            public void onResult(int code, String msg, HashMap<String, String> data) {
                throw new IllegalStateException("game callback failed");
            }
        });
        assertTrue(logged("game callback failed"));
    }

    @Test
    public void lifecycleCallsEachReportDoNothing() {
        RTGAli channel = new RTGAli();
        channel.onStart(activity, callback);
        channel.onRestart(activity, callback);
        channel.onResume(activity, callback);
        channel.onPause(activity, callback);
        channel.onStop(activity, callback);
        channel.onDestroy(activity, callback);
        // Each of the six lifecycle forwards must answer exactly once, and always with "200 do
        // nothing".
        assertEquals(6, results.size());
        assertTrue(results.stream().allMatch("200 do nothing"::equals));
    }

    @Test
    public void permissionsGrantedGive200() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        new RTGAli().requestPermissions(activity, callback);
        // With nothing left to ask, the activity calls finish inside onCreate.
        assertTrue(startPermissionActivity().isFinishing());
        assertEquals(List.of("200 all permissions granted"), results);
    }

    @Test
    public void permissionRefusedPassesItsCodeOn() {
        // Only WRITE_EXTERNAL_STORAGE is granted, so onCreate must request READ_PHONE_STATE alone.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new RTGAli().requestPermissions(activity, callback);
        PermissionRequestActivity permissionActivity = startPermissionActivity();

        String[] asked = shadowOf(permissionActivity).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(asked));
        // Robolectric never answers a permission request, so the test delivers the denial itself;
        // RTGAli must pass "-1 permissions denied" on unchanged.
        permissionActivity.onRequestPermissionsResult(shadowOf(permissionActivity).getLastRequestedPermission().requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("-1 permissions denied"), results);
    }

    @Test
    public void missingConfigFailsChannelStart() {
        assertNull(ChannelConfigureInfo.getConfigDataAsJsonObject(app, "no_such_conf"));

        startedChannel(Robolectric.setupActivity(NoConfigActivity.class));
        // Without its configuration asset, onCreate reports "-1 channel init failed" and never
        // "200 ad init successfully".
        assertEquals(List.of("-1 channel init failed"), results);
    }

    @Test
    public void onCreateStartsChannelAndAdSdkOnce() {
        RTGAli channel = startedChannel(activity);
        assertTrue(logged("RTGAli init successfully"));
        assertEquals(List.of("200 ad init successfully"), results);

        // A second onCreate must queue no permission activity and add no result, so startup
        // happens once per instance.
        channel.onCreate(activity, callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, results.size());
    }

    @Test
    public void preloadedAdsShowAndUnknownTypeIsRefused() {
        RTGAli channel = startedChannel(activity);
        FrameLayout adView = new FrameLayout(activity);
        channel.preLoadAd(activity, adView, new String[]{
                json("Banner", "b1"), "not json", json("Interstitial", "i1"), json("Video", "v1"), json("Splash", "s1")});
        ShadowLooper.idleMainLooper();

        channel.showAd(activity, adView, ad("Banner", "b1"), callback);
        channel.showAd(activity, adView, ad("Interstitial", "i1"), callback);
        channel.showAd(activity, adView, ad("Video", "v1"), callback);
        // i9 was never preloaded, so this call reports "-1 ad not ready".
        channel.showAd(activity, adView, ad("Interstitial", "i9"), callback);
        assertTrue(logged("preLoadBannerAd:b1 -- invocationHandler:onShowAd"));
        assertTrue(logged("preLoadInsertAd:i1 -- invocationHandler:onShowAd"));
        assertTrue(logged("preLoadVideoAd:v1 -- invocationHandler:onShowAd"));

        // Splash is refused by type even though s1 appeared in the preload list.
        channel.showAd(activity, adView, ad("Splash", "s1"), callback);
        assertEquals(List.of("200 ad init successfully", "200 success", "200 success", "200 success", "-1 ad not ready",
                "-1 invalid ad type for this channel"), results);
    }

    @Test
    public void bannerNotReadyIsLoadedAgainAndShownNextTime() {
        RTGAli channel = startedChannel(activity);
        FrameLayout adView = new FrameLayout(activity);
        channel.preLoadAd(activity, adView, new String[]{json("Banner", "b2")});

        // No idle has happened yet, so b2 is still loading and the show fails with "-1 ad not
        // ready".
        channel.showAd(activity, adView, ad("Banner", "b2"), callback);
        ShadowLooper.idleMainLooper();
        // Two requests are counted: the preload's own load and a second load started by the failed
        // show.
        assertEquals(2, logCount("preLoadBannerAd:b2 -- invocationHandler:onRequestAd"));
        assertTrue(!logged("preLoadBannerAd:b2 -- invocationHandler:onShowAd"));

        // After the looper has run, b2 is ready and this show succeeds.
        channel.showAd(activity, adView, ad("Banner", "b2"), callback);
        assertTrue(logged("preLoadBannerAd:b2 -- invocationHandler:onShowAd"));
        assertEquals(List.of("200 ad init successfully", "-1 ad not ready", "200 success"), results);
    }

    @Test
    public void exitConfirmedOrCancelled() {
        RTGAli channel = new RTGAli();
        channel.exit(activity, callback);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the looper is idled
        // before results are read.
        ShadowLooper.idleMainLooper();
        channel.exit(activity, callback);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The helper's 200 becomes "200 success", and its -1 on cancel becomes "-1 exit
        // cancelled".
        assertEquals(List.of("200 success", "-1 exit cancelled"), results);
    }
}
