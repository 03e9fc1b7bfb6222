/*
 * Stand-in for the NGA ad SDK, which no registry serves. Test sources only.
 */
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGABannerProperties extends NGAProperties {
    public NGABannerProperties(Activity activity, String appId, String postId, ViewGroup container) {
        super(activity, appId, postId);
    }

    public void setListener(NGABannerListener listener) {
        this.listener = listener;
    }

    @Override
    public NGAdController createController() {
        return new NGABannerController(this);
    }
}
