/*
 * Returns a random int from one shared Random; any int value, negative ones included, can come
 * back.
 */
package com.dorviria.cn.offlinesdk.utils;

import java.util.Random;

/**
 * 说明：数据辅助方法
 */
public class DataUtils {
    private static final Random RANDOM = new Random();

    public static int createRandomInt() {
        return RANDOM.nextInt();
    }
}
