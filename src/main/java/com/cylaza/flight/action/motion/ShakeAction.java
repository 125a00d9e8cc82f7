/*
 * Jitters the groups of the given layers by random whole-pixel offsets from -3 to 3 on each axis
 * every frame until duration passes, then moves them back to rest.
 */
package com.cylaza.flight.action.motion;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.reward.Layer;

/**
 * 抖动动画
 * 
 */
public class ShakeAction extends Action {
	float duration;
	Group[] targets;
	float elapsed;
	/**
	 * Displacement currently applied to every group, so each move and the final undo are relative
	 * to it.
	 */
	int offsetX, offsetY;

	public static ShakeAction shakeGroups(float duration, Layer... layers) {
		ShakeAction action = Actions.action(ShakeAction.class);
		action.duration = duration;
		action.targets = new Group[layers.length];
		for (int i = 0; i < layers.length; ++i)
			action.targets[i] = layers[i].getGroup();
		action.elapsed = 0;
		return action;
	}

	public void resetOffsets() {
		offsetX = offsetY = 0;
	}

	public void translateTargets(int dx, int dy) {
		for (Group group : targets)
			group.translate(dx, dy);
	}

	@Override
	public boolean act(float delta) {
		if (elapsed == 0) {
			resetOffsets();
		}
		if (elapsed >= duration) {
			translateTargets(-offsetX, -offsetY);
			return true;
		}
		int offsetX0 = MathUtils.random(-3, 3);
		int offsetY0 = MathUtils.random(-3, 3);
		// Moves by the difference only: going from offset 2 to -1 translates by -3.
		translateTargets(offsetX0 - offsetX, offsetY0 - offsetY);
		offsetX = offsetX0;
		offsetY = offsetY0;
		elapsed += delta;
		return false;
	}

}
