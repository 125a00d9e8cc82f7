/*
 * Moves in a straight line at its speed and angle for the configured duration, and then runs a
 * check action.
 */
package com.cylaza.flight.enemy;

import com.cylaza.flight.action.motion.PooledCheckAction;
import com.cylaza.flight.action.motion.PooledSequenceAction;
import com.cylaza.flight.action.motion.VelocityAction;

/** 直线敌人 */
public class LinearEnemy extends AbstractEnemy {

    /** 添加直线移动动作 */
    @Override
    public void onEnter() {
        addAction(PooledSequenceAction.of(
                VelocityAction.createSimple(
                        speed, moveAngle, moveDuration, null),
                PooledCheckAction.obtain()));
    }
}
