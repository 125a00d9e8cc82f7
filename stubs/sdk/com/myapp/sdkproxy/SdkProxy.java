// Stand-in for the channel SDK's com.myapp.sdkproxy.SdkProxy (billing, exit question, "more games",
// app-info switches and device ids), which no registry serves. Written from its callers only
// (MainActivity, ExchangeCodeDialog, GiftManager and the screens that read getAppInfo):
// - the app info and the ids come from a settings file a person can edit: the file the system
//   property "sdkproxy.settings" names, else stubs/sdkproxy.properties under the working directory;
//   a key missing there takes the default below;
// - pay never takes money: it answers onPayFailure, unless a test has called setPaysForTest(true);
// - onExit asks with a plain AlertDialog, onMoreGame shows a Toast, the lifecycle calls are logged.
package com.myapp.sdkproxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SdkProxy {
	private static final String TAG = "SdkProxy";

	/** System property naming the settings file (pom.xml's surefire config may set it). */
	public static final String SETTINGS_PROPERTY = "sdkproxy.settings";
	/** The settings file when the property is not set, relative to the working directory. */
	public static final String DEFAULT_SETTINGS = "stubs/sdkproxy.properties";

	/** The code onPayFailure receives: the stand-in bills nothing. */
	public static final int CODE_UNPAID = 1;

	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	static {
		DEFAULTS.put("exchange", "y");
		DEFAULTS.put("isMore", "y");
		DEFAULTS.put("isChannelGift", "y");
		DEFAULTS.put("isPauseGift", "y");
		DEFAULTS.put("isPushGift", "n");
		DEFAULTS.put("isPushVip", "n");
		DEFAULTS.put("isDIY", "n");
		DEFAULTS.put("isAA", "n");
		DEFAULTS.put("music", "y");
		DEFAULTS.put("appid", "");
		DEFAULTS.put("channel", "");
		DEFAULTS.put("imsi", "");
		DEFAULTS.put("imei", "");
	}

	private static Properties settings;
	private static final Map<String, String> overrides = new HashMap<String, String>();
	private static volatile boolean paysForTest;
	private static volatile boolean logging;

	public static void setLogger(boolean enabled) {
		logging = enabled;
		log("setLogger " + enabled);
	}

	public static void init(Activity activity) {
		log("init " + activity);
	}

	public static void onCreate(Activity activity) {
		log("onCreate " + activity);
	}

	public static void onPause(Activity activity) {
		log("onPause " + activity);
	}

	public static void onResume(Activity activity) {
		log("onResume " + activity);
	}

	public static void onDestroy() {
		log("onDestroy");
	}

	/**
	 * The value of an app-info key: a test's setAppInfo first, then the settings file, then the
	 * default; null for a key none of them knows. The scope (callers pass ".") is not used.
	 */
	public static synchronized String getAppInfo(String scope, String key) {
		if (overrides.containsKey(key)) {
			return overrides.get(key);
		}
		String value = settings().getProperty(key);
		return value != null ? value.trim() : DEFAULTS.get(key);
	}

	public static String getAppid() {
		return getAppInfo(".", "appid");
	}

	public static String getChannel() {
		return getAppInfo(".", "channel");
	}

	public static String getImsi() {
		return getAppInfo(".", "imsi");
	}

	public static String getImei() {
		return getAppInfo(".", "imei");
	}

	/** True when the settings' "music" is "y". */
	public static boolean isMusicEnable(Activity activity) {
		return "y".equalsIgnoreCase(getAppInfo(".", "music"));
	}

	/**
	 * Billing stand-in: answers on the main thread, onPayFailure(CODE_UNPAID, …) unless a test has
	 * called setPaysForTest(true), then onPaySuccess.
	 */
	public static void pay(Activity activity, final String feeId, final OnPayListener listener) {
		log("pay feeId=" + feeId);
		final boolean paid = paysForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					listener.onPaySuccess();
				} else {
					listener.onPayFailure(CODE_UNPAID, "计费点" + feeId + "未支付");
				}
			}
		});
	}

	/** Asks whether to quit; the buttons call onExitConfirm or onExitCancel. */
	public static void onExit(final Activity activity, final OnExitListener listener) {
		log("onExit");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("退出游戏")
						.setMessage("确定要退出游戏吗？")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								listener.onExitConfirm();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								listener.onExitCancel();
							}
						})
						.setCancelable(false)
						.show();
			}
		});
	}

	/** Shows that "more games" was asked for. */
	public static void onMoreGame(final Activity activity) {
		log("onMoreGame");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "更多游戏", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ---- for tests only ----

	/** Sets an app-info key (a switch or an id) over the settings file; null drops the override. */
	public static synchronized void setAppInfo(String key, String value) {
		if (value == null) {
			overrides.remove(key);
		} else {
			overrides.put(key, value);
		}
	}

	/** Makes pay answer onPaySuccess (true) or onPayFailure (false, the start state). */
	public static void setPaysForTest(boolean pays) {
		paysForTest = pays;
	}

	/** Back to the start state: no overrides, pay unpaid, the settings file read again. */
	public static synchronized void resetForTest() {
		overrides.clear();
		paysForTest = false;
		settings = null;
	}

	private static Properties settings() {
		if (settings == null) {
			settings = new Properties();
			File file = new File(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS));
			if (file.isFile()) {
				try {
					Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
					try {
						settings.load(reader);
					} finally {
						reader.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return settings;
	}

	private static void log(String message) {
		if (logging) {
			Log.d(TAG, message);
		}
	}
}
