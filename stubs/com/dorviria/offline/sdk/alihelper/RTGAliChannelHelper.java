/*
 * Stand-in for the channel helper library (the channel's game SDK), which no registry serves. init
 * always succeeds; exit asks the player in a dialog. Test sources only.
 */
package com.dorviria.offline.sdk.alihelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class RTGAliChannelHelper {
    private static final RTGAliChannelHelper INSTANCE = new RTGAliChannelHelper();

    public static RTGAliChannelHelper getInstance() {
        return INSTANCE;
    }

    public void ucSdkInit(Activity activity, int gameId, String ori, RTGAliChannelCallback callback) {
        callback.onResult(200, "init success");
    }

    public void exit(Activity activity, final RTGAliChannelCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(200, "exit");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(-1, "cancel");
                    }
                })
                .show();
    }
}
