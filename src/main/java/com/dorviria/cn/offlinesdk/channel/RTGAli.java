/*
 * Connects the game's channel interface to a channel helper library and an ad SDK, reaching both
 * only through reflection on class names and implementing their callback interfaces with dynamic
 * proxies. init reports success at once, and the real work starts in onCreate. That call runs
 * once: it requests permissions, calls the helper's ucSdkInit, then starts ad SDK init, and the ad
 * init result is what reaches the onCreate callback. preLoadAd turns JSON descriptors into
 * per-post-id properties objects with listeners and asks the SDK to load them, and each onReadyAd
 * stores a controller under its post id. showAd picks a controller by type and post id, so
 * onCreate, preloading and showing have to happen in that order on the shared singleton.
 */
package com.dorviria.cn.offlinesdk.channel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorviria.cn.offlinesdk.PermissionRequestActivity;
import com.dorviria.cn.offlinesdk.callback.RTGCallback;
import com.dorviria.cn.offlinesdk.utils.DataUtils;
import com.dorviria.cn.offlinesdk.utils.DeviceUtil;
import com.dorviria.cn.offlinesdk.utils.LogHelper;
import com.dorviria.cn.offlinesdk.utils.ReflectHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：阿里渠道实现类
 */

@SuppressWarnings("rawtypes")
public class RTGAli implements ChannelApiInterface {
    /**
     * Name passed to ChannelConfigureInfo to read this channel's JSON configuration; the parsed
     * result is cached in configDataInJson by getConfigJsonObject.
     */
    private static final String CONF_FILENAME = "rtg_ali_conf";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile RTGAli instance = null;

    // region 页面数据
    private Activity gameAct = null;
    /**
     * Last view given to preLoadAd or showAd; banner paths cast it to ViewGroup, so it must be one
     * whenever a Banner descriptor or Banner show is used.
     */
    private View adView = null;
    private RTGCallback initCallback = null;
    /**
     * Set by exit and read by handleExitResult, both from the proxy callback and from exit's catch
     * path; each exit call replaces the previous one.
     */
    private RTGCallback exitCallback = null;
    /**
     * Overwritten on every requestPermissions call; the completion handler reads the field when it
     * fires, so the most recently set callback receives the result.
     */
    private RTGCallback permissionRequestCallback = null;
    // endregion

    // region UC 渠道内的固定标识字段

    // UC SDK 回调类型及辅助类
    private static final String AliUcCallback = "com.dorviria.offline.sdk.alihelper.RTGAliChannelCallback";
    /**
     * Both helper class names are resolved only at run time: the callback interface is proxied,
     * and the helper's getInstance, ucSdkInit and exit are called through ReflectHelper.
     */
    private static final String AliUcHelper = "com.dorviria.offline.sdk.alihelper.RTGAliChannelHelper";
    // endregion

    // region 广告平台内的固定标识字段

    // NGASDK 调用相关类
    private static final String NGASDKFactory = "cn.sirius.nga.NGASDKFactory";
    /**
     * getNGASDK on the factory class supplies the SDK object, while init is looked up on the
     * implementation class named here and invoked on that object.
     */
    private static final String NGASDKImpl = "cn.sirius.nga.router.NGASDKImpl";

    // NGASDK 单例
    private static final String NGASDK = "cn.sirius.nga.NGASDK";

    // NGASDK 单例参数及回调类
    private static final String InitCallback = "cn.sirius.nga.NGASDK$InitCallback";

    // NGASDK 广告接口对象及配置参数类
    private static final String NGAProperties = "cn.sirius.nga.properties.NGAProperties";

    // NGASDK 广告接口对象控制器类
    private static final String NGAdController = "cn.sirius.nga.properties.NGAdController";

    // NGASDK 广告接口对象初始化参数字段
    private static final String NGASDK_APP_ID = "appId";
    /**
     * Keys of the parameter map handed to the SDK's init; their values come from ad_app_id and
     * debug_mode in the configuration.
     */
    private static final String NGASDK_DEBUG_MODE = "debugMode";

    // NGASDK 广告类型
    private static final String NGABannerProperties = "cn.sirius.nga.properties.NGABannerProperties";
    /**
     * Banner and insert properties constructors take a ViewGroup as a fourth argument, while the
     * video one takes only activity, app id and post id.
     */
    private static final String NGAInsertProperties = "cn.sirius.nga.properties.NGAInsertProperties";
    private static final String NGAVideoProperties = "cn.sirius.nga.properties.NGAVideoProperties";
    /**
     * A controller of these types arrives as the first argument of a listener's onReadyAd; its
     * no-argument showAd is what the show paths invoke.
     */
    private static final String NGABannerController = "cn.sirius.nga.properties.NGABannerController";
    private static final String NGAInsertController = "cn.sirius.nga.properties.NGAInsertController";
    private static final String NGAVideoController = "cn.sirius.nga.properties.NGAVideoController";

