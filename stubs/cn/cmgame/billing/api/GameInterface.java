/*
 * doBilling answers at once, on the caller's thread, with the setNextResult values and then
 * reverts to code 2; exit shows a two-button dialog that calls the callback.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Stand-in for the billing SDK: no billing service is reached; every payment answers unpaid (code 2). */
public class GameInterface {
    private static final String TAG = "GameInterface";
    private static int nextResultCode = 2;
    private static Object nextResultObj = "";

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** For tests only: the answer of the next doBilling, after which it answers unpaid again. */
    public static void setNextResult(int resultCode, Object obj) {
        nextResultCode = resultCode;
        nextResultObj = obj;
    }

    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp " + activity.getLocalClassName());
    }

    public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
            String cpParam, IPayCallback callback) {
        int resultCode = nextResultCode;
        Object obj = nextResultObj;
        setNextResult(2, "");
        Log.i(TAG, "doBilling " + billingIndex + " -> " + resultCode);
        callback.onResult(resultCode, billingIndex, obj);
    }

    public static void doScreenShotShare(Activity activity, Object uri) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        activity.startActivity(Intent.createChooser(send, null));
    }

    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", (dialog, which) -> callback.onConfirmExit())
                .setNegativeButton("取消", (dialog, which) -> callback.onCancelExit())
                .show();
    }
}
