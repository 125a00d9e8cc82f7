package com.cylaza.flight.action.motion;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.cylaza.flight.data.ObjectPool;

/**
 * A pooled version of {@link SequenceAction}
 * 
 */
public class PooledSequenceAction extends SequenceAction {
	
	private static ObjectPool<PooledSequenceAction> pool = ObjectPool.getPool(PooledSequenceAction.class, 1000);
	
	/**
	 * Generate an action.
	 * 
	 * @param actions
	 *            the actions
	 * @return the pooled sequence action
	 */
	public static PooledSequenceAction of(Action... actions) {
		PooledSequenceAction action = pool.obtain();
		// Sub-actions run in argument order; the pool is set so removal frees the instance back
		// here.
		for (Action subAction : actions)
			action.addAction(subAction);
		action.setPool(pool);
		return action;
	}

}
