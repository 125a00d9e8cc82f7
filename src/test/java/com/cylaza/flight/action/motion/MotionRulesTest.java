/*
 * Tests the pure logic of the motion actions on plain actors, without booting the game. One test
 * checks that a delayed callback in a sequence ends on time even while another long action keeps
 * the actor busy. The other checks that a pooled VelocityAction, reused for a simple motion after
 * a bounded one, carries none of the bounded settings into its movement.
 */
package com.cylaza.flight.action.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.data.ObjectPool;
import com.cylaza.flight.entity.GameActor;
import org.junit.Test;

/** The motion actions' pure logic: the delayed callback and the velocity action. */
public class MotionRulesTest {

    @Test
    public void delayedCallbackEndsAfterTheDelayWhileTheActorStillMoves() {
        GameActor actor = new GameActor() {
        };
        final boolean[] ran = { false };
        // A 100-second delay keeps the actor busy, so only the sequence's own delay can let the
        // callback run.
        actor.addAction(Actions.delay(100));
        actor.addAction(Actions.sequence(DelayedCallbackAction.delayed(0.5f), Actions.run(new Runnable() {
            public void run() {
                ran[0] = true;
            }
        })));
        // Three steps of 0.3 s add up to 0.9 s, past the 0.5 s delay, so the runnable must have
        // run by the second step.
        for (int i = 0; i < 3; i++) {
            actor.act(0.3f);
        }
        assertTrue(ran[0]);
    }

    @Test
    public void unboundedMotionReusedAfterABoundedOneKeepsItsSpeed() {
        ObjectPool<VelocityAction> pool = ObjectPool.getPool(VelocityAction.class, 800);
        // The bounded action goes back to the pool, so the next obtain can hand out that same
        // object with its bounded fields set.
        pool.free(VelocityAction.initBounded(pool.obtain(), 300, 0, 200, 400, false, 0, 1, null));
        Actor actor = new Actor();
        actor.addAction(VelocityAction.createSimple(100, 0, 1, null));
        actor.act(0.5f);
        actor.act(0.5f);
        // Two half-second steps must leave x at exactly 100, a result any setting left over from
        // the pooled bounded action would change.
        assertEquals(100, actor.getX(), 0.01f);
    }
}
