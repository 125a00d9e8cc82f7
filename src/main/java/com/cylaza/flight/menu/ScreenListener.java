package com.cylaza.flight.menu;

/**
 * Callbacks for a screen being shown or hidden, and for an int selection.
 */
public interface ScreenListener {
	void onShow();

	void onHide();

	void onSelect(int value);

}
