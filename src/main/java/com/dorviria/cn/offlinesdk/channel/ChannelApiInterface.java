/*
 * Declares what a game calls on a channel, each call reporting through an RTGCallback: a one-time
 * init with the Application, forwards of the activity lifecycle, exit, login, ad preload and show,
 * and a permission request.
 */
package com.dorviria.cn.offlinesdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.dorviria.cn.offlinesdk.callback.RTGCallback;

import java.util.HashMap;

/**
 * 说明：渠道统一接口，游戏通过它调用各渠道实现
 */
public interface ChannelApiInterface {
    void init(Application app, HashMap<String, String> initConfigData, RTGCallback initCallback);

    void onCreate(Activity activity, RTGCallback onCreateInitCallback);

    void onStart(Activity act, RTGCallback callback);

    void onRestart(Activity act, RTGCallback callback);

    void onResume(Activity act, RTGCallback callback);

    void onPause(Activity act, RTGCallback callback);

    void onStop(Activity act, RTGCallback callback);

    void onDestroy(Activity act, RTGCallback callback);

    void exit(Activity activity, RTGCallback callback);

    void login(Activity act, HashMap<String, String> loginParams, RTGCallback callback);

    /**
     * The tests pass each ad as a JSON string with ad_type and post_id keys. This call has no
     * callback, so its outcome shows only in the log or in a later showAd.
     */
    void preLoadAd(Activity activity, View adView, String[] adDataArray);

    void showAd(Activity activity, View adView, HashMap<String, String> paramsInfo, RTGCallback adCallback);

    void requestPermissions(Context context, RTGCallback callback);
}
