package com.cylaza.flight.action.motion;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.entity.GameActor;

/*
 * 延时后启动角色的全部动作, 并等待这些动作全部结束
 */
public class DelayedCallbackAction extends Action {

	private float delay;
	private float elapsed;
	private boolean triggered;
	private boolean finished;
	private int baseCount;

	public static DelayedCallbackAction delayed(float delay) {
		DelayedCallbackAction delayedAction = Actions
				.action(DelayedCallbackAction.class);
		delayedAction.setDelay(delay);
		delayedAction.finished = false;
		delayedAction.triggered = false;
		delayedAction.elapsed = 0;
		return delayedAction;
	}

	@Override
	public boolean act(float delta) {
		if (finished)
			return true;
		elapsed += delta;
		GameActor gActor = (GameActor) actor;
		// The actor must be a GameActor; startAll runs once, on the first frame where elapsed
		// reaches delay.
		if (elapsed >= delay && !triggered) {
			triggered = true;
			baseCount = gActor.getActions().size;
			gActor.startAll();
		}

		if (triggered) {
			// Done once the actions startAll added have ended (this action's own entry and the
			// actor's other actions stay counted); after that, calls return true at once.
			finished = gActor.getActions().size <= baseCount;
		}
		return finished;
	}

	public void setDelay(float delay) {
		this.delay = delay;
	}
}
