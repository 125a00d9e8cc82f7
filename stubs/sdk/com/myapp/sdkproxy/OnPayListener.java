// Stand-in for the channel SDK's com.myapp.sdkproxy.OnPayListener (the SDK itself is served by no
// registry): the billing callback that MainActivity.startPay hands to SdkProxy.pay.
package com.myapp.sdkproxy;

public interface OnPayListener {
	void onPaySuccess();

	void onPayFailure(int code, String message);

	void onPayCanceled();
}
