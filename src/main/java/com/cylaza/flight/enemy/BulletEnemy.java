package com.cylaza.flight.enemy;

import com.cylaza.flight.action.motion.PooledCheckAction;
import com.cylaza.flight.action.motion.PooledSequenceAction;
import com.cylaza.flight.action.motion.VelocityAction;
import com.cylaza.flight.entity.ActionEntry;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.ObjectPool;

/** 变速移动的敌人 */
public class BulletEnemy extends AbstractEnemy {

    ObjectPool<VelocityAction> motionPool;

    public BulletEnemy() {
        // Movement actions come from a shared pool rather than being created per enemy.
        motionPool = ObjectPool.getPool(VelocityAction.class, 400);
    }

    /** 添加变速移动动作 */
    @Override
    public void onEnter() {
        // Reads acceleration, minSpeed, maxSpeed and reverseOnBound, so applyConfig must have run before
        // onEnter.
        addAction(PooledSequenceAction.of(
                VelocityAction.initBounded(motionPool.obtain(),
                        speed, acceleration, minSpeed, maxSpeed, reverseOnBound,
                        moveAngle, moveDuration, null),
                PooledCheckAction.obtain()));
    }

    @Override
    public void applyConfig(ActionEntry entry) {
        super.applyConfig(entry);
        BulletPattern config = entry.getTemplate();
        // The config's delta, min and max speeds and the change flag map onto acceleration,
        // minSpeed, maxSpeed and reverseOnBound.
        setAcceleration(config.getDeltaSpeed());
        setMinSpeed(config.getMinSpeed());
        setMaxSpeed(config.getMaxSpeed());
        setReverseOnBound(config.isDeltaSpeedChange());
    }
}
