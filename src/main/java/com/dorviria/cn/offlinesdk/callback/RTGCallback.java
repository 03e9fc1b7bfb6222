/*
 * One callback shape for every SDK result: a code, a message and a string map.
 */
package com.dorviria.cn.offlinesdk.callback;

import java.util.HashMap;

/**
 * 说明：SDK 统一结果回调
 */
public interface RTGCallback {
    void onResult(int code, String msg, HashMap<String, String> data);
}
