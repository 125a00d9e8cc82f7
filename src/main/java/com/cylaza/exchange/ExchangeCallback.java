/*
 * Receives how an exchange-code dialog ended, through one method for each of the three ways it can
 * end.
 */
package com.cylaza.exchange;

import org.json.JSONObject;

/**
 * What ExchangeCodeDialog reports: the code's content (null when the server answers a plain "ok"),
 * the message of a refused code or a network error, or the dialog's cancel button.
 */
public interface ExchangeCallback {
	void onSuccess(JSONObject content);

	void onFailure(String message);

	void onCancel();
}
