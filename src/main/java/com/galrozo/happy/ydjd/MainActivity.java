/*
 * Hosts the Unity player full screen and bridges game script calls to the billing, ReYun analytics
 * and sharing SDKs. InitSdk, LoginGame, PayMoney, LogOut and Share only log and post a numbered
 * empty message to mHandler, and handleMessage makes the SDK calls. The handler is created with
 * the activity, so that work runs on the main thread. PayMoney stores the pay code before posting,
 * and message 2 builds transactionId, which PayStat later sends to ReYun. Input events go to the
 * player, except the back key, which opens the billing SDK's exit dialog.
 */
package com.galrozo.happy.ydjd;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.reyun.sdk.ReYun;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
	
	protected UnityPlayer mUnityPlayer;
	protected Message MSG = new Message();
	/**
	 * Set when message 2 is handled and read by PayStat; it stays null until the first payment
	 * request has been handled.
	 */
	protected String transactionId = null;   //定义订单号
	/**
	 * Written by PayMoney just before it posts message 2. If PayMoney runs twice before the first
	 * message is handled, both payments use the second code.
	 */
	protected String PayCode;
    /**
     * Cleared in onStop when ReYun reports the app is out of the foreground, so that onResume
     * restarts the ReYun heartbeat once and sets this back to true.
     */
    boolean isActive = true;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 initialises ReYun and billing, 1 and 3 only log, 2 starts a payment, 4
			// shares a screenshot, and any other code goes to the default branch.
			switch (msg.what) {
			case 0:
				// 初始化热云Android-SDK
				try {
					// A failure here is only logged, so billing initialisation below still runs.
					ReYun.initWithKeyAndChannelId(getApplicationContext(),"YDJD");
				} catch (Exception e) {
					Log.e("Tom", e.getMessage());
				}

				GameInterface.initializeApp(MainActivity.this);  //初始化sdk
				break;
				
			case 1:
				Log.e("Tom", "----LoginGame----");
				break;

			case 2:
				Toast.makeText(MainActivity.this,"当前系统时间：" + GotTime(), Toast.LENGTH_SHORT).show();
				// Order id is the device id, then the 14-digit time, then 3 random digits. A
				// tablet, for example, gives "unknown" followed by 17 digits. GotTime is called
				// again here, so it can differ from the toast by a second.
				transactionId = GotDeviceID() + GotTime() + GotRandomString();
				Log.e("Tom", "--create transactionID--:" + transactionId);

				String billingIndex = PayCode;  //以传入的计费代码作为计费点
				Log.e("Dana", "billingIndex=" + billingIndex);
				
				GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
					@Override
					public void onResult(int resultCode,String billingIndex,Object obj) {
						// This cancel text is kept for any result code other than 1 or 2.
						String result = "购买：[" + billingIndex + "] 取消！";
						switch (resultCode) {
						case 1://计费成功
							// On success code 1, an obj whose string is "10" is shown as an SMS
							// billing timeout, and Unity is not told. Any other obj sends "0" to
							// ManagerMain.OnPayBack.
							if ("10".equals(obj.toString())) {
								result = "短信计费超时";
							}else{
								result = "购买：[" + billingIndex + "] 成功！";
								UnityPlayer.UnitySendMessage("ManagerMain", "OnPayBack", "0");
							}
							break;
						case 2: //表示计费失败
							result = "购买：[" + billingIndex + "] 失败！";
							break;
						}
						Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show(); 
					}
				};
				
				Log.e("Dana", "----支付前!----");
				GameInterface.doBilling(MainActivity.this, true, true, billingIndex, null,payCallback); //发起计费
				Log.e("Dana", "----支付后!----");
				Log.e("Tom", "----PayMoney----");
				break;
			case 3:
				Log.e("Dana", "----退出游戏接口！----");
				break;
			case 4:
				Log.e("Dana", "----截屏分享前！----");
				GameInterface.doScreenShotShare(MainActivity.this,null); //截屏分享接口
				Log.e("Dana", "----截屏分享后！----");
				break;
			default:
				super.handleMessage(msg);
				Log.e("Tom", "----Other----");
				break;
			}
			
		}
	};
    
    @Override 
    protected void onCreate (Bundle savedInstanceState)
    {
        // Has to come before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        
        mUnityPlayer = new UnityPlayer(this);
        // Full screen follows the player's hide_status_bar setting and defaults to true when that
        // setting is absent.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                   WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
    
    
    public void InitSdk() {
    	Log.e("Dana", "----Android InitSdk!----");
		// 调用初始化方法
    	mHandler.sendEmptyMessage(0);
    }
    
    // 登陆
    public void LoginGame() {
    	Log.e("Tom", "----Android LoginGame!----");
    	mHandler.sendEmptyMessage(1);
    }

    //计费的方法
    public void PayMoney(String payCode, String money) {
    	Log.e("Tom", "----Android PayMoney!----");
    	PayCode = payCode;
    	mHandler.sendEmptyMessage(2);
	}
    
    //退出游戏
    public void LogOut() {
		Log.e("Dana", "----Android LogOut!----");  
		mHandler.sendEmptyMessage(3);
	}
    
    //截屏分享
    public void Share() {
		Log.e("Dana", "----Android Share!----");  
		mHandler.sendEmptyMessage(4);
	}

  //通知热云进行支付统计
    public void PayStat(float money, float diamondAmount) {
    	Log.e("Tom", "----Android PayStat!----");
		// Truncated toward zero for the integer argument, so 12.9 diamonds gives 12.
		long iapAmount = (long) diamondAmount;
		// Reports the transactionId of the latest handled payment request, or null if there has
		// been none.
		ReYun.setPayment(transactionId, "alipay", "CNY",money, diamondAmount, "钻石矿", iapAmount, -1);
    }
  
    //游戏内虚拟交易统计
    public void DealVirtual(String itemName, int itemAmount, int itemTotalPrice) {
    	Log.e("Tom", "----Android DealVirtual!----");
		ReYun.setEconomy(itemName, itemAmount, itemTotalPrice, -1);
    }
    
    
    @Override
	protected void onStop() {
		super.onStop();
		if (!ReYun.isAppOnForeground()) {
			isActive = false;
		}
	}

//  Final Quit Game
    @Override protected void onDestroy ()
    {
        mUnityPlayer.quit();
        super.onDestroy();
    }
    
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        // True only after an onStop that saw the app leave the foreground, so the heartbeat
        // restarts once per such stop.
        if (isActive == false) {
			ReYun.startHeartBeat(this);
			isActive = true;
		}
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go straight to the player; other key actions reach onKeyDown
		// and onKeyUp, which inject them.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.injectEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("Tom", "---Loginout1----");
		// Back never reaches Unity. Confirming exits ReYun and kills the process, while cancelling
		// only shows a toast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GameInterface.exit(this, new GameInterface.GameExitCallback() {
				@Override
				public void onConfirmExit() {// 确定退出游戏
					ReYun.exitSdk();
					android.os.Process.killProcess(android.os.Process.myPid());
				}

				@Override
				public void onCancelExit() {// 取消退出游戏
					Toast.makeText(MainActivity.this, "取消退出", Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		} else {//用户按了其他按键，将事件注入Unity引擎
			return mUnityPlayer.injectEvent(event);
		}
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) { //触屏事件
		Log.e("Tom", "---Loginout2----");
		
		return mUnityPlayer.injectEvent(event);
	}

    @Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		Log.e("Tom", "---Loginout3----");
		return mUnityPlayer.injectEvent(event);
	}
    
    //获取唯一标识的设备ID
	public String GotDeviceID() {
        String strImei = "";
        // Phones try the telephony device id and then ANDROID_ID, while tablets skip both and fall
        // through to "unknown".
        if(!isTablet(this)){		//判断是否是手机设备？而不是PAD
            TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
            strImei = TelephonyMgr.getDeviceId();
            
            if (strImei == null) {
                strImei = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); //改用Android_ID
            }
        }
        // Also covers a phone whose ANDROID_ID lookup returned null.
        if (strImei == null)
            strImei = "unknown";

        return strImei;
    }

    
    public static boolean isTablet(Context context)	 //判断设备是否为平板
    {	
        // Compares the masked size class, so NORMAL (2) counts as a phone, and LARGE (3) or XLARGE
        // (4) counts as a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    //获取系统当前的时间
    public String GotTime() {
		Date nowTime = new Date(System.currentTimeMillis());
		// Local time as 14 digits with no separators, using a new formatter on each call.
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdFormatter.format(nowTime);
	}

  //获取系统随机的字符串
    public String GotRandomString(){
        String Ran = "";
        // Runs for i = 1, 2 and 3, giving exactly three digits from 0 to 9, such as "058". Leading
        // zeros are kept because the digits are joined as strings.
        for (int i = 1; i <4; i++){
            Ran = Ran + String.valueOf((int)(Math.random()*10));
            
        }
        
        return Ran;
    }

   
}
