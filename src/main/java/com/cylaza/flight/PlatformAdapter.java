/*
 * Implements the game's ScreenListener by forwarding each call to MainActivity's static methods. A
 * menu selection code becomes a payment id, and the static toast fields supply the text and
 * duration for MainActivity.showToast.
 */
package com.cylaza.flight;

import com.cylaza.flight.menu.ScreenListener;

public class PlatformAdapter implements ScreenListener {

	@Override
	public void showChannelGift() {
		MainActivity.showChannelGift();
	}

	@Override
	public void showMoreGames() {
		MainActivity.showMoreGames();
	}


	public static String toastText;
	public static int toastDuration;
	
	@Override
    public void onSelect(int where) {
        MainActivity.startPay(where);

    }


final int idleState=0;
final int overState=4;
final int pauseState=1;
final int winState=3;
final int loseState=2;
final int exitState=5;
	
}
