/*
 * Robolectric tests that drive MainActivity through an ActivityController and check its behaviour
 * by reading shadows: log lines under the tags ReYun, GameInterface, Unity, Tom and Dana, the
 * latest toast, started intents, the latest alert dialog and whether the process was killed. Each
 * test begins from launch, which leaves the activity resumed, with InitSdk already called and the
 * main looper drained. Payments go through pay, which tells the billing class what its next
 * doBilling should answer, so each test chooses the callback result. Lifecycle tests reuse the
 * controller field to step the same activity through further states.
 */
package com.galrozo.happy.ydjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that tests can move the same activity through further lifecycle steps after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() { // the game starts, and its Unity side calls InitSdk first
        // setup runs create, start, postCreate, resume and visible, so InitSdk is called on an
        // activity that is already resumed and showing.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.InitSdk();
        // Runs any work InitSdk posted to the main looper, so every test starts with its init log
        // lines already written.
        idle();
    }

    /**
     * Runs every task now due on the main looper. Without it, work the activity posts there, such
     * as toasts and callbacks, would not have happened when the next assertion runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the message text of every line logged under the tag, in logged order, as an
     * unmodifiable list.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /**
     * The billing class gives these values only to the next doBilling and then reverts to code 2
     * with an empty object, so each call sets its own answer; for example, pay(3, "") returns the
     * cancel toast for item 001.
     */
    private String pay(int resultCode, Object obj) {
        GameInterface.setNextResult(resultCode, obj);
        activity.PayMoney("001", "6");
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startShowsUnityPlayerFullScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(0).hasFocus());
        // Masks the fullscreen bit out of the window flags, so the check holds whatever other
        // flags are set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void initSdkInitialisesReYunAndBilling() {
        // These are exact lists, so InitSdk must log each init only once; YDJD is the key that
        // later ReYun lines repeat.
        assertEquals(List.of("init YDJD"), logs("ReYun"));
        assertEquals(List.of("initializeApp com.galrozo.happy.ydjd.MainActivity"), logs("GameInterface"));
    }

    @Test
    public void loginGameAndLogOutOnlyLog() {
        activity.LoginGame();
        activity.LogOut();
        idle();
        // Uses contains rather than equals, since only the named line is required among any others
        // under the tag.
        assertTrue(logs("Tom").contains("----LoginGame----"));
        assertTrue(logs("Dana").contains("----退出游戏接口！----"));
    }

    @Test
    public void payMoneyReportsEachResult() {
        assertEquals("购买：[001] 失败！", pay(2, ""));
        assertEquals("购买：[001] 取消！", pay(3, ""));
        // Code 1 alone is not success: with the object "10" the toast reports an SMS billing
        // timeout, and only the object "0" on the last call gives the success toast.
        assertEquals("短信计费超时", pay(1, "10"));
        // Checked before the successful payment, so it shows that the failure, cancel and timeout
        // answers send nothing to Unity.
        assertTrue(logs("Unity").stream().noneMatch(m -> m.startsWith("UnitySendMessage")));
        assertEquals("购买：[001] 成功！", pay(1, "0"));
        assertTrue(logs("Unity").contains("UnitySendMessage ManagerMain OnPayBack 0"));
    }

    @Test
    public void transactionIdStartsWithDeviceId() {
        // Granted so the activity may read the device id; the expected id is the 7-digit device id
        // followed by exactly 17 more digits, 24 characters in all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        phone.setDeviceId("8600001");
        pay(2, "");
        assertTrue(activity.transactionId, activity.transactionId.matches("8600001\\d{17}"));

        // With no device id, GotDeviceID is expected to return the ANDROID_ID setting, then
        // unknown when that setting is null, and an empty string once the large-screen qualifier
        // is added.
        phone.setDeviceId(null);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", activity.GotDeviceID());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("unknown", activity.GotDeviceID());
        RuntimeEnvironment.setQualifiers("+large");
        assertEquals("", activity.GotDeviceID());
    }

    @Test
    public void shareStartsShareChooser() {
        activity.Share();
        idle();
        // Takes the next started intent off the shadow's queue; the chooser carries the
        // ACTION_SEND intent in EXTRA_INTENT.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals(Intent.ACTION_SEND, started.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }

    @Test
    public void payStatCarriesLastTransactionId() {
        pay(1, "0");
        activity.PayStat(6f, 60.5f);
        // The expected line prints the float amounts as 6.0 and 60.5 and the item count as 60, so
        // the fraction of 60.5 is dropped there; the id must match the one the preceding pay set.
        assertTrue(logs("ReYun").contains("payment YDJD " + activity.transactionId + " alipay CNY 6.0 60.5 钻石矿 60 -1"));
    }

    @Test
    public void dealVirtualRecordsEconomy() {
        activity.DealVirtual("sword", 2, 100);
        // The name, amount and total price pass through unchanged, with level -1.
        assertTrue(logs("ReYun").contains("economy YDJD sword 2 100 -1"));
    }

    /**
     * The back key is expected to open the exit dialog; clicking a button of the latest dialog
     * runs its listener, and idle then runs whatever that listener posts.
     */
    private void pressBackAndClick(int button) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void backKeyAsksBeforeExit() {
        // Cancel is tried first, so its check on the process runs before confirming marks the
        // process as killed.
        pressBackAndClick(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        pressBackAndClick(AlertDialog.BUTTON_POSITIVE);
        assertTrue(logs("ReYun").contains("exit YDJD"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void inputReachesUnity() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 10, 10, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        activity.dispatchGenericMotionEvent(scroll);
        // Five events reach Unity: key down, key up, the multi-character key event that this
        // constructor builds as ACTION_MULTIPLE, the touch down and the mouse scroll; each must
        // reach injectEvent exactly once.
        assertEquals(5, logs("Unity").stream().filter(m -> m.startsWith("injectEvent")).count());
    }

    @Test
    public void lifecycleReachesUnity() {
        // Copies the current configuration so that only the orientation differs;
        // ORIENTATION_LANDSCAPE is 2, the number in the expected log.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.pause().resume().windowFocusChanged(false);
        activity.onConfigurationChanged(landscape); // as the system does for the manifest's configChanges
        controller.pause().stop().destroy();
        // The first resume comes from setup in launch; stop logs nothing to Unity, and destroy
        // ends the list with quit.
        assertEquals(List.of("resume", "pause", "resume", "windowFocusChanged false", "configurationChanged 2",
                "pause", "quit"), logs("Unity"));
    }

    @Test
    public void heartbeatStartsOnceAfterBackground() {
        // A background-and-return cycle before the process list is replaced must not start the
        // heartbeat.
        controller.pause().stop().restart().start().resume();
        assertFalse(logs("ReYun").contains("heartbeat YDJD"));

        RunningAppProcessInfo background = new RunningAppProcessInfo(activity.getPackageName(), Process.myPid(), null);
        background.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Lists this process as cached, so ReYun.isAppOnForeground returns false from then on.
        shadowOf(activity.getSystemService(android.app.ActivityManager.class)).setProcesses(List.of(background));
        controller.pause().stop().restart().start().resume();
        controller.pause().resume();
        // Exactly one heartbeat: the second cycle starts it, and the later pause and resume do not
        // start it again.
        assertEquals(1, logs("ReYun").stream().filter("heartbeat YDJD"::equals).count());
    }
}
