/*
 * Stand-in for the NGA ad SDK, which no registry serves: what one ad is loaded with. Test sources only.
 */
package cn.sirius.nga.properties;

import android.app.Activity;

public abstract class NGAProperties {
    public final Activity activity;
    public final String appId;
    public final String postId;
    public NGAdListener listener = null;

    protected NGAProperties(Activity activity, String appId, String postId) {
        this.activity = activity;
        this.appId = appId;
        this.postId = postId;
    }

    /** The controller of this kind of ad, handed to the listener once the ad is ready. */
    public abstract NGAdController createController();
}
