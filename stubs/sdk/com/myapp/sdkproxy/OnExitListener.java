// Stand-in for the channel SDK's com.myapp.sdkproxy.OnExitListener (the SDK itself is served by no
// registry): the answer to the exit question that MainActivity.exitGame hands to SdkProxy.onExit.
package com.myapp.sdkproxy;

public interface OnExitListener {
	void onExitConfirm();

	void onExitCancel();
}
