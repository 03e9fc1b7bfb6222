/*
 * Stand-in for the NGA ad SDK, which no registry serves: init checks the app id, and an ad loads later
 * on the main looper, as a network SDK answers. Test sources only.
 */
package cn.sirius.nga.router;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.properties.NGAProperties;

public class NGASDKImpl implements NGASDK {
    public void init(Activity activity, Map<String, Object> params, NGASDK.InitCallback callback) {
        Object appId = params.get("appId");

        if ((appId instanceof String) && !((String) appId).isEmpty()) {
            callback.success();
        } else {
            callback.fail(new IllegalArgumentException("appId is missing or empty"));
        }
    }

    @Override
    public void loadAd(final NGAProperties properties) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                properties.listener.onRequestAd();
                properties.listener.onReadyAd(properties.createController());
            }
        });
    }
}
