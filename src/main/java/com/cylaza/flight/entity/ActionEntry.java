/*
 * Manages one bullet-firing slot of a GameActor, tied to a single BulletPattern. Entries come from
 * a shared pool through obtain and go back through free. startAction replaces any running shooter
 * action on the owner with a new one built by the template, and stopAction removes it. fireBullet
 * creates a bullet of the template's type at the owner-transformed offset, scales its attack by
 * the owner's and adds it to the battle scene. getAngleToTarget aims from that same muzzle point
 * at the player, and spawnFireEffect throttles muzzle particles with a countdown timer.
 */
package com.cylaza.flight.entity;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.cylaza.flight.action.motion.ShooterAction;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.GeometryUtil;
import com.cylaza.flight.data.ObjectPool;
import com.cylaza.flight.enemy.AbstractEnemy;
import com.cylaza.flight.enemy.BlendGroup;
import com.cylaza.flight.enemy.EnemyType;
import com.cylaza.flight.reward.LayerManager;

public class ActionEntry implements Pool.Poolable {
    /**
     * Shared pool behind obtain and free. An entry taken from it keeps the template, offsets and
     * speed of its last use until loadActions sets them again.
     */
    static ObjectPool<ActionEntry> pool = ObjectPool.getPool(ActionEntry.class, 150, false);
    protected ShooterAction action;
    protected BulletPattern template;
    protected String fireEffect;
    /**
     * Seconds left before spawnFireEffect may spawn the next particle. stopAction and reset set it
     * to zero, so the first call after either spawns at once.
     */
    protected float timer;
    protected GameActor owner;
    /**
     * Last bullet fired. For lasers fireBullet reuses it and stopAction releases it; for other
     * types it is only overwritten by the next shot.
     */
    protected AbstractEnemy bullet;
    /**
     * Muzzle position in the owner's local coordinates; owner.transformPoint maps it to scene
     * coordinates both when firing and when aiming.
     */
    protected float offsetX;
    protected float offsetY;
    protected float speed;

    public static ActionEntry obtain() {
        return pool.obtain();
    }

    public GameActor getOwner() {
        return this.owner;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void addOffset(float dx, float dy) {
        this.offsetX += dx;
        this.offsetY += dy;
    }

    public void setOwner(GameActor owner) {
        this.owner = owner;
    }

    public void setTemplate(BulletPattern template) {
        this.template = template;
    }

    public void setFireEffect(String fireEffect) {
        this.fireEffect = fireEffect;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Initial speed of the bullets this entry fires; loadActions copies it from the template.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void fireBullet(float angle, float speed) {
        EnemyType bulletType = this.template.getBulletType();
        // a laser keeps its bullet until the action stops
        if (bulletType != EnemyType.laser || this.bullet == null)
            this.bullet = (AbstractEnemy) GameActor.create(bulletType);
        this.bullet.applyModel(this.template.getModel());
        this.bullet.setPlayerSide(this.owner.isPlayerSide());
        // The transformed point is read back from GeometryUtil's result fields on the next line,
        // so no other GeometryUtil call may come between the two.
        this.owner.transformPoint(this.offsetX, this.offsetY);
        this.bullet.setPosition(GeometryUtil.getResultX(), GeometryUtil.getResultY());
        // Integer division: owner attack 250 with bullet power 40 gives 100.
        int bulletAttack = this.owner.getAttackPower() * this.bullet.getPower() / 100;
        this.bullet.setAttackPower(bulletAttack);
        this.bullet.setSpeed(speed);
        this.bullet.setMoveAngle(angle);
        this.bullet.updateRotation();
        // applyConfig receives this entry only after position, attack, speed and angle are already
        // set on the bullet.
        this.bullet.applyConfig(this);
        this.bullet.onEnter();
        this.bullet.playShootSound();
        BattleScene.addBullet(this.bullet);
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public BulletPattern getTemplate() {
        return this.template;
    }

    public void clearAction() {
        this.action = null;
    }

    public void startAction() {
        // Stopping first keeps at most one shooter action from this entry on the owner. Template
        // and owner must already be set.
        stopAction();
        this.action = this.template.createShooter(this);
        this.owner.addAction(this.action);
    }

    public void stopAction() {
        if (this.action != null) {
            this.owner.removeAction(this.action);
            this.action = null;
        }
        // This check reads the template, so stopAction needs a template even when no action is
        // running.
        if (this.template.getBulletType() == EnemyType.laser && this.bullet != null) {
            this.bullet.release();
            this.bullet = null;
        }
        this.timer = 0.0F;
    }

    /**
     * Returns degrees in 0..360. A target with greater y maps to 360 minus the angle, so a target
     * straight above gives 270. A target at the same point gives 0.
     */
    public float getAngleToTarget() {
        float angle = 0.0F;
        UserPlane player = BattleScene.getPlayer();
        float[] point = this.owner.transformPoint(this.offsetX, this.offsetY);
        float startX = point[0];
        float startY = point[1];
        float targetX = player.getX();
        float targetY = player.getY();
        float dist = (float) Math.sqrt((startX - targetX) * (startX - targetX) + (startY - targetY) * (startY - targetY));
        if (dist != 0.0F) {
            // acos of the x ratio lies in 0..180. A target straight to the right gives 0; one at
            // dx -10, dy -10 gives acos(-0.707), about 135, and keeps it because its y is lower.
            angle = (float) (Math.acos((targetX - startX) / dist) * MathUtils.radiansToDegrees);
            if (targetY > startY)
                angle = 360.0F - angle;
        }
        return angle;
    }

    public void spawnFireEffect() {
        if (this.fireEffect != null) {
            // Delta time is subtracted on every call, so calling this more than once per frame
            // shortens the gap between particles.
            this.timer = this.timer - LayerManager.getDeltaTime();
            // spawns at most one particle every 0.05 seconds
            if (this.timer <= 0.0F) {
                this.timer = 0.05F;
                BlendGroup layer = this.owner.getEffectLayer();
                // Player-side particles spawn at 0,0 in the owner's effect layer. Enemy-side ones
                // pass the entry offsets and two flags to spawnParticleAdvanced.
                if (this.owner.playerSide) {
                    BattleScene.spawnParticle(this.fireEffect, layer, 0.0F, 0.0F, false);
                } else {
                    BattleScene.spawnParticleAdvanced(this.fireEffect, layer, getOffsetX(), getOffsetY(), false, true);
                }
            }
        }
    }

    public void free() {
        pool.free(this);
    }

    @Override
    public void reset() {
        // Template, offsets and speed are left as they were; loadActions overwrites them on the
        // next use.
        this.owner = null;
        this.fireEffect = null;
        this.timer = 0.0F;
        this.bullet = null;
        this.action = null;
    }
}
