/*
 * Wraps a callback as a scene2d action: each act call passes the frame delta and the owning actor
 * to it, and the action ends once it returns true.
 */
package com.cylaza.flight.action.motion;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class CallbackAction extends Action {
	public interface Callback {
		boolean invoke(float delta, Actor actor);
	}

	private Callback callback;

	public static CallbackAction of(Callback callback) {
		CallbackAction action = Actions.action(CallbackAction.class);
		action.callback = callback;
		return action;
	}

	@Override
	public boolean act(float delta) {
		return callback.invoke(delta, actor);
	}

}
