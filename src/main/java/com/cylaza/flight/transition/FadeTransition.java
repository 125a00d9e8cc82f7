/*
 * Draws each frame of a cross-fade between two screen captures: the old screen at full opacity,
 * then the new screen over it at the given alpha. Transition supplies the textures and the alpha;
 * create stores the duration on one shared instance and returns it.
 */
package com.cylaza.flight.transition;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Cross-fade: the new screen fades in over the old one.
 */
public class FadeTransition extends Transition {

	/** One shared instance, as TileTransition keeps: each create call overwrites its settings. */
	private static final FadeTransition INSTANCE = new FadeTransition();

	/**
	 * @param duration - transition duration
	 * @param type - the kind of fade; 0, the plain cross-fade, is the only one
	 */
	public static FadeTransition create(float duration, int type) {
		// Only the duration is written, and it is written to the shared instance, so a later
		// create call also changes the duration seen by anyone holding an earlier result.
		INSTANCE.duration = duration;
		return INSTANCE;
	}

	@Override
	public void render(SpriteBatch batch, Texture from, Texture to, float alpha) {
		// The screen is cleared to opaque black first, so no pixel outside the textures is left
		// over from the previous frame.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batch.begin();
		// Frame buffer textures are stored upside down, so both draws flip Y.
		batch.setColor(1, 1, 1, 1);
		batch.draw(from, 0, 0, 0, 0, from.getWidth(), from.getHeight(), 1f, 1f, 0, 0, 0, from.getWidth(), from.getHeight(), false, true);
		// Alpha runs from 0, which shows only the old screen, to 1, which covers it completely; at
		// 0.25 the new screen shows at a quarter of its strength over the old one.
		batch.setColor(1, 1, 1, alpha);
		batch.draw(to, 0, 0, 0, 0, to.getWidth(), to.getHeight(), 1f, 1f, 0, 0, 0, to.getWidth(), to.getHeight(), false, true);
		// The tint is reset to white, so later users of the same batch draw unmodulated.
		batch.setColor(1, 1, 1, 1);
		batch.end();
	}
}
