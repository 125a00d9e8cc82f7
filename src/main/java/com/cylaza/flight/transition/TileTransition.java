package com.cylaza.flight.transition;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;

/**
 * Tile-wise transitions.
 * 
 */
public class TileTransition extends Transition {
	
	/**
	 * One shared instance: every create call reshuffles the tile order and overwrites the previous
	 * settings, so only one tile transition can be configured at a time.
	 */
	private static final TileTransition INSTANCE = new TileTransition();
	
	/**
	 * Direction in which to run the transition.
	 */
    private int direction;
    
    private Interpolation interpolation;
    
    /**
     * Array for shuffling the ordering of how tiles get drawn.
     */
    private Array<Integer> order = new Array<Integer>();
    
    /**
     * Sets up the shared instance.
     * 
     * @param duration - transition duration
     * @param direction - transition direction
     * @param length - number of tiles
     * @param interpolation - animation interpolation
     */
	public static TileTransition create(float duration, int direction, int length,
			Interpolation interpolation) {
		INSTANCE.duration = duration;
		INSTANCE.direction = direction;
		INSTANCE.interpolation = interpolation;
		INSTANCE.order.clear();
		for (int i = 0; i < length; i++) {
			INSTANCE.order.add(i);
		}
		INSTANCE.order.shuffle();
		return INSTANCE;
	}
	
	@Override
	public void render(SpriteBatch batch, Texture from, Texture to, float alpha) {

		float w = from.getWidth();
		float h = from.getHeight();
		// Tile width; for example an 800-pixel buffer with 10 tiles gives 80-pixel columns.
		float tileWidth = w / order.size;
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		batch.begin();
		// Frame buffer textures are stored upside down, so both draws flip Y.
		batch.draw(from, 0, 0, 0, 0, w, h, 1f, 1f, 0, 0, 0, from.getWidth(), from.getHeight(), false, true);
		
		if (interpolation != null) {
			alpha = interpolation.apply(alpha);
		}

		for (int i = 0; i < order.size; i++) {
			float x = i * tileWidth;
			float y = 0;
			// Travel distance comes from the shuffled rank, so tiles arrive at different speeds;
			// with h 480 and 10 tiles, rank 3 gives 145 after the +1.
			float distance = (order.get(i) * h) / order.size;
			distance = distance + 1f;
			// Any other direction leaves y at 0, so the tiles show in place at once.
			switch (direction) {
			case 1: // tiles move up from below
				y = (-distance) + (distance * alpha);
				break;
			case 2: // tiles move down from above
				y = (distance) - (distance * alpha);
				break;
			case 3: // directions alternate per tile
				if (i % 2 == 0) {
					y = (-distance) + (distance * alpha);
				} else {
					y = (distance) - (distance * alpha);
				}
				break;
			}
			batch.draw(to, x, y, 0, 0, tileWidth, h, 1f, 1f, 0, (int) x, 0, (int) tileWidth, to.getHeight(),
					false, true);
		}
		batch.end();
	}

}
