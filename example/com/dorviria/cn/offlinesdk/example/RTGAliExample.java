/*
 * Plays a game's side against the shared RTGAli instance in one Robolectric run: init, then
 * onCreate with the permission step carried out by hand, then ad preload and show, then exit.
 * Every callback prints its step label, code and message. Android log lines also go to standard
 * output, so the run is meant to be read; nothing is asserted.
 */
package com.dorviria.cn.offlinesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;

import com.dorviria.cn.offlinesdk.PermissionRequestActivity;
import com.dorviria.cn.offlinesdk.callback.RTGCallback;
import com.dorviria.cn.offlinesdk.channel.RTGAli;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * 说明：示例，扮演游戏一方调用 RTGAli；Robolectric 充当宿主，渠道 SDK 与广告 SDK 为 stubs/ 中的替身。
 * 运行：mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class RTGAliExample {
    /**
     * The callback ignores the data map and prints only the step label, code and message, so each
     * output line can be matched to the call that produced it.
     */
    private static RTGCallback printer(final String step) {
        return new RTGCallback() {
            @Override
            public void onResult(int code, String msg, HashMap<String, String> data) {
                System.out.println(">>> " + step + " => " + code + " " + msg);
            }
        };
    }

    private static HashMap<String, String> ad(String type, String postId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", type);
        params.put("post_id", postId);
        return params;
    }

    @Test
    public void playTheGame() {
        // Sends LogHelper and other Android log output to standard output, mixed in order with the
        // printer lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.setupActivity(Activity.class);
        RTGAli channel = RTGAli.getInstance();

        // 1. init
        channel.init(app, new HashMap<String, String>(), printer("init"));

        // 2. onCreate, then the system grants the two permissions and starts the activity asked for
        channel.onCreate(game, printer("onCreate"));
        // The permissions are granted before PermissionRequestActivity is built, so its onCreate
        // finds both held and completes at once instead of requesting them. Robolectric starts no
        // activity by itself, so the intent that onCreate queued is fetched and built here.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent permissionIntent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(PermissionRequestActivity.class, permissionIntent).setup();
        ShadowLooper.idleMainLooper();

        // 3. preload one ad of each kind, then show each, and one of a kind this channel lacks
        FrameLayout adView = new FrameLayout(game);
        channel.preLoadAd(game, adView, new String[]{
                "{\"ad_type\": \"Banner\", \"post_id\": \"banner_1\"}",
                "{\"ad_type\": \"Interstitial\", \"post_id\": \"insert_1\"}",
                "{\"ad_type\": \"Video\", \"post_id\": \"video_1\"}"});
        // Ad loading finishes only when the main looper runs, so the looper is idled before any ad
        // is shown.
        ShadowLooper.idleMainLooper();
        channel.showAd(game, adView, ad("Banner", "banner_1"), printer("showAd Banner"));
        channel.showAd(game, adView, ad("Interstitial", "insert_1"), printer("showAd Interstitial"));
        channel.showAd(game, adView, ad("Video", "video_1"), printer("showAd Video"));
        // RTGAliTest expects this call to report -1 "invalid ad type for this channel".
        channel.showAd(game, adView, ad("Splash", "splash_1"), printer("showAd Splash"));

        // 4. exit, and the player confirms
        channel.exit(game, printer("exit"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the looper must run
        // before the exit callback prints.
        ShadowLooper.idleMainLooper();
    }
}
