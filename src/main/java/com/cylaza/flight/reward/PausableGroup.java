package com.cylaza.flight.reward;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A {@link Group} whose acting can be frozen.
 *
 */
public class PausableGroup extends Group {

	private boolean frozen;
	
	/**
	 * @param freeze - is the group frozen
	 */
	public void setFrozen (boolean freeze) {
		frozen = freeze;
	}
	
	@Override
	public void act(float delta) {
		// Delta passed while frozen is dropped, not saved for later.
		if (frozen) return;
		super.act(delta);
	}

}
