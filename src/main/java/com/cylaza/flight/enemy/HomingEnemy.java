/*
 * Homing projectile that steers toward a random unit on the opposing side using a
 * FaceTargetAction, followed by a check action. Models 18 and 33 start from the player's x, leave
 * their effect unattached, and on death stop in place, explode and only finish after a short
 * delay. Model 18 also keeps a lock marker on the current aim point for as long as its target is
 * alive and it has not hit. Every path that releases the actor first returns the lock marker to
 * its pool.
 */
package com.cylaza.flight.enemy;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.action.motion.FaceTargetAction;
import com.cylaza.flight.action.motion.PooledCheckAction;
import com.cylaza.flight.action.motion.PooledSequenceAction;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.entity.ActionEntry;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.data.BulletPattern;

/** 追踪导弹 */
public class HomingEnemy extends AbstractEnemy {

    FaceTargetAction homing;

    /** 锁定目标特效 */
    protected PooledEffect lockEffect;

    @Override
    public void updateEffect() {
        // The lock marker is updated before super.updateEffect, which may release this actor off
        // screen; release then returns the marker.
        updateLock();
        super.updateEffect();
    }

    @Override
    public void onEnter() {
        // The target is picked from the side opposite this actor's.
        GameActor target = BattleScene.pickRandomUnit(!playerSide);
        // Every other model uses the overload without a start point.
        if (modelId == 18 || modelId == 33) {
            // Models 18 and 33 start their homing path from the player's x at y = -100.
            homing = FaceTargetAction.create(target,
                    BattleScene.getPlayer().getX(), -100, speed, moveAngle,
                    turnRate, moveDuration, null);
        } else {
            homing = FaceTargetAction.create(target,
                    speed, moveAngle, turnRate, moveDuration, null);
        }
        addAction(PooledSequenceAction.of(homing, PooledCheckAction.obtain()));
    }

    @Override
    public void die() {
        // The position is captured before clearActions and release so the explosion spawns where
        // the hit happened.
        float x = getX(), y = getY();
        if (modelId == 18 || modelId == 33) {
            // Models 18 and 33 stop moving and stop emitting. The check action then runs after 0.4
            // seconds instead of an immediate release.
            clearActions();
            effect.setContinuous(false);
            addAction(Actions.sequence(Actions.delay(0.4f),
                    PooledCheckAction.obtain()));
            BlendGroup crystalLayer = BattleScene.getCrystalLayer();
            // Model 18 uses "fireball_boom" and model 33 uses "user3boom"; the particle is rotated
            // by 90 minus the move angle.
            BattleScene.spawnParticle(modelId == 18 ? "fireball_boom"
                    : "user3boom", crystalLayer, x, y, false).setRotation(
                    90 - getMoveAngle());
            if (lockEffect != null) {
                lockEffect.returnToPool();
                lockEffect = null;
            }
        } else {
            BlendGroup crystalLayer = BattleScene.getCrystalLayer();
            // Models 22 and 23 each spawn their own hit particle, and other models release without
            // any particle.
            if (modelId == 22) {
                BattleScene.spawnParticle("lightball1_jz", crystalLayer, x, y,
                        false);
            } else if (modelId == 23) {
                BattleScene.spawnParticle("lightball2_jz", crystalLayer, x, y,
                        false);
            }
            release();
        }
    }

    public void updateLock() {
        // homing is set in onEnter, so this must not run for model 18 before onEnter.
        if (modelId == 18) {// 未命中时更新锁定特效
            GameActor target = homing.getTarget();
            if (target != null && !hasHit && target.isAlive()) {
                float x = homing.getAimX(), y = homing.getAimY();
                if (lockEffect == null) {
                    // Created once, on the foreground layer, and afterwards only moved, so each
                    // actor holds at most one marker.
                    lockEffect = BattleScene.spawnParticle("lock",
                            BattleScene.getForegroundLayer(), x, y, false);
                } else {
                    lockEffect.setPosition(x, y);
                }
            } else if (lockEffect != null) {// 没有锁定目标
                lockEffect.returnToPool();
                lockEffect = null;
            }
        }
    }

    @Override
    public void applyConfig(ActionEntry entry) {
        super.applyConfig(entry);
        BulletPattern config = entry.getTemplate();
        // The template's max delta degree becomes the turn rate that FaceTargetAction receives in
        // onEnter.
        setTurnRate(config.getMaxDeltaDegree());
    }

    @Override
    public void spawnEffect(String effectName) {
        super.spawnEffect(effectName);
        // For these models the effect is set unattached right after spawning.
        if (modelId == 18 || modelId == 33) {
            effect.setAttached(false);
        }
    }

    @Override
    public boolean release() {
        // The reference is cleared after returning it, so a later release does not return the same
        // effect twice.
        if (lockEffect != null) {// 释放锁定对象
            lockEffect.returnToPool();
            lockEffect = null;
        }
        return super.release();
    }
}
