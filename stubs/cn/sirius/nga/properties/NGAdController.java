/*
 * Stand-in for the NGA ad SDK, which no registry serves: a ready ad; showing it tells its listener.
 * Test sources only.
 */
package cn.sirius.nga.properties;

public class NGAdController {
    private final NGAProperties properties;

    public NGAdController(NGAProperties properties) {
        this.properties = properties;
    }

    public void showAd() {
        properties.listener.onShowAd();
    }
}