    // NGASDK 广告接口回调类
    private static final String NGABannerListener = "cn.sirius.nga.properties.NGABannerListener";
    /**
     * Each preload call creates its own proxy for one of these interfaces, capturing the post id
     * so the callback knows which map key to fill.
     */
    private static final String NGAInsertListener = "cn.sirius.nga.properties.NGAInsertListener";
    private static final String NGAVideoListener = "cn.sirius.nga.properties.NGAVideoListener";
    // endregion

    // region UC 相关数据对象

    private JSONObject configDataInJson = null;
    /**
     * Filled lazily by getAliHelperInstance and reused for ucSdkInit and exit.
     */
    private Object AliHelperInstance = null;

    // UC - 初始化回调对象
    private RTGCallback onCreateInitCallback = null;
    /**
     * Rebuilt on each execOnCreateInitProcess run; kept in a field so the object handed to
     * ucSdkInit stays referenced by this instance.
     */
    private Object InitCallbackProxy = null;

    // UC - 初始化回调代理的动态实现
    private InvocationHandler InitCallbackProxyInvocationHandler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Dispatch is by method name, ignoring case: equals compares identity with the first
            // argument, hashCode returns DataUtils.createRandomInt(), onResult hands its first two
            // arguments to handleInitResult, and any other name returns null.
            String methodName = method.getName();

            LogHelper.i("InitCallbackProxy:" + methodName + " called in " + DeviceUtil.getCurrentThreadId());

            Object result = null, param1 = null, param2 = null;

            // args is null for methods without parameters, so both params stay null; with one
            // argument param2 stays null.
            if ((null != args) && (args.length > 0)) {
                param1 = args[0];
                param2 = args.length > 1 ? args[1] : null;
            }

            if ("equals".equalsIgnoreCase(methodName)) {
                result = (proxy == args[0]);
            } else if ("hashCode".equalsIgnoreCase(methodName)) {
                result = DataUtils.createRandomInt();
            } else if ("onResult".equalsIgnoreCase(methodName)) {
                handleInitResult(param1, param2);
            }

