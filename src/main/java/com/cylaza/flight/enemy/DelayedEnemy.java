/*
 * Enemy that moves in a straight line with a check action queued after the move, and also runs a
 * check once a configured delay has passed. Its configuration sets that delay from the template's
 * burst time. When a shooter path is given, it also loads that path's bullet patterns as this
 * actor's own actions.
 */
package com.cylaza.flight.enemy;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.action.motion.DelayedCallbackAction;
import com.cylaza.flight.action.motion.PooledCheckAction;
import com.cylaza.flight.action.motion.PooledSequenceAction;
import com.cylaza.flight.action.motion.VelocityAction;
import com.cylaza.flight.entity.ActionEntry;
import com.cylaza.flight.data.BulletPattern;

/** 延时执行检查动作的敌人 */
public class DelayedEnemy extends AbstractEnemy {

    private float delay;

    /** 移动，并在延时后执行检查动作 */
    @Override
    public void onEnter() {
        VelocityAction moveAction = VelocityAction.createSimple(
                speed, moveAngle, moveDuration, null);
        PooledCheckAction checkAction = PooledCheckAction.obtain();
        addAction(PooledSequenceAction.of(moveAction, checkAction));
        // With a delay of zero or less, only the check at the end of the movement runs.
        if (delay > 0) {
            addAction(Actions.sequence(DelayedCallbackAction.delayed(delay), checkAction));
        }
    }

    @Override
    public void applyConfig(ActionEntry entry) {
        super.applyConfig(entry);
        BulletPattern config = entry.getTemplate();
        // The burst time from the template becomes the delay that onEnter uses.
        setDelay(config.getBurstTime());
        String shooterPath = config.getShooterPath();
        if (shooterPath != null) {
            // The last three characters of the shooter path are dropped before the lookup; for
            // example, a 10-character path is looked up by its first 7 characters.
            loadActions(BulletPattern.getPatterns(
                    shooterPath.substring(0, shooterPath.length() - 3)));
        }
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }
}
