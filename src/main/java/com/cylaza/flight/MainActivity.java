/*
 * Android host activity. It starts SdkProxy and the libGDX runtime with FlightGame, then serves
 * the game's requests to the platform: payments, about and send dialogs, toasts, exit, and a
 * one-time channel gift. The static instance is set in onCreate, and every static helper depends
 * on it, so none may run before the activity is created. The lifecycle methods forward to
 * SdkProxy. onDestroy sets restarting and kills the process, and a later onCreate that finds
 * restarting set exits at once instead of starting the game. Payment outcomes are handed to
 * GiftManager, and onResume may apply a pending gift.
 */
package com.cylaza.flight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.myapp.sdkproxy.OnExitListener;
import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.SdkProxy;

import java.io.InputStream;

public class MainActivity extends AndroidApplication {
	public final String channelName = "";
	public final String packageTag = "";
	
	public static MainActivity instance;
	private Handler mainHandler = new Handler();

	/**
	 * Holds the last toast shown so that the next call can cancel it, which keeps at most one
	 * toast from showToast on screen.
	 */
	private static Toast toast;
	public static void  showToast(){
		if(toast != null) {
			toast.cancel();
			toast = null;
		}
		// Text and duration come from PlatformAdapter's static fields, which must be filled before
		// this runs. messageHandler calls it for message 5.
		toast=  Toast.makeText(instance, PlatformAdapter.toastText, PlatformAdapter.toastDuration);
		toast.show();
	}
	
	
	/**
	 * feeId is sent to SdkProxy.pay as its decimal string, so 12 becomes "12".
	 */
	public static void startPay(final int feeId){
		// Posts to mainHandler, which is bound to the thread that built the activity, so the pay
		// call leaves the game thread. Cancel and failure both end in markPendingClaim (applyGift,
		// the decline path); only failure also shows the message.
		instance.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("sendMessage: payId=" + feeId);
				SdkProxy.pay(instance, String.valueOf(feeId), new OnPayListener() {
					@Override
					public void onPayCanceled() {
						GiftManager.markPendingClaim();
					}

					@Override
					public void onPayFailure(int code, String message) {
						Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
						GiftManager.markPendingClaim();
					}

					@Override
					public void onPaySuccess() {
						GiftManager.markPendingDisplay();
					}
				});
			}
		});
	}
	
	static void setReceivedChannelGift(Context context , boolean received) {
		// Mode 0 opens a private preferences file. commit writes synchronously, so the flag
		// survives even if the process is killed right after.
		SharedPreferences prefs = context.getSharedPreferences("_PREFS_CHANNEL_GIFT",0);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("_channel_gift", received);
		editor.commit();
	}
	
	static boolean hasReceivedChannelGift(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("_PREFS_CHANNEL_GIFT",0);
		// Defaults to false, so a fresh install counts as not yet received.
		return prefs.getBoolean("_channel_gift", false);
	}
	
	//关于按钮
	public static void showAboutDialog() {
		// Builds a single-button dialog that only closes itself. messageHandler shows it for
		// messages 0, 1 and 3.
		AlertDialog.Builder alert = new AlertDialog.Builder(instance);
		String showAboutText = "游戏名称：飞机大战\n" +
				"游戏类型：飞行射击类\n" +
				"客服QQ：12345678\n" +
				"客服电话：13000000000\n" +
				"客服邮箱：support@mail.example";
		
		
		alert.setMessage(showAboutText);
		alert.setTitle("关于");
		alert.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.create();
		alert.show();
	}
	
	public static void openMenu() {
		Dialogs.togglePauseMenu(0);
	}
	
	public static void exitGame() {
		// A confirmed exit finishes the activity and then stops the libGDX app. A cancel leaves
		// everything running.
		SdkProxy.onExit(instance,new OnExitListener() {

			@Override
			public void onExitConfirm() {
				instance.finish();
				Gdx.app.exit();
			}
			
			@Override
			public void onExitCancel() {
			}
		});
	}
	
	public static void showMoreGames() {
		SdkProxy.onMoreGame(instance);
	}
	
	public static boolean isMusicEnabled()
	{
		return SdkProxy.isMusicEnable(instance);
	}
	
	public static void showSendDialog() {
		// Only the confirm button grants the reward through GiftManager.grantReward. The back
		// button has an empty listener, so it just lets the dialog close.
		AlertDialog.Builder alert = new AlertDialog.Builder(instance);
		alert.setMessage("确定发送？");
		alert.setTitle("发送框");
		alert.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.e("sendMessage", "bbb="  );
						GiftManager.grantReward();
						dialog.dismiss();
					}

				});
		alert.setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}

				});
		alert.create();
		alert.show();
	}

	static boolean shouldShowChannelGift() {
		// Needs both a gift not yet recorded and an app-info value of "y" in any case. A null from
		// getAppInfo yields false, because equalsIgnoreCase(null) is false.
		return !hasReceivedChannelGift(instance)&& "y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isChannelGift"));
	}

	
	static void showChannelGift() {
		Log.e("main", "showChannelGift " + shouldShowChannelGift());
		if(shouldShowChannelGift()) {
			// The view and dialog work is posted to the UI thread, because this can be called from
			// game code through PlatformAdapter.
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						
						DisplayMetrics dm = new DisplayMetrics();
						instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
						
						// Sizes scale from a 480-pixel design width. On a 1080-pixel screen xscale
						// is 2.25, giving a width of (int)958.5 = 958 and a height of (int)1086.75
						// = 1086.
						float xscale = dm.widthPixels / 480.0f;
						int width = (int)(426 * xscale);
						int height = (int)(483 * xscale);
						
						ImageView image = new ImageView(instance);
						image.setLayoutParams(new ViewGroup.LayoutParams(width, height));
						image.setBackgroundColor(Color.TRANSPARENT);
						image.setScaleType(ImageView.ScaleType.FIT_CENTER);
						
						InputStream picture = instance.getAssets().open("texture/default.png");
						Bitmap bitmap = BitmapFactory.decodeStream(picture);
						picture.close();
						image.setImageBitmap(bitmap);
						
						final Dialog dialog = new Dialog(instance);
						WindowManager.LayoutParams params = new WindowManager.LayoutParams();
						params.width=width;
						params.height=height;
						dialog.getWindow().setAttributes(params);
						// The dialog cannot be cancelled by back or an outside touch, so tapping
						// the image is the only way to close it and claim the gift.
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						// requestFeature has to come before setContentView adds the content, or
						// the window rejects it.
						dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						params.gravity = Gravity.CENTER;
						dialog.setContentView(image, params);
						image.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Toast.makeText(instance, "恭喜获得特权礼包！", Toast.LENGTH_SHORT).show();
								// The received flag is saved before the rewards are added, so
								// shouldShowChannelGift is false from then on and the gift is not
								// offered again.
								setReceivedChannelGift(instance, true);//记录是否接收到
								
								GameState.addGems(20000);
								GameState.setBombs(GameState.getBombs() + 2);
								GameState.setShields(GameState.getShields() + 2);
								
								GiftStorage.save(0, null);
							}
						});
						
						dialog.show();
					} catch (Exception e) {
						// Any failure, such as a missing asset, is only printed, and the dialog is
						// not shown.
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private static boolean firstLaunch = true;

	private static int launchState = -1;
	

	@Override
	public void onBackPressed() {
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// restarting is static and was set by onDestroy. If the same process creates the activity
    	// again, the flag is cleared and the process exits instead of building a second game.
    	if(restarting)
	    {
	    	restarting=false;
	    	System.exit(0);  
	    	
	    	startActivity(getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName()));
	    }
	    else
	    {
        super.onCreate(savedInstanceState);
        
        this.instance = this;
        
		// platform and instance are set before initialize hands control to FlightGame, so game
		// code can reach the bridge. Sound settings are read from SdkProxy before the game starts.
		FlightGame.platform = new PlatformAdapter();
		
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = true;

		GameState.setSoundEnabled(isMusicEnabled());
		SoundPlayer.setMusicEnabled(isMusicEnabled());

		initialize(new FlightGame(), cfg);
		
        SdkProxy.setLogger(true); // 输出调试信息到 LogCat
		SdkProxy.init(this);
		SdkProxy.onCreate(this);
		
	    }
    }

    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Maps message codes to UI actions. Code 1 first runs clearState and then shows the
        	// about dialog, and unknown codes are ignored.
        	switch (msg.what) {
			case 0:
				showAboutDialog();
				break;
			
			case 2:
				showSendDialog();
				break;
			case 3:
				showAboutDialog();
				break;
			case 4:
				openMenu();
				break;
			case 5:
				showToast();
				break;
			case 1:
				clearState();
				showAboutDialog();
				break;
        	default:
				break;
			}
        	super.handleMessage(msg);
		}
	};
	
    protected void onStop(){
        super.onStop();  
        
   }
    
    static public void clearState()
    {
    }
	
    @Override
    protected void onDestroy() {
        // Flagged before teardown so that any later onCreate in this process takes the exit path.
        // killProcess normally ends the process, and System.exit follows in case it returns.
        restarting=true;
        
        super.onDestroy();
        
        SdkProxy.onDestroy();
        
        try{
	        android.os.Process.killProcess(android.os.Process.myPid());
	        
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        System.exit(0);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	SdkProxy.onPause(MainActivity.this);
    }
    
    @Override
    protected void onResume() {
    	// A pending gift is applied before super.onResume, but only when firstLaunch is false.
    	if(!firstLaunch) {
    		GiftManager.applyGift();
    	}
    	super.onResume();
    	SdkProxy.onResume(MainActivity.this);
    }
    
    static boolean restarting =false;
}
