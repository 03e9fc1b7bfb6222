/*
 * Stand-in for the NGA ad SDK, which no registry serves: its SDK interface. Test sources only.
 */
package cn.sirius.nga;

import cn.sirius.nga.properties.NGAProperties;

public interface NGASDK {
    void loadAd(NGAProperties properties);

    interface InitCallback {
        void success();

        void fail(Throwable t);
    }
}
