package com.cylaza.flight.reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

/**
 * 
 * Example:
 * 
 * <pre>
 * BackKeys.setKeyListener(new BackKeys.BackKeyListener(true, false) {
 * 			&#064;Override
 * 			public void onMenu() {
 * 				BackKeys.vibrate(new long[] { 0, 10, 20, 30 }, 0);
 * 			}
 * 
 * 			&#064;Override
 * 			public void onBack() {
 * 				BackKeys.vibrate(new long[] { 0, 20, 30, 10 }, 0);
 * 			}
 * 		});
 * 
 * 		BackKeys.setKeyListener(null); // stop catching BACK and MENU.
 * </pre>
 * 
 */
public class BackKeys {
	

	public abstract static class BackKeyListener {

		/**
		 * Only turns catching on; passing false keeps whatever was set before.
		 */
		public BackKeyListener(boolean catchBack, boolean catchMenu) {
			if (catchBack) {
				Gdx.input.setCatchBackKey(catchBack);
			}
			if (catchMenu) {
				Gdx.input.setCatchMenuKey(catchMenu);
			}
		}

		public abstract void onBack();

		public abstract void onMenu();
	}

	private static BackKeyListener listener;
	/**
	 * Gives one callback per press; it clears only once both BACK and MENU are released.
	 */
	private static boolean keyHeld = false;

	/**
	 * @param newListener Set the key listener for BACK and MENU. Null stops catching both keys.
	 */
	public static void setKeyListener(final BackKeyListener newListener) {
		if (newListener == null) {
			listener = null;
			Gdx.input.setCatchBackKey(false);
			Gdx.input.setCatchMenuKey(false);
		} else {
			listener = newListener;
			// The task reads the static listener, so a later call takes effect in the running
			// task; once the listener is cleared the task ends.
			LayerManager.addTask("deviceKeyUpdate", new LayerManager.Task() {
				
				@Override
				public boolean update(float delta) {
					if (listener != null) {
						if (!keyHeld) {
							// BACK is checked first, so when both keys go down together only
							// onBack fires.
							if (BaseScreen.isKeyDown(Keys.BACK)) {
								listener.onBack();
								keyHeld = true;
							} else if (BaseScreen.isKeyDown(Keys.MENU)) {
								listener.onMenu();
								keyHeld = true;
							}
						} else {
							if (!BaseScreen.isKeyDown(Keys.BACK)
									&& !BaseScreen.isKeyDown(Keys.MENU)) {
								keyHeld = false;
							}
						}
					}
					
					return listener == null;
				}
			});
		}
	}

	/**
	 * @param pattern	The pattern of the vibrator to play.
	 * @param repeat	The index into pattern at which to repeat, or -1 if you don't want
	 * 					to repeat.
	 */
	public static void vibrate(long[] pattern, int repeat) {
		Gdx.input.vibrate(pattern, repeat);
	}
}
