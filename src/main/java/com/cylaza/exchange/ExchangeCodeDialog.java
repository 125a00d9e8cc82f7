/*
 * Shows a modal redeem-code dialog on the activity's UI thread, finding its layout and views by
 * resource name at run time. The left button requires an 8-character code, shows a blocking
 * progress dialog, then sends the code with app, channel and device identifiers to a remote
 * endpoint on a new thread. The reply picks onSuccess or onFailure on the ExchangeCallback, and
 * the right button calls onCancel. The dialog closes only on success or cancel, so a failed code
 * can be retried.
 */
package com.cylaza.exchange;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cylaza.http.HttpClient;
import com.myapp.sdkproxy.SdkProxy;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ExchangeCodeDialog {
	
	 // Resolves a name of the form "R.<type>.<name>" to its resource id, or 0 if malformed.
	 public static int getResourceId(Context context, String resourceName) {
	        // The dot is escaped because split takes a regex; "R.layout.excode_dialog" gives
	        // ["R","layout","excode_dialog"], so getIdentifier looks up name excode_dialog of type
	        // layout.
	        String[] parts = resourceName.split("\\.");
	        if (parts.length < 3 || !parts[0].equals("R"))
	            return 0;
	        else
	            return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	        
	    }

	public static void showExchangeDialog(final Activity activity,final ExchangeCallback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(0x00000000));
				dialog.setContentView(getResourceId(activity,"R.layout.excode_dialog"));
				Button leftButton = (Button) dialog.findViewById(getResourceId(activity,"R.id.excode_alert_dialog_button_left"));
				Button rightButton = (Button) dialog.findViewById(getResourceId(activity,"R.id.excode_alert_dialog_button_right"));
				leftButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(
							View v) {
						EditText excodeText = (EditText) dialog.findViewById(getResourceId(activity,"R.id.excode"));
						final String excode = excodeText.getText().toString();
						// Any length other than 8 only shows a toast and returns, so no request is
						// sent.
						if (excode == null || excode.length() != 8) {
							Toast.makeText(activity, "请输入8位的兑换码",
									Toast.LENGTH_SHORT).show();
							return;
						}
						final ProgressDialog progressDialog = new ProgressDialog(
								activity);
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setMessage("验证兑换码，请稍候......");
						progressDialog.show();
						// The request runs off the UI thread, so every callback below is invoked
						// on this worker thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								HttpClient httpClient = new HttpClient(activity);
								try {
									// Only the code is URL-encoded; the SdkProxy values are
									// appended as they are.
									byte body[] = httpClient.request(
											new URL(
													"https://open.codes-api.example/api/i/excode.do?v=2&appid="
															+ SdkProxy.getAppid()
															+ "&chid="
															+ SdkProxy.getChannel()
															+ "&imsi="
															+ SdkProxy.getImsi()
															+ "&imei="
															+ SdkProxy.getImei()
															+ "&excode=" + URLEncoder.encode(excode, "UTF-8")),
											new HashMap<String, String>(), 30000, 30000);
									progressDialog.dismiss();
									String response = new String(body);
									// JSON replies with code "200" pass their content object to
									// onSuccess, other codes pass msg to onFailure, and a null
									// code or parse error gives a generic failure.
									if(response.startsWith("{")){
										try{
											JSONObject json = new JSONObject(response);
											if(!json.isNull("code")){
												if(json.getString("code").equals("200")){
													callback.onSuccess(json.getJSONObject("content"));
													dialog.dismiss();
												}else{
													callback.onFailure(json.getString("msg"));
												}
											}else{
												callback.onFailure("接口异常，暂时无法兑换");
											}
										}catch(Exception e){
											e.printStackTrace();
											callback.onFailure("接口异常，暂时无法兑换");
										}
									}else if(response.equalsIgnoreCase("ok")){
										callback.onSuccess(null);
										dialog.dismiss();
									}else{
										callback.onFailure(response);
									}
								} catch (Exception e) {
									progressDialog.dismiss();
									e.printStackTrace();
									callback.onFailure("网络错误");
								}
							}
						}).start();
					}
				});
				rightButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(
							View v) {
						callback.onCancel();
						dialog.dismiss();
					}
				});
				// Back presses and outside taps do nothing, so only the two buttons can close the
				// dialog.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}
}
