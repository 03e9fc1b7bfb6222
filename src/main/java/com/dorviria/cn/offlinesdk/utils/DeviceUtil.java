/*
 * Returns the Java id of the thread that calls it.
 */
package com.dorviria.cn.offlinesdk.utils;

/**
 * 说明：设备及运行环境信息
 */
public class DeviceUtil {
    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }
}
