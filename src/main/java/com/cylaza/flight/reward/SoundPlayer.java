/*
 * Controls sound effects and the single looping music track through static state shared by every
 * caller, gated by two switches. Effects are fetched by name from AssetManager, and their names
 * are recorded so that stop() or turning sound off can silence everything started since. Music
 * takes two steps: playMusic selects and loops a track, then startMusic or resumeMusic plays it.
 * The music switch pauses or resumes that track. Several methods are plain aliases of others.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Sound effects and the one music track. With sound off no effect plays; with music off the track
 * is paused and does not start. playMusic only picks the track: startMusic/resumeMusic play it.
 */
public class SoundPlayer {

	private static boolean soundEnabled = true;
	private static boolean musicEnabled = true;
	private static Music music;
	/** Effects started since the last stop, so stop() can end them. */
	private static final ObjectSet<String> playing = new ObjectSet<String>();

	public static void play(String name) {
		if (soundEnabled) {
			// With sound off, the effect is neither played nor recorded, so stop() has nothing of
			// it to end.
			AssetManager.getSound(name).play();
			playing.add(name);
		}
	}

	public static void playSound(String name) { play(name); }

	public static void playLoop(String name) {
		if (soundEnabled) {
			AssetManager.getSound(name).loop();
			playing.add(name);
		}
	}

	public static void stopSound(String name) {
		// This runs whatever the sound switch says, so an effect started before sound was turned
		// off can still be stopped by name.
		AssetManager.getSound(name).stop();
		playing.remove(name);
	}

	/** Stops every sound effect. */
	public static void stop() {
		// Each recorded name is stopped once, which ends every running instance of that sound,
		// looped ones included.
		for (String name : playing) {
			AssetManager.getSound(name).stop();
		}
		// The set is cleared after the loop rather than during it, because removing entries while
		// iterating over it is not allowed.
		playing.clear();
	}

	/** Stops the sound effects and the music. */
	public static void stopAll() {
		stop();
		stopMusic();
	}

	/** Picks the music track, stopping another one; it plays from startMusic or resumeMusic. */
	public static void playMusic(String name) {
		Music next = AssetManager.getMusic(name);
		// Picking the track that is already selected does nothing, so it keeps playing from its
		// current position; only a different track stops the old one.
		if (music != next) {
			stopMusic();
			music = next;
			music.setLooping(true);
		}
	}

	/** Plays the track from its start. */
	public static void startMusic() {
		if (music != null) {
			// Stopping first rewinds the track, so the following resume plays it from the start;
			// with music off it stays stopped at its start until the switch turns on.
			music.stop();
			resumeMusic();
		}
	}

	/** Plays the track on from where it was paused. */
	public static void resumeMusic() {
		// The isPlaying check keeps a running track from being restarted; the musicEnabled check
		// is why startMusic only rewinds while music is off.
		if (music != null && musicEnabled && !music.isPlaying()) {
			music.play();
		}
	}

	public static void resume() { resumeMusic(); }
	public static void play() { resumeMusic(); }

	public static void pauseMusic() {
		if (music != null) {
			music.pause();
		}
	}

	public static void stopMusic() {
		if (music != null) {
			music.stop();
		}
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
		// Turning sound off ends running effects at once; turning it back on does not replay them.
		if (!enabled) {
			stop();
		}
	}

	public static void setEnabled(boolean enabled) { setSoundEnabled(enabled); }

	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
		// Turning music back on continues the selected track from the point where the switch
		// paused it.
		if (enabled) {
			resumeMusic();
		} else {
			pauseMusic();
		}
	}
}
