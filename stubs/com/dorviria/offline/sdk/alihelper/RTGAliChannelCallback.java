/*
 * Stand-in for the channel helper library, which no registry serves: the result callback that RTGAli
 * implements with a dynamic proxy. Test sources only.
 */
package com.dorviria.offline.sdk.alihelper;

public interface RTGAliChannelCallback {
    void onResult(int code, String msg);
}
