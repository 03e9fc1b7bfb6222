/*
 * Stand-in for the NGA ad SDK, which no registry serves. Test sources only.
 */
package cn.sirius.nga.properties;

import android.app.Activity;

public class NGAVideoProperties extends NGAProperties {
    public NGAVideoProperties(Activity activity, String appId, String postId) {
        super(activity, appId, postId);
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public NGAdController createController() {
        return new NGAVideoController(this);
    }
}