            return result;
        }
    };
    // endregion

    // region NGASDK 相关数据对象

    private volatile boolean onCreateCalledOnce = false;
    /**
     * Built anew on each exit call from the same callback interface as the init proxy, but its
     * handler routes onResult to handleExitResult instead.
     */
    private Object ExitCallbackProxy = null;

    private InvocationHandler ExitCallbackProxyInvocationHandler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Same name-based dispatch as the init proxy; onResult passes the helper's code and
            // second argument to handleExitResult.
            String methodName = method.getName();

            LogHelper.i("ExitCallbackProxy:" + methodName + " called in " + DeviceUtil.getCurrentThreadId());

            Object result = null, param1 = null, param2 = null;

            if ((null != args) && (args.length > 0)) {
                param1 = args[0];
                param2 = args.length > 1 ? args[1] : null;
            }

            if ("equals".equalsIgnoreCase(methodName)) {
                result = (proxy == args[0]);
            } else if ("hashCode".equalsIgnoreCase(methodName)) {
                result = DataUtils.createRandomInt();
            } else if ("onResult".equalsIgnoreCase(methodName)) {
                handleExitResult(param1, param2);
            }

            return result;
        }
    };

    /**
     * Cached result of getNGASDKSingletonInstance, shared by init and every loadAd call.
     */
    private Object NGASDKSingletonInstance = null;

    private Object InitAdCallbackProxy = null;
    /**
     * Implements the SDK's InitCallback: success goes to handleInitSuccess and fail passes its
     * first argument to handleInitFailed, which makes this proxy the only source of the onCreate
     * result on the normal path.
     */
    private InvocationHandler InitAdCallbackProxyInvocationHandler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();

            LogHelper.i("InitAdCallbackProxy:" + methodName + " called in " + DeviceUtil.getCurrentThreadId());

            Object result = null, param1 = null, param2 = null;

            if ((null != args) && (args.length > 0)) {
                param1 = args[0];
                param2 = args.length > 1 ? args[1] : null;
            }

            if ("equals".equalsIgnoreCase(methodName)) {
                result = (proxy == args[0]);
            } else if ("hashCode".equalsIgnoreCase(methodName)) {
                result = DataUtils.createRandomInt();
            } else if ("success".equalsIgnoreCase(methodName)) {
                handleInitSuccess();
            } else if ("fail".equalsIgnoreCase(methodName)) {
                handleInitFailed(param1);
            }

            return result;
        }
    };

    // region 广告实例优化管理
    private volatile HashMap<String, Object> BannerPropertiesMap = new HashMap<>();
    /**
     * Keyed by post id. Properties maps are filled by the preload methods; controller maps are
     * filled only from onReadyAd listener callbacks. A second preload or ready event for the same
     * post id replaces the earlier entry.
     */
    private volatile HashMap<String, Object> BannerControllerMap = new HashMap<>();
    private volatile HashMap<String, Object> InsertPropertiesMap = new HashMap<>();
    private volatile HashMap<String, Object> InsertControllerMap = new HashMap<>();
    private volatile HashMap<String, Object> VideoPropertiesMap = new HashMap<>();
    private volatile HashMap<String, Object> VideoControllerMap = new HashMap<>();
    // endregion

    // region showAd 广告实例参数

    // showAd 广告数据管理
    private RTGCallback adCallback = null;
    /**
     * Set from ad_type by showAd and set to null by preLoadAd; ad() compares it with
     * equalsIgnoreCase, so null falls to the unsupported-type branch.
     */
    private volatile String adType = "";
    private volatile String postId = null;
    /**
     * Holds a copy of the parameters from the latest showAd call, replaced on every call.
     */
    private HashMap<String, String> showAdData = new HashMap<>();

    // showAd 关联实例对象
    private Object BannerController = null;
    /**
     * Each show call overwrites these with whatever it looked up for the current post id,
     * including null when nothing was found.
     */
    private Object BannerProperties = null;
    private Object InsertController = null;
    private Object InsertProperties = null;
    private Object VideoController = null;
    private Object VideoProperties = null;
    // endregion

    // endregion

    // region 单例实现

    public static RTGAli getInstance() {
        // The unsynchronized check skips locking once the instance exists; the second check inside
        // the lock stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (RTGAli.class) {
                if (null == instance) {
                    instance = new RTGAli();
                }
            }
        }

        return instance;
    }

    // endregion

    // region 获取渠道配置信息

    private JSONObject getConfigJsonObject(Context ctx) {
        // Caching happens only for a non-null result, so a missing or unreadable configuration is
        // looked up again on the next call.
        if (null == configDataInJson) {
            configDataInJson = ChannelConfigureInfo.getConfigDataAsJsonObject(ctx, CONF_FILENAME);
            LogHelper.i(CONF_FILENAME + " => " + configDataInJson);
        }

        return configDataInJson;
    }

    private String getGameId(Context ctx) {
        JSONObject jo = getConfigJsonObject(ctx);

        // Every config getter returns null when there is no configuration at all; here a missing
        // game_id also yields null.
        return null != jo ? jo.optString("game_id", null) : null;
    }

    private String getGameOri(Context ctx) {
        JSONObject jo = getConfigJsonObject(ctx);

        // With a configuration but no ori key the result is "portrait"; with no configuration it
        // is null.
        return null != jo ? jo.optString("ori", "portrait") : null;
    }

    private String getAdAppId(Context ctx) {
        JSONObject jo = getConfigJsonObject(ctx);

        return null != jo ? jo.optString("ad_app_id", null) : null;
    }

    private boolean getDebugMode(Context ctx) {
        JSONObject jo = getConfigJsonObject(ctx);

        // True only for "sandbox" in any letter case; a missing key reads as "production" and a
        // missing configuration gives false.
        return null != jo && "sandbox".equalsIgnoreCase(jo.optString("debug_mode", "production"));
    }

    private Object getAliHelperInstance() {
        if (null == AliHelperInstance) {
            // Calls the helper's static getInstance with no arguments; a null result is not
            // cached, so the next call tries again.
            AliHelperInstance = ReflectHelper.invokeStaticMethod(AliUcHelper, "getInstance", new Class[]{}, new Object[]{});
        }

        return AliHelperInstance;
    }

    // endregion

    // region init

    /**
     * 说明：直接回调成功，实际的渠道SDK初始化在 onCreate 中完成
     *
     * @param initCallback - 初始化结果的回调方法
     */
    @Override
    public void init(Application app, HashMap<String, String> initConfigData, RTGCallback initCallback) {
        LogHelper.i("RTGAli.init called");

        // No channel work happens here; the callback is stored and reported to immediately because
        // SDK setup is deferred to onCreate.
        this.initCallback = initCallback;

        try {
            if (null != this.initCallback) {
                // The catch covers exceptions thrown from inside the caller's own callback, which
                // are logged instead of propagated.
                this.initCallback.onResult(200, "success", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("RTGAli init failed, exception => " + e.getLocalizedMessage());
        }
    }

    private void handleInitResult(Object param1, Object param2) {
        LogHelper.i("RTGAli init finished");

        // The helper's result code is converted with ReflectHelper.objectToInt and only 200 counts
        // as success; the outcome is logged, while onCreateInitCallback is left to the ad init
        // path.
        if ((null != param1) && (ReflectHelper.objectToInt(param1) == 200)) {
            LogHelper.i("RTGAli init successfully");
        } else {
            LogHelper.e("RTGAli init failed");
        }
    }

    private void callbackOnCreateInitResult(final int code, final String msg) {
        LogHelper.i("RTGAli.callbackOnCreateInitResult called, [code = " + code + " , msg = " + msg + " ]");

        // Null-safe, so onCreate may be given a null callback.
        if (null != onCreateInitCallback) {
            onCreateInitCallback.onResult(code, msg, null);
        }
    }

    // endregion

    // region onCreate

    /**
     * 说明：申请权限后进行渠道SDK初始化
     *
     * @param onCreateInitCallback - 广告初始化结果的回调方法
     */
    @Override
    public void onCreate(Activity activity, RTGCallback onCreateInitCallback) {
        // Both fields are updated before the once-only check, so a repeated onCreate still
        // redirects later ad-init results to the newest callback and activity.
        this.gameAct = activity;
        this.onCreateInitCallback = onCreateInitCallback;

        // 防止重复初始化
        if (this.onCreateCalledOnce) {
            return;
        }

        // The flag is set before the permission prompt starts, so a second call while the prompt
        // is open returns early; it is never cleared, so the whole sequence runs once for the life
        // of the singleton.
        this.onCreateCalledOnce = true;

        requestPermissionsBeforeOnCreateInitProcess(this.gameAct);
    }

    private void requestPermissionsBeforeOnCreateInitProcess(Activity activity) {
        // The permission callback ignores its code, so setup proceeds whether permissions were
        // granted or denied.
        requestPermissions(activity.getBaseContext(), new RTGCallback() {
            @Override
            public void onResult(int code, String msg, HashMap<String, String> data) {
                execOnCreateInitProcess();
            }
        });
    }

    private void execOnCreateInitProcess() {
        LogHelper.i("RTGAli.execOnCreateInitProcess called");

        try {
            Class initCallbackClass = Class.forName(AliUcCallback);

            // The callback type is loaded by name and implemented with a dynamic proxy, so this
            // class needs no compile-time reference to the helper library. If the class is absent,
            // Class.forName throws and the catch reports the failure.
            InitCallbackProxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{initCallbackClass}, InitCallbackProxyInvocationHandler);

            // A missing or non-numeric game_id makes Integer.valueOf throw; the catch below then
            // skips both ucSdkInit and initAd and reports -1 to onCreateInitCallback.
            int gameId = Integer.valueOf(getGameId(gameAct.getBaseContext()));
            // Falls back to "portrait" when the configuration lacks ori.
            String gameOri = getGameOri(gameAct.getBaseContext());

            // Parameter types must match the helper's declared signature exactly; int.class
            // matches because gameId is a primitive that is boxed into the argument array.
            ReflectHelper.invokeMethod(AliUcHelper, "ucSdkInit", getAliHelperInstance(),
                    new Class[]{Activity.class, int.class, String.class, initCallbackClass},
                    new Object[]{gameAct, gameId, gameOri, InitCallbackProxy});

            // 还有广告渠道需要初始化
            initAd(gameAct);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("RTGAli.onCreate exception => " + e.getLocalizedMessage());
            // Reports -1 through onCreateInitCallback; in this case initAd was never reached, so
            // no ad SDK result will follow.
            callbackOnCreateInitResult(-1, "channel init failed");
        }
    }
    // endregion

    // region 生命周期回调

    /**
     * 说明：生命周期回调：onStart
     */
    @Override
    public void onStart(Activity act, RTGCallback callback) {
        // This and the other lifecycle hooks do no channel work and only answer a non-null
        // callback with 200 and "do nothing".
        if (null != callback) {
            callback.onResult(200, "do nothing", null);
        }
    }

    /**
     * 说明：生命周期回调：onRestart
     */
    @Override
    public void onRestart(Activity act, RTGCallback callback) {
        if (null != callback) {
            callback.onResult(200, "do nothing", null);
        }
    }

    /**
     * 说明：生命周期回调：onResume
     */
    @Override
    public void onResume(Activity act, RTGCallback callback) {
        if (null != callback) {
            callback.onResult(200, "do nothing", null);
        }
    }

    /**
     * 说明：生命周期回调：onPause
     */
    @Override
    public void onPause(Activity act, RTGCallback callback) {
        if (null != callback) {
            callback.onResult(200, "do nothing", null);
        }
    }

    /**
     * 说明：生命周期回调：onStop
     */
    @Override
    public void onStop(Activity act, RTGCallback callback) {
        if (null != callback) {
            callback.onResult(200, "do nothing", null);
        }
    }

    /**
     * 说明：生命周期回调：onDestroy
     */
    @Override
    public void onDestroy(Activity act, RTGCallback callback) {
        if (null != callback) {
            callback.onResult(200, "do nothing", null);
        }
    }

    // endregion

    // region exit

    private void handleExitResult(Object param1, Object param2) {
        LogHelper.i("RTGAli exit callback");

        // For example, an Integer 200 from the helper yields 200 "success"; any other code, or
        // null as passed from exit's catch, yields -1 "exit cancelled".
        if ((null != param1) && (ReflectHelper.objectToInt(param1) == 200)) {
            LogHelper.i("RTGAli exit successfully");
            if (null != exitCallback) {
                exitCallback.onResult(200, "success", null);
            }
        } else {
            LogHelper.e("RTGAli exit cancelled");
            if (null != exitCallback) {
                exitCallback.onResult(-1, "exit cancelled", null);
            }
        }
    }

    /**
     * 说明：渠道SDK的退出操作
     *
     * @param callback - 退出结果的回调方法
     */
    @Override
    public void exit(Activity activity, RTGCallback callback) {
        // Replaces any earlier exit callback, so overlapping exit calls report only to the latest
        // one.
        this.exitCallback = callback;

        try {
            Class exitCallbackClass = Class.forName(AliUcCallback);

            ExitCallbackProxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{exitCallbackClass}, ExitCallbackProxyInvocationHandler);

            // The helper's exit receives the activity and the proxy, and its later onResult call
            // drives handleExitResult.
            ReflectHelper.invokeMethod(AliUcHelper, "exit", getAliHelperInstance(),
                    new Class[]{Activity.class, exitCallbackClass},
                    new Object[]{activity, ExitCallbackProxy});
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("RTGAli.exit exception => " + e.getLocalizedMessage());
            // Passing nulls reuses the cancellation branch, so a reflection failure reports -1 to
            // the caller.
            handleExitResult(null, null);
        }
    }

    // endregion

    // region login - UC 不需要登陆操作

    /**
     * 说明：账号登录
     */
    @Override
    public void login(Activity act, HashMap<String, String> loginParams, RTGCallback callback) {
        /* no action required for UC */
    }
    // endregion

    // region 广告渠道初始化及资源预加载

    private Object getNGASDKSingletonInstance() {
        // getNGASDK is called with no arguments once; a null result is retried on later calls.
        if (null == NGASDKSingletonInstance) {
            NGASDKSingletonInstance = ReflectHelper.invokeStaticMethod(NGASDKFactory, "getNGASDK", new Class[]{}, new Object[]{});
        }

        return NGASDKSingletonInstance;
    }

    private void handleInitSuccess() {
        LogHelper.i("handleInitSuccess(ad): init successfully");
        // On the normal path this is the only place onCreateInitCallback receives 200.
        callbackOnCreateInitResult(200, "ad init successfully");
    }

    private void handleInitFailed(Object param1) {
        if (param1 != null) {
            try {
                // The argument is cast to Throwable for its message; a non-Throwable throws
                // ClassCastException, which is only printed, and -101 is still reported below.
                LogHelper.e("handleInitFailed(ad): " + ((Throwable) param1).getLocalizedMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // -101 separates ad SDK init failure from the -1 reported when channel setup itself
        // throws.
        callbackOnCreateInitResult(-101, "ad init failed");
    }

    private void initAd(Activity activity) {
        LogHelper.i("RTGAli.initAd called");

        try {
            // The name uses '$' because InitCallback is a nested type, which is how Class.forName
            // expects nested types.
            Class initCallbackClass = Class.forName(InitCallback);
            InitAdCallbackProxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{initCallbackClass}, InitAdCallbackProxyInvocationHandler);

            String adAppId = getAdAppId(activity.getBaseContext()); //appId
            boolean debugMode = getDebugMode(activity.getBaseContext()); //debugMode

            // init of NGASDKImpl
            Map<String, Object> paramsMap = new HashMap<>();
            // adAppId is null when the configuration lacks ad_app_id; debugMode is boxed to
            // Boolean for the map.
            paramsMap.put(NGASDK_APP_ID, adAppId);
            paramsMap.put(NGASDK_DEBUG_MODE, debugMode);

            // Parameter types are matched against the declared signature, so Map.class is used
            // even though a HashMap is passed.
            ReflectHelper.invokeMethod(NGASDKImpl, "init", getNGASDKSingletonInstance(),
                    new Class[]{Activity.class, Map.class, initCallbackClass},
                    new Object[]{activity, paramsMap, InitAdCallbackProxy});
        } catch (Exception e) {
            LogHelper.e(" RTGAli.initAd exception:" + e.getLocalizedMessage());
            e.printStackTrace();
            // The caught exception doubles as param1 so its message is logged before -101 is
            // reported.
            handleInitFailed(e);
        }
    }

    /**
     * 预加载广告物料
     *
     * @param adDataArray 广告数据（JSON 字符串）
     */
    @Override
    public void preLoadAd(Activity activity, View adView, String[] adDataArray) {
        LogHelper.i("RTGAli.preLoadAd called");

        // Kept so loadAd and the preload methods can reach them without extra parameters.
        this.gameAct = activity;
        this.adView = adView;
        // Clears the type left by an earlier showAd call.
        adType = null;

        // A null or empty array loads nothing and reports nothing.
        if ((adDataArray != null) && (adDataArray.length > 0)) {
            for (String data : adDataArray) {
                loadAd(data);
            }
        }
    }

    private void loadAd(String data) {
        LogHelper.i("loadAd with data: " + data);

        JSONObject joAdData = null;
        String adTypeName = "";

        try {
            // Malformed JSON leaves joAdData null and a missing ad_type gives null, so both return
            // early; unknown type names fall through all branches and are ignored.
            joAdData = new JSONObject(data);
            adTypeName = joAdData.optString("ad_type", null);
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
        }

        if ((null == joAdData) || (null == adTypeName)) {
            return;
        } else if ("Banner".equalsIgnoreCase(adTypeName)) {
            // post_id may be missing, in which case null becomes the map key, which HashMap
            // accepts.
            String postId = joAdData.optString("post_id", null);
            // adView must be a ViewGroup here or the cast throws outside preLoadBannerAd's try.
            preLoadBannerAd(gameAct, postId, (ViewGroup) adView);
        } else if ("Interstitial".equalsIgnoreCase(adTypeName)) {
            String postId = joAdData.optString("post_id", null);
            preLoadInsertAd(gameAct, postId);
        } else if ("Video".equalsIgnoreCase(adTypeName)) {
            String postId = joAdData.optString("post_id", null);
            preLoadVideoAd(gameAct, postId);
        }
    }

    private void preLoadBannerAd(Activity activity, final String mBannerPostId, ViewGroup closeViewContainer) {
        try {
            // 创建 BannerProperties 对象
            Class bannerPropertyClass = Class.forName(NGABannerProperties);
            // Constructor lookup requires the exact declared types: activity, app id, post id and
            // the container view.
            Constructor constructor = bannerPropertyClass.getConstructor(Activity.class, String.class, String.class,
                    ViewGroup.class /*android.view.ViewGroup*/);

            // The app id is re-read from the cached configuration on each preload.
            Object properties = constructor.newInstance(activity, getAdAppId(activity.getBaseContext()), mBannerPostId, closeViewContainer);
            Class<?> listenerClass = Class.forName(NGABannerListener);

            // Only onReadyAd has an effect: its first argument is the banner controller, stored
            // under this post id so showBannerAd can find it.
            InvocationHandler invocationHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String methodName = method.getName();

                    LogHelper.i("preLoadBannerAd:" + mBannerPostId + " -- invocationHandler:" + methodName
                            + " called in " + DeviceUtil.getCurrentThreadId());

                    Object result = null, param1 = null, param2 = null;

                    if ((null != args) && (args.length > 0)) {
                        param1 = args[0];
                        param2 = (args.length > 1) ? args[1] : null;
                    }

                    if ("equals".equalsIgnoreCase(methodName)) {
                        result = (proxy == args[0]);
                    } else if ("hashCode".equalsIgnoreCase(methodName)) {
                        result = DataUtils.createRandomInt();
                    } else if ("onShowAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onClickAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onCloseAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onErrorAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onRequestAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onReadyAd".equalsIgnoreCase(methodName)) {
                        if (null != param1) {
                            LogHelper.i("add new banner controller");
                            BannerControllerMap.put(mBannerPostId, param1);
                        } else {
                            LogHelper.e("banner controller is null");
                        }
                    }

                    return result;
                }
            };

            Object proxyListener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{listenerClass}, invocationHandler);
            // The listener is attached before loadAd so a ready event raised during loading is not
            // missed.
            ReflectHelper.invokeMethod(NGABannerProperties, "setListener", properties, new Class[]{listenerClass}, new Object[]{proxyListener});

            // Stored before loading so showBannerAd can request the same properties again when no
            // controller is ready.
            BannerPropertiesMap.put(mBannerPostId, properties);

            Class adPropertyClass = Class.forName(NGAProperties);
            // loadAd is looked up with the NGAProperties base type because that is the declared
            // parameter; passing the concrete properties class would not match.
            ReflectHelper.invokeMethod(NGASDK, "loadAd", getNGASDKSingletonInstance(),
                    new Class[]{adPropertyClass},
                    new Object[]{properties});
        } catch (Exception e) {
            // Failures are only printed; if they happen before the put above, this post id gets no
            // properties entry.
            e.printStackTrace();
        }
    }

    private void preLoadInsertAd(Activity activity, final String mPostId) {
        try {
            Class insertClass = Class.forName(NGAInsertProperties);
            Constructor constructor = insertClass.getConstructor(Activity.class, String.class, String.class, ViewGroup.class /*android.view.ViewGroup*/);
            // Interstitials are given no container view, so null fills the fourth constructor
            // argument.
            Object properties = constructor.newInstance(activity, getAdAppId(activity.getBaseContext()), mPostId, null);
            Class<?> listenerClass = Class.forName(NGAInsertListener);

            InvocationHandler invocationHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String methodName = method.getName();

                    LogHelper.i("preLoadInsertAd:" + mPostId + " -- invocationHandler:" + methodName + " called in " + DeviceUtil.getCurrentThreadId());

                    Object result = null, param1 = null, param2 = null;

                    if ((null != args) && (args.length > 0)) {
                        param1 = args[0];
                        param2 = (args.length > 1) ? args[1] : null;
                    }

                    if ("equals".equalsIgnoreCase(methodName)) {
                        result = (proxy == args[0]);
                    } else if ("hashCode".equalsIgnoreCase(methodName)) {
                        result = DataUtils.createRandomInt();
                    } else if ("onShowAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onClickAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onCloseAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onErrorAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onRequestAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onReadyAd".equalsIgnoreCase(methodName)) {
                        // A null controller is logged and nothing is stored, leaving
                        // showInterstitialAd to report "ad not ready".
                        if (null != param1) {
                            LogHelper.i("add new insert controller");
                            InsertControllerMap.put(mPostId, param1);
                        } else {
                            LogHelper.e("insert controller is null");
                        }
                    }

                    return result;
                }
            };

            Object proxyListener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{listenerClass}, invocationHandler);
            ReflectHelper.invokeMethod(NGAInsertProperties, "setListener", properties, new Class[]{listenerClass}, new Object[]{proxyListener});

            // Only the video and insert show paths skip reloading, so this entry is kept without
            // being read by showInterstitialAd.
            InsertPropertiesMap.put(mPostId, properties);

            Class adPropertyClass = Class.forName(NGAProperties);
            ReflectHelper.invokeMethod(NGASDK, "loadAd", getNGASDKSingletonInstance(),
                    new Class[]{adPropertyClass}, new Object[]{properties});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void preLoadVideoAd(Activity activity, final String mPostId) {
        try {
            Class videoClass = Class.forName(NGAVideoProperties);
            // Video properties take three arguments only; there is no container parameter.
            Constructor constructor = videoClass.getConstructor(Activity.class, String.class, String.class);
            Object properties = constructor.newInstance(activity, getAdAppId(activity.getBaseContext()), mPostId);
            Class<?> listenerClass = Class.forName(NGAVideoListener);

            InvocationHandler invocationHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String methodName = method.getName();

                    LogHelper.i("preLoadVideoAd:" + mPostId + " -- invocationHandler:" + methodName + " called in " + DeviceUtil.getCurrentThreadId());

                    Object result = null, param1 = null, param2 = null;

                    if ((null != args) && (args.length > 0)) {
                        param1 = args[0];
                        param2 = (args.length > 1) ? args[1] : null;
                    }

                    if ("equals".equalsIgnoreCase(methodName)) {
                        result = (proxy == args[0]);
                    } else if ("hashCode".equalsIgnoreCase(methodName)) {
                        result = DataUtils.createRandomInt();
                    } else if ("onShowAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onClickAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onCloseAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onErrorAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onRequestAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    } else if ("onReadyAd".equalsIgnoreCase(methodName)) {
                        if (null != param1) {
                            LogHelper.i("add new video controller");
                            // Replaces any controller already stored for this post id.
                            VideoControllerMap.put(mPostId, param1);
                        } else {
                            LogHelper.e("video controller is null");
                        }
                    } else if ("onCompletedAd".equalsIgnoreCase(methodName)) {
                        // 无需处理
                    }

                    return result;
                }
            };

            Object proxyListener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{listenerClass}, invocationHandler);
            ReflectHelper.invokeMethod(NGAVideoProperties, "setListener", properties, new Class[]{listenerClass}, new Object[]{proxyListener});

            // Stored before loading, as in the banner path.
            VideoPropertiesMap.put(mPostId, properties);

            Class adPropertyClass = Class.forName(NGAProperties);
            ReflectHelper.invokeMethod(NGASDK, "loadAd", getNGASDKSingletonInstance(),
                    new Class[]{adPropertyClass}, new Object[]{properties});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region 显示广告的接口

    /**
     * 播放广告的接口
     */
    @Override
    public void showAd(Activity activity, View adView, HashMap<String, String> paramsInfo, RTGCallback adCallback) {
        LogHelper.i("RTGAli.showAd called");

        this.gameAct = activity;
        this.adView = adView;

        // paramsInfo must be non-null: putAll and the get calls below would throw on it.
        if (showAdData != null) {
            showAdData.clear();
        }
        showAdData = new HashMap<>();
        showAdData.putAll(paramsInfo);

        // The same ad_type and post_id keys as the preload JSON select the ad and its map entry.
        adType = paramsInfo.get("ad_type");
        postId = paramsInfo.get("post_id");

        this.adCallback = adCallback;

        // Each branch of ad() reports exactly once through adCallback, either directly or via
        // callbackShowAdResult.
        ad();
    }

    private void ad() {
        // Type matching ignores case, so "banner" and "BANNER" both select the banner path.
        if ("Banner".equalsIgnoreCase(adType)) {
            showBannerAd(gameAct, postId, (ViewGroup) adView);
        } else if ("Interstitial".equalsIgnoreCase(adType)) {
            showInterstitialAd(gameAct, postId);
        } else if ("Video".equalsIgnoreCase(adType)) {
            showVideoAd(gameAct, postId);
        } else {
            // adCallback must be non-null for an unsupported type. The show paths above report
            // through callbackShowAdResult.
            adCallback.onResult(-1, "invalid ad type for this channel", null);
        }
    }

    /**
     * Null-safe, unlike the unsupported-type branch in ad().
     */
    private void callbackShowAdResult(final int code, final String msg) {
        LogHelper.i("RTGAli.callbackShowAdResult called, [code = " + code + " , msg = " + msg + " ]");

        if (null != adCallback) {
            adCallback.onResult(code, msg, null);
        }
    }

    // endregion

    // region Banner

    private void showBannerAd(Activity act, final String postId, ViewGroup closeViewContainer) {
        LogHelper.i("RTGAli.showBannerAd() called");

        try {
            // A controller exists only after onReadyAd has fired for this post id.
            BannerController = BannerControllerMap.get(postId);

            if (BannerController != null) {
                ReflectHelper.invokeMethod(NGABannerController, "showAd", BannerController, new Class[]{}, new Object[]{});
                // Success is reported as soon as showAd returns, without waiting for the ad to
                // appear or close.
                callbackShowAdResult(200, "success");
            } else {
                // 尚无控制器时重新加载
                BannerProperties = BannerPropertiesMap.get(postId);

                // Nothing is loaded when the post id was never preloaded.
                if (BannerProperties != null) {
                    ReflectHelper.invokeMethod(NGASDK, "loadAd", getNGASDKSingletonInstance(),
                            new Class[]{Class.forName(NGAProperties)}, new Object[]{BannerProperties});
                }
                // Reports -1 even when a reload was just requested; a later showAd can succeed
                // once onReadyAd stores a controller.
                callbackShowAdResult(-1, "ad not ready");
            }
        } catch (Exception e) {
            LogHelper.e("RTGAli.showBannerAd() exception => " + e.getLocalizedMessage());
            e.printStackTrace();
            callbackShowAdResult(-1, "show ad failed");
        }
    }

    // endregion

    // region Interstitial

    private void showInterstitialAd(Activity act, final String postId) {
        LogHelper.i("RTGAli.showInterstitialAd() called");

        try {
            // Unlike banners, a missing interstitial controller triggers no reload.
            InsertController = InsertControllerMap.get(postId);

            if (InsertController != null) {
                ReflectHelper.invokeMethod(NGAInsertController, "showAd", InsertController, new Class[]{}, new Object[]{});
                callbackShowAdResult(200, "success");
            } else {
                callbackShowAdResult(-1, "ad not ready");
            }
        } catch (Exception e) {
            LogHelper.e("RTGAli.showInterstitialAd() exception => " + e.getLocalizedMessage());
            e.printStackTrace();
            callbackShowAdResult(-1, "show ad failed");
        }
    }

    // endregion

    // region Rewarded

    private void showVideoAd(Activity act, final String postId) {
        LogHelper.i("RTGAli.showVideoAd() called");

        try {
            // Same lookup as interstitials: without a stored controller the call reports "ad not
            // ready" and loads nothing.
            VideoController = VideoControllerMap.get(postId);
            if (VideoController != null) {
                ReflectHelper.invokeMethod(NGAVideoController, "showAd", VideoController, new Class[]{}, new Object[]{});
                callbackShowAdResult(200, "success");
            } else {
                callbackShowAdResult(-1, "ad not ready");
            }
        } catch (Exception e) {
            LogHelper.e("RTGAli.showVideoAd() exception => " + e.getLocalizedMessage());
            e.printStackTrace();
            callbackShowAdResult(-1, "show ad failed");
        }
    }

    // endregion

    // region 权限申请

    /**
     * 说明：权限申请（统一接口）
     *
     * @param context  - 上下文
     * @param callback - 权限申请结果的回调方法
     */
    @Override
    public void requestPermissions(final Context context, RTGCallback callback) {
        LogHelper.i("RTGAli.requestPermissions called");
        // Stored in a field rather than captured, so the completion handler reports to whatever
        // callback is set when it fires.
        permissionRequestCallback = callback;

        // Anonymous HashSet subclass filled in its initializer with the two permissions requested
        // before channel setup.
        HashSet<String> requestPermissionSet = new HashSet<String>() {{
            this.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            this.add(Manifest.permission.READ_PHONE_STATE);
        }};

        PermissionRequestActivity.launchActivity(
                context,
                requestPermissionSet,
                new PermissionRequestActivity.ResultCallback() {
                    @Override
                    public void onCompleted(int resultCode, String msg, HashSet<String> genericPermissions) {
                        // A code of 200 is logged as all granted and anything else as partial
                        // denial; the code and message are forwarded unchanged.
                        if (resultCode == 200) {
                            LogHelper.i("All Permission(s) Granted");
                        } else {
                            LogHelper.e("Some Permission(s) Denied");
                        }

                        // Null-safe; onCreate's permission callback always proceeds to
                        // execOnCreateInitProcess regardless of this code.
                        if (null != permissionRequestCallback) {
                            permissionRequestCallback.onResult(resultCode, msg, null);
                        }
                    }
                }
        );
    }
    // endregion
}
