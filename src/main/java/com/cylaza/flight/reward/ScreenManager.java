package com.cylaza.flight.reward;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.cylaza.flight.transition.Transition;

/**
 * Manages screens and their transitions for a game.
 * 
 */
public abstract class ScreenManager implements ApplicationListener {

	/**
	 * Controls whether transitions are enabled or not.
	 */
	private static boolean transitionsEnabled = true;

	/**
	 * The current {@link BaseScreen} appearing.
	 */
	private BaseScreen screen;

	/**
	 * A {@link Transition} that specifies the type of transition to occur between
	 * screens.
	 */
	private Transition transition;
	
	private SpriteBatch batch;

	/**
	 * A {@link FrameBuffer} that holds the texture buffer for the screen we're
	 * transitioning from.
	 */
	private FrameBuffer fromBuffer;

	/**
	 * A {@link FrameBuffer} that holds the texture buffer for the screen we're
	 * transitioning to.
	 */
	private FrameBuffer toBuffer;

	/**
	 * Is the transition done?
	 */
	private boolean finished;

	/**
	 * The amount of elapsed time during a transition.
	 */
	private float elapsed;

	public void setScreen(BaseScreen newScreen) {
		setScreen(newScreen, null);
	}

	public void setScreen(BaseScreen newScreen, Transition transitionIn) {
		System.gc();
		newScreen.setScreenManager(this);
		// With no transition, or transitions off, the switch is immediate.
		if (!transitionsEnabled || transitionIn == null) {
			if (screen != null) {
				screen.hide();
			}
			screen = newScreen;
			screen.show();
			finished = true;
		} else {

			int w = Gdx.graphics.getWidth();
			int h = Gdx.graphics.getHeight();

			finished = false;

			// Created once, sized to the window at the first transitioned switch; later resizes do
			// not recreate them.
			if (batch == null) {
				batch = new SpriteBatch(2);
				fromBuffer = new FrameBuffer(Pixmap.Format.RGB565, w, h, false);
				toBuffer = new FrameBuffer(Pixmap.Format.RGB565, w, h, false);
			}

			if (screen != null) {
				// Captures the old screen's last frame before it is hidden; with no current
				// screen, fromBuffer keeps its earlier content.
				fromBuffer.begin();
				screen.render(0f);
				fromBuffer.end();
				screen.hide();
			}

			screen = newScreen;
			screen.show();
			// Lays out the new screen before it first renders into toBuffer.
			screen.resize(w, h);

			transition = transitionIn;
			elapsed = 0f;
		}
	}

	@Override
	public void dispose() {
		if (screen != null) {
			screen.hide();
		}

		if (batch != null) {
			fromBuffer.dispose();
			screen = null;

			toBuffer.dispose();
			batch.dispose();
			batch = null;
		}
	}

	@Override
	public void pause() {
		if (screen != null) {
			screen.pause();
		}
	}

	@Override
	public void render() {

		if (finished || !transitionsEnabled || transition == null) {
			// setScreen must have been called before the first render, or screen is null.
			screen.render(0);
		} else {

			// Capped so one long frame cannot skip most of the transition.
			float delta = Math.min(LayerManager.getDeltaTime(), LayerManager.getMaxDelta());
			float duration = transition.duration;

			// Clamping keeps alpha below 1; a zero duration ends at once without dividing by zero.
			// The finishing frame draws nothing.
			elapsed = Math.min(elapsed + delta, duration);
			if (elapsed >= duration) {
				transition = null;
				finished = true;
			} else {

				toBuffer.begin();
				// The new screen renders live each frame, so it keeps animating during the
				// transition.
				screen.render(delta);
				toBuffer.end();

				// For example 0.2 seconds elapsed of 0.5 gives alpha 0.4.
				float alpha = elapsed / duration;
				transition.render(batch, fromBuffer.getColorBufferTexture(),
						toBuffer.getColorBufferTexture(), alpha);

			}
		}

	}

	@Override
	public void resize(int width, int height) {
		if (screen != null) {
			screen.resize(width, height);
		}
	}

	@Override
	public void resume() {
		if (screen != null) {
			screen.resume();
		}
	}
}
