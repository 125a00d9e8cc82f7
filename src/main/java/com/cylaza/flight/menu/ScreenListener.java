package com.cylaza.flight.menu;

/**
 * Calls out to the platform: the more-games page, the channel gift, and an int selection (the
 * platform starts the payment for that id).
 */
public interface ScreenListener {
	void showMoreGames();

	void showChannelGift();

	void onSelect(int value);

}
