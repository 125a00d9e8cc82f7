/*
 * Sends log lines to libGDX's application log while an application is running, otherwise to the
 * console; warnings go to the error channel (standard error before startup), and every shorthand
 * uses the tag Flight.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.Gdx;

/** The game's log: libGDX's application log once it runs, standard output before. */
public class Logger {

	public static void log(String tag, String message) {
		// Gdx.app stays null until a libGDX backend has started, so calls made before that reach
		// the console instead.
		if (Gdx.app != null) {
			Gdx.app.log(tag, message);
		} else {
			System.out.println(tag + ": " + message);
		}
	}

	public static void log(String message) { log("Flight", message); }
	public static void d(String message) { log("Flight", message); }

	public static void warn(String message) {
		if (Gdx.app != null) {
			Gdx.app.error("Flight", message);
		} else {
			System.err.println("Flight: " + message);
		}
	}
}
