/*
 * Stand-in for the NGA ad SDK, which no registry serves: hands out its one SDK instance. Test sources
 * only.
 */
package cn.sirius.nga;

import cn.sirius.nga.router.NGASDKImpl;

public class NGASDKFactory {
    private static final NGASDKImpl SDK = new NGASDKImpl();

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
