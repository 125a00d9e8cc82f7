/*
 * Draws solid or outlined rectangles through a sprite batch by stretching one white texel tinted
 * with the requested colour. It also creates and shares a single ShapeRenderer on first request.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/** Plain rectangles drawn through a sprite batch, and the shared shape renderer. */
public class DebugRenderer {

	private static ShapeRenderer shapeRenderer;
	private static TextureRegion white;
	/**
	 * Outline thickness, in world units.
	 */
	private static final float LINE = 1;

	public static ShapeRenderer getShapeRenderer() {
		if (shapeRenderer == null) {
			shapeRenderer = new ShapeRenderer();
		}
		return shapeRenderer;
	}

	private static TextureRegion white() {
		if (white == null) {
			// A single white pixel: the batch colour tints it, so every colour is drawn from the
			// same texture. The pixmap is freed once the texture holds its data.
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			white = new TextureRegion(new Texture(pixmap));
			pixmap.dispose();
		}
		return white;
	}

	/** A rectangle from (x, y) by (width, height); the sizes may be negative. */
	public static void drawRect(SpriteBatch batch, Color color, float x, float y, float width, float height, boolean filled) {
		// Both drawRect calls expect the batch to be between begin and end.
		drawRect(batch, color, x, y, width, height, 0, 0, 0, filled);
	}

	/** A rectangle turned by rotation degrees around (originX, originY), relative to (x, y). */
	public static void drawRect(SpriteBatch batch, Color color, float x, float y, float width, float height,
			float originX, float originY, float rotation, boolean filled) {
		// getColor returns the batch's own object, which setColor overwrites, so a copy is needed
		// to restore the colour afterwards.
		Color old = batch.getColor().cpy();
		batch.setColor(color);
		if (filled) {
			batch.draw(white(), x, y, originX, originY, width, height, 1, 1, rotation);
		} else {
			// Four edges, each turned around the same point as the whole rectangle.
			float top = height - LINE, right = width - LINE;
			batch.draw(white(), x, y, originX, originY, width, LINE, 1, 1, rotation);
			// Each edge's origin is moved back by that edge's offset, so all four edges turn on
			// the same point. Here the top edge sits top units lower, and its originY is top units
			// smaller.
			batch.draw(white(), x, y + top, originX, originY - top, width, LINE, 1, 1, rotation);
			batch.draw(white(), x, y, originX, originY, LINE, height, 1, 1, rotation);
			batch.draw(white(), x + right, y, originX - right, originY, LINE, height, 1, 1, rotation);
		}
		batch.setColor(old);
	}
}
