package com.cylaza.flight.action.motion;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.cylaza.flight.data.ObjectPool;
import com.cylaza.flight.entity.GameActor;

/**
 * The core {@link Action} that set the actor to recycle and to be reused.
 * 
 */
public class PooledCheckAction extends Action {
	static ObjectPool<PooledCheckAction> pool = ObjectPool
			.getPool(PooledCheckAction.class, 1000);

	@Override
	public boolean act(float delta) {
		// Keeps running until release() returns true; the actor must be a GameActor.
		return ((GameActor) actor).release();
	}

	/**
	 * Obtains a pooled instance.
	 * 
	 * @return the pooled check action
	 */
	public static PooledCheckAction obtain() {
		PooledCheckAction action = pool.obtain();
		// Set so that, once removed, the instance is freed into this pool.
		action.setPool(pool);
		return action;
	}
}
