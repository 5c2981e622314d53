/*
 * Stands in for an ad SDK behind a Unity bridge. Every entry point logs its arguments, and the
 * show call turns an interstitial request into a toast and a rewarded-video request into a modal
 * dialog. The dialog's two buttons report back to the Unity object named by callbackName through
 * OnSuccess or OnFail, so game code can run its reward flow without a real ad network. UI work
 * always runs on the main looper: calls from other threads post a Runnable there first.
 * getVideoPosInfo returns a fixed list of negative positions, which is the sign
 * ShowWithCallbackName treats as video.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSDKApi {
    /**
     * Rebuilt from scratch on every getVideoPosInfo call, so it holds only the position strings
     * returned last.
     */
    public static ArrayList<String> video_pos_info;
    /**
     * Set by initAd, then replaced by UnityPlayer.currentActivity whenever ShowWithCallbackName
     * runs.
     */
    private static Context mcon = null;
    /**
     * Holds only the most recent video dialog; each showAdDialog call overwrites the reference.
     */
    private static AlertDialog mdialog;

    public AdSDKApi() {
    }

    public static void initAd(Activity con) {
        mcon = con;
        Log.i("Unity", "initAd No adcode");
    }

    public static String getAdPrice() {
        // Always reports a price of 1, turned into a String by concatenation.
        return "" + 1;
    }

    public static boolean hasAdType(int type) {
        // Every ad type is reported as available, so callers never take a no-ad branch.
        Log.i("Unity", "hasAdType  No adcode");
        return true;
    }

    public static void ShowWithCallbackName(int type, String callbackName) {
        Log.i("Unity", "ShowWithCallbackName  No adcode_" + type + "_" + callbackName);
        mcon = UnityPlayer.currentActivity;
        // The sign of type picks the path. Type 2 shows a toast naming position 2, while type -1
        // opens the video dialog, whose answer goes to callbackName.
        if (type >= 0) {
            show(mcon, "（国内）" + type + "位置调用了插屏");
        } else {
            showVideoDialog(type, callbackName);
        }
    }

    public static String getVideoPosInfo() {
        Log.i("Unity", "getVideoPosInfo");
        video_pos_info = new ArrayList<>();
        // Splitting this on commas gives the result "[-1, -2, -3, -4]" in the list's toString
        // form.
        String video = "-1,-2,-3,-4";

        try {
            if (video.contains(",")) {
                for (int index = 0; index < video.split(",").length; ++index) {
                    video_pos_info.add(video.split(",")[index]);
                }
            } else {
                video_pos_info.add(video);
            }

            Log.i("Unity", "getVideoPosInfo=" + video_pos_info.toString());
        } catch (Exception e) {
        }

        // Still returns a list if the loop throws, because the list is created before the try.
        return video_pos_info.toString();
    }


    public static void ShowNative(int x, int y, int height, int bgColor, int position, String callbackname) {
        // Only logs the layout arguments; nothing is drawn and callbackname is never called back.
        Log.i("Unity", "ShowNative  :" + "x=" + x + ","
                + "y=" + y + ","
                + "height=" + height + ","
                + "bgColor=" + bgColor + ","
                + "position=" + position + ","
                + "callbackName=" + callbackname);

    }

    //关闭广告
    public static void HideNative(boolean bigMode) {
        Log.i("Unity", "HideNative  :" + "bigMode" + bigMode);

    }

    //是否会员
    public static void SetIsVip(boolean isVip) {
        Log.i("Unity", "SetIsVip  :isVip=" + isVip);

    }


    public static void show(final Context context, final String text) {
        // Off the main thread, this reposts itself to the main looper after 1 ms and returns at
        // once, so the toast appears later. On the main thread it shows a long toast directly.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                public void run() {
                    AdSDKApi.show(context, text);
                }
            }, 1L);
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }

    }

    public static void showVideoDialog(final int pos, final String callbackName) {
        // Uses the same thread hop as show, so the dialog is only ever built on the main thread,
        // where Android views must be created.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                public void run() {
                    AdSDKApi.showAdDialog(pos, callbackName);
                }
            }, 1L);
        } else
            showAdDialog(pos, callbackName);

    }

    public static void showAdDialog(final int pos, final String callbackName) {
        // Built on UnityPlayer.currentActivity rather than mcon, so a current Unity activity must
        // exist when this runs.
        mdialog = (new AlertDialog.Builder(UnityPlayer.currentActivity)).create();
        mdialog.setMessage("(国内)" + pos + "位置调用了视频");
        mdialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Confirming counts as a finished video: UnitySendMessage calls OnSuccess on the
                // game object named callbackName with the argument "1".
                UnityPlayer.UnitySendMessage(callbackName, "OnSuccess", "1");
            }
        });
        mdialog.setButton(AlertDialog.BUTTON_NEGATIVE, "关闭", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Closing sends OnFail with the same argument, so the game sees a skipped video.
                UnityPlayer.UnitySendMessage(callbackName, "OnFail", "1");
            }
        });
        // With both cancel paths off, the dialog can only end through a button, so every dismissal
        // sends a callback.
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.setCancelable(false);
        mdialog.show();
    }

    private static String getPackListParam(String packList, String key) {
        // Returns the string stored under key in the param object. For example,
        // {"param":{"k":"v"}} with key k gives v. Empty input, malformed JSON, a missing param
        // object or a missing key all give an empty string.
        if (!TextUtils.isEmpty(packList)) {
            JSONObject param = null;

            try {
                Log.i("Unity", "packlist=" + packList);
                JSONObject jsonObject = new JSONObject(packList);
                param = jsonObject.optJSONObject("param");
                return param == null ? "" : param.optString(key, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
