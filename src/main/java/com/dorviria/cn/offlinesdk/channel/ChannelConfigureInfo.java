/*
 * Reads a named asset file fully into memory and parses it as one JSON object, giving null on any
 * failure.
 */
package com.dorviria.cn.offlinesdk.channel;

import android.content.Context;

import com.dorviria.cn.offlinesdk.utils.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 说明：读取 assets 中的渠道配置
 */
public class ChannelConfigureInfo {
    /**
     * 说明：读取 assets 下的配置文件（UTF-8 JSON）
     *
     * @return 配置对象；文件缺失或不是 JSON 时为 null
     */
    public static JSONObject getConfigDataAsJsonObject(Context ctx, String fileName) {
        try (InputStream in = ctx.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;

            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }

            // The bytes are decoded only after the whole file is read, so a UTF-8 character split
            // across two 1024-byte chunks stays intact.
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogHelper.e("read " + fileName + " failed, exception => " + e.getLocalizedMessage());
            return null;
        }
    }
}
