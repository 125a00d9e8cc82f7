/*
 * Draws a scene2d group's children inside an optional rectangle given relative to the group's
 * position; once setClip is called, clipping stays on.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Essentially a {@link Group}, but with clipping.
 * 
 */
public class ClipGroup extends Group {
	
	float clipX;
	float clipY;
	float clipWidth;
	float clipHeight;
	boolean clipEnabled;

	public void setClip(float x, float y, float w, float h) {
		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;
		clipEnabled = true;
	}

	public boolean isClipEnabled() {
		return clipEnabled;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// An enabled clip under one unit wide or high, such as width 0.5, draws nothing at all.
		if (clipEnabled && (clipWidth < 1f || clipHeight < 1f)) {
			return;
		}
		batch.end();
		batch.begin();
		boolean success = false;
		if (isClipEnabled()) { // traditional clipping
			success = clipBegin(clipX + this.getX(), clipY + this.getY(), clipWidth,
					clipHeight);
		}
		super.draw(batch, parentAlpha);
		// Ending the batch flushes the children's sprites while the clip still applies; only then
		// is it removed.
		if (success) {
			batch.end();
			clipEnd();
			batch.begin();
		}
	}
}
