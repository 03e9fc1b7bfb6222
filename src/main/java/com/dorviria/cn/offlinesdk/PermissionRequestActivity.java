/*
 * Asks the system for whichever of a given set of permissions are not yet held, and reports the
 * denied ones back through a static callback. launchActivity stores the callback and starts this
 * activity with the permission names as a string-list extra. onCreate drops the permissions
 * already granted, then either completes at once or calls requestPermissions, whose answer arrives
 * in onRequestPermissionsResult. complete hands over the denied set, clears the callback and
 * finishes. The single static slot allows only one pending request: a second launch before
 * completion replaces the first callback.
 */
package com.dorviria.cn.offlinesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorviria.cn.offlinesdk.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 说明：无界面的权限申请页面，申请尚未授予的权限并回调结果
 */
public class PermissionRequestActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not check it.
     */
    private static final int REQUEST_CODE = 1001;

    // 回调无法放入 Intent，由启动方暂存
    private static ResultCallback resultCallback = null;

    public interface ResultCallback {
        void onCompleted(int resultCode, String msg, HashSet<String> genericPermissions);
    }

    public static void launchActivity(Context context, HashSet<String> permissions, ResultCallback callback) {
        resultCallback = callback;

        Intent intent = new Intent(context, PermissionRequestActivity.class);
        // Starting an activity from a context that is not an Activity, such as the Application,
        // needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Intent extras carry string ArrayLists rather than sets, so the names are copied in
        // HashSet iteration order.
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        ArrayList<String> notGranted = new ArrayList<>();

        // A missing extra counts as an empty list, which reports 200 at once.
        if (null != permissions) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    notGranted.add(permission);
                }
            }
        }

        if (notGranted.isEmpty()) {
            complete(new HashSet<String>());
        } else {
            requestPermissions(notGranted.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HashSet<String> denied = new HashSet<>();

        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied: for names [A, B] and results
            // [GRANTED], only B is denied.
            if ((i >= grantResults.length) || (grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                denied.add(permissions[i]);
            }
        }

        complete(denied);
    }

    private void complete(HashSet<String> denied) {
        LogHelper.i("PermissionRequestActivity denied => " + denied);

        // The slot is cleared before the callback runs. Each request is therefore answered at most
        // once, and a callback that starts a new request keeps the new callback in place.
        ResultCallback callback = resultCallback;
        resultCallback = null;

        if (null != callback) {
            if (denied.isEmpty()) {
                callback.onCompleted(200, "all permissions granted", denied);
            } else {
                callback.onCompleted(-1, "permissions denied", denied);
            }
        }

        // Finishes even when no callback was waiting.
        finish();
    }
}
