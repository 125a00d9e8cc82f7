/*
 * Toggles an actor's visibility by counting a timer down each frame through a visible span and
 * then a hidden span, once per blink.
 */
package com.cylaza.flight.action.motion;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class BlinkAction extends Action {
	private float timer;
	private float visibleDuration;
	private float hiddenDuration;
	private int blinkCount;

	public static BlinkAction blink(float visibleDuration, float hiddenDuration,
			int blinkCount) {
		BlinkAction action = Actions.action(BlinkAction.class);
		action.timer = 0;
		action.visibleDuration = visibleDuration;
		action.hiddenDuration = hiddenDuration;
		action.blinkCount = blinkCount;
		return action;
	}

	@Override
	public boolean act(float delta) {
		// Visible while timer is in [-visibleDuration, 0], hidden until it falls to 0 again;
		// blinkCount of 0 or less blinks forever.
		if (timer < -visibleDuration) {
			actor.setVisible(false);
			if (blinkCount > 0) {
				// The last count ends the action right after hiding, so the actor is left
				// invisible.
				if (--blinkCount == 0) {
					return true;
				}
			}
			// Adding both spans leaves timer just under hiddenDuration, which then counts back
			// down to 0 while hidden.
			timer += visibleDuration + hiddenDuration;
		} else if (timer <= 0) {
			actor.setVisible(true);
		}
		timer -= delta;
		return false;
	}

}
