/*
 * Stand-in for the NGA ad SDK, which no registry serves: the callbacks that every kind of ad gets.
 * Test sources only.
 */
package cn.sirius.nga.properties;

public interface NGAdListener {
    void onRequestAd();

    void onReadyAd(NGAdController controller);

    void onShowAd();
}
