/*
 * Moves an actor to another actor's position at a speed: the travel time is fixed from the
 * distance on the first act, and each frame covers a share of the remaining gap.
 */
package com.cylaza.flight.action.motion;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * 速度控制的移动至action
 */
public class SpeedMoveToAction extends Action {
	/** 目标位置 */
	private float targetX;
	private float targetY;

	/** 速度   */
	private float speed; 
	private float duration;
	private float elapsed;

	private Actor target;

	public static SpeedMoveToAction speedTo(Actor target, float x, float y,
			float speed) {

		SpeedMoveToAction speedAction = Actions
				.action(SpeedMoveToAction.class);
		speedAction.target = target;
		speedAction.targetX = x;
		speedAction.targetY = y;
		speedAction.speed = speed;
		speedAction.elapsed = 0;
		return speedAction;

	}

	public void calculateDuration() {

		float diffX = actor.getX() - target.getX();
		float diffY = actor.getY() - target.getY();
		duration =  (float) Math.abs(Math.sqrt(diffX * diffX + diffY * diffY) / speed);
	}

	@Override
	public boolean act(float delta) {
		if (elapsed == 0) {
			calculateDuration();
		}
		final float timeLeft = duration - elapsed;
		if (timeLeft <= 0) {
			// Snaps onto the target so rounding leaves no gap.
			actor.setPosition(target.getX(), target.getY());
			return true;
		}

		// Moving delta/timeLeft of the current gap tracks a moving target; a gap of 100 with 2
		// left and delta 0.5 moves 25.
		float dx = (target.getX() - actor.getX()) * delta / timeLeft;
		float dy = (target.getY() - actor.getY()) * delta / timeLeft;
		actor.translate(dx, dy);
		elapsed += delta;
		return false;

	}

}
