/*
 * Provides a base for pooled, animated scene actors such as planes and bullets. create takes an
 * instance from a pool that ObjectPool builds from an ActorDefinition and keeps that pool, so that
 * returnToPool and release can give the instance back. Each actor holds combat stats, movement
 * settings, rectangular hitboxes in local units and a list of ActionEntry firing slots built from
 * BulletPattern templates. Collision checks go from collidesWith, which fills two static corner
 * arrays through GeometryUtil.fillQuad, to overlapsBox, which reads them. These arrays and the
 * static scratch vector are shared by every instance.
 */
package com.cylaza.flight.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.animation.AnimationManager;
import com.cylaza.flight.animation.SimpleAnimation;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.GeometryUtil;
import com.cylaza.flight.data.ObjectPool;
import com.cylaza.flight.enemy.BlendGroup;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.DebugRenderer;

public abstract class GameActor extends SimpleAnimation implements Pool.Poolable {
    static Pool<SimpleAnimation> sharedPool = Pools.get(SimpleAnimation.class);
    /**
     * One listener shared by all actors. registerResume installs it, and when it fires it casts
     * the actor back and plays its pending animation.
     */
    private static AnimationManager.ActorCallback resumeCallback = new AnimationManager.ActorCallback() {
        @Override
        public void apply(Actor actor) {
            ((GameActor) actor).resume();
        }
    };
    /**
     * Scratch vector for containsPoint, shared by all instances.
     */
    private static Vector2 tmpPoint = new Vector2();
    /**
     * Eight floats each, as x,y for four corners. collidesWith fills cornersA for its own box and
     * cornersB for the other box, and overlapsBox reads both, so a call may not be interleaved
     * with another collision test.
     */
    protected static final float[] cornersA = new float[8];
    protected static final float[] cornersB = new float[8];
    protected float minSpeed;
    protected short modelId;
    protected String pendingAnim;
    protected PooledEffect effect;
    protected float offsetX;
    protected float offsetY;
    protected short power;
    protected float speed;
    /**
     * Set by create. returnToPool frees the actor into it and then clears it, so a second call
     * only resets.
     */
    private Pool pool;
    protected int attackPower;
    protected String deathEffect;
    protected boolean active;
    protected int defense;
    protected float moveAngle;
    protected float acceleration;
    protected boolean reverseOnBound;
    protected String[] animNames;
    protected float moveDuration;
    protected BlendGroup effectLayer;
    /**
     * Each box is x, y, width, height in local units. draw scales them by the actor scale from its
     * position, and containsPoint treats them as half-open ranges.
     */
    protected int[][] hitboxes;
    /**
     * Written on the other actor by overlapsBox as the middle of the two bounding boxes' overlap,
     * even when that test then returns false.
     */
    protected float centerX;
    protected float centerY;
    protected int health;
    protected int maxHealth;
    protected boolean playerSide;
    protected float turnRate;
    protected float maxSpeed;
    /**
     * -1 means not dying; isDying and collidesWith rely on this.
     */
    protected int deathStage = -1;
    protected Array<ActionEntry> entries = new Array();

    public static GameActor create(ActorDefinition actorDef) {
        // clearActions on the obtained instance drops any actions left from its previous use
        // before the caller configures it.
        Pool pool = ObjectPool.create(actorDef);
        GameActor actor = (GameActor) pool.obtain();
        actor.setPool(pool);
        actor.clearActions();
        return actor;
    }

    private void setPool(Pool pool) {
        this.pool = pool;
    }

    public void spawnDeathEffect() {
        BattleScene.spawnParticle(this.deathEffect, BattleScene.getCrystalLayer(), getX(), getY(), false);
    }

    public void updateEffect() {
        syncEffect();
    }

    public void onDeath() {
    }

    public void syncEffect() {
        if (this.effect != null)
            this.effect.setPosition(getX() + this.offsetX, getY() + this.offsetY);
    }

    public void playDeathSound() {
    }

    public void setMoveAngle(float moveAngle) {
        this.moveAngle = moveAngle;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void applyModel(int model) {
        setModelId(model);
    }

    public void setHitbox(int index, int[] hitbox) {
        this.hitboxes[index] = hitbox;
    }

    /**
     * Indices at or past the number of entries are skipped without error, unlike startEntries and
     * stopEntries, where Array.get throws.
     */
    public void setFireEffect(String effectName, int... indices) {
        for (int i : indices)
            if (this.entries.size > i)
                this.entries.get(i).setFireEffect(effectName);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Each listed entry replaces its own running action. An index out of range throws from
     * Array.get.
     */
    public void startEntries(int... indices) {
        for (int index : indices)
            this.entries.get(index).startAction();
    }

    public boolean containsPoint(float x, float y, int[] box) {
        int boxX = box[0];
        int boxY = box[1];
        int boxWidth = box[2];
        int boxHeight = box[3];
        float originX = getOriginX();
        float originY = getOriginY();
        // The origin is zeroed while mapping so that the point is taken relative to the actor's
        // corner, then restored. With box {10,0,20,5}, local x 29.9 is inside and 30 is outside.
        setOrigin(0.0F, 0.0F);
        parentToLocalCoordinates(tmpPoint.set(x, y));
        setOrigin(originX, originY);
        return !(tmpPoint.x < boxX) && !(tmpPoint.x >= boxX + boxWidth) && !(tmpPoint.y < boxY) && !(tmpPoint.y >= boxY + boxHeight);
    }

    /**
     * Returns false at once if the other actor is dying. Boxes with zero or negative width or
     * height are skipped. The first overlapping pair returns true.
     */
    public boolean collidesWith(GameActor other) {
        boolean result = false;
        if (other.isDying())
            return false;
        for (int[] box : this.hitboxes) {
            if (box[2] > 0 && box[3] > 0) {
                // cornersA is filled once for each of this actor's boxes, before the loop over the
                // other actor's boxes refills cornersB.
                GeometryUtil.fillQuad(this, box, cornersA);
                int[][] otherBoxes = other.getHitboxes();
                int count = otherBoxes.length;
                int j = 0;
                while (true) {
                    if (j < count) {
                        int[] otherBox = otherBoxes[j];
                        if (otherBox[2] > 0 && otherBox[3] > 0) {
                            GeometryUtil.fillQuad(other, otherBox, cornersB);
                            if (overlapsBox(box, other, otherBox))
                                return true;
                        }
                        j++;
                        continue;
                    }
                    break;
                }
            }
        }
        return result;
    }

    protected boolean overlapsBox(int[] box1, GameActor other, int[] box2) {
        float maxAx = cornersA[0];
        float minAy = cornersA[1];
        float maxBx = cornersB[0];
        float maxBy = cornersB[1];
        float minAx = maxAx;
        float minBx = maxBx;
        float maxAy = minAy;
        float minBy = maxBy;
        // bounding boxes of both corner sets
        for (int i = 0; i < cornersA.length; i += 2) {
            minAx = Math.min(minAx, cornersA[i]);
            maxAx = Math.max(maxAx, cornersA[i]);
            minAy = Math.min(minAy, cornersA[i + 1]);
            maxAy = Math.max(maxAy, cornersA[i + 1]);
            minBx = Math.min(minBx, cornersB[i]);
            maxBx = Math.max(maxBx, cornersB[i]);
            minBy = Math.min(minBy, cornersB[i + 1]);
            maxBy = Math.max(maxBy, cornersB[i + 1]);
        }
        // The bounding boxes must strictly overlap; boxes that only share an edge are rejected
        // here.
        if (minAx >= maxBx || maxAx <= minBx || minAy >= maxBy || maxAy <= minBy)
            return false;
        float overlapLeft = Math.max(minAx, minBx);
        // For example, with A spanning x 0..10 and B spanning 6..20, overlapLeft is 6, the smaller
        // right edge is 10, and other.centerX becomes 8.
        other.centerX = (Math.min(maxAx, maxBx) + overlapLeft) / 2.0F;
        float overlapBottom = Math.max(minAy, minBy);
        other.centerY = (Math.min(maxAy, maxBy) + overlapBottom) / 2.0F;
        boolean inside = false;
        for (int k = 0; k < cornersA.length; k += 2) {
            // a corner of either quad inside the other's box is a hit
            if (!inside && (containsPoint(cornersB[k], cornersB[k + 1], box1) || other.containsPoint(cornersA[k], cornersA[k + 1], box2))) {
                inside = true;
            }
        }
        if (!inside) {
            // test the midlines of both quads against each other
            for (int k = 0; k < 4; k += 2) {
                float midAx1 = (cornersA[k] + cornersA[(k + 2)]) / 2.0F;
                float midAy1 = (cornersA[(k + 1)] + cornersA[(k + 3)]) / 2.0F;
                float midAx2 = (cornersA[((k + 4) % 8)] + cornersA[((k + 6) % 8)]) / 2.0F;
                float midAy2 = (cornersA[((k + 5) % 8)] + cornersA[((k + 7) % 8)]) / 2.0F;
                for (int m = 0; m < 4; m += 2) {
                    if (GeometryUtil.segmentIntersect(midAx1, midAy1, midAx2, midAy2, (cornersB[m] + cornersB[(m + 2)]) / 2.0F, (cornersB[(m + 1)] + cornersB[(m + 3)]) / 2.0F, (cornersB[((m + 4) % 8)] + cornersB[((m + 6) % 8)]) / 2.0F, (cornersB[((m + 5) % 8)] + cornersB[((m + 7) % 8)]) / 2.0F) && containsPoint(GeometryUtil.getResultX(), GeometryUtil.getResultY(), box1)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    public void setHitboxes(int[][] hitboxes) {
        this.hitboxes = hitboxes;
    }

    /**
     * A null array leaves the current entries in place. Otherwise the old entries are stopped and
     * freed, and each new entry copies its offsets and speed from its template.
     */
    public void loadActions(BulletPattern[] templates) {
        if (templates != null) {
            // clearEntries stops the running shooter actions before freeing the entries, so none
            // stays on this actor after its entry returns to the pool.
            clearEntries();
            for (int i = 0; i < templates.length; i++) {
                ActionEntry entry = ActionEntry.obtain();
                entry.setOwner(this);
                entry.setTemplate(templates[i]);
                entry.setOffsetX(templates[i].getOffX());
                entry.setOffsetY(templates[i].getOffY());
                entry.setSpeed(templates[i].getSpeed());
                this.entries.add(entry);
            }
        }
    }

    public void setAnimNames(String[] names) {
        this.animNames = names;
    }

    public int getModelId() {
        return this.modelId;
    }

    public void setPendingAnim(String name) {
        this.pendingAnim = name;
    }

    public void setPlayerSide(boolean playerSide) {
        this.playerSide = playerSide;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float[] transformPoint(float x, float y) {
        GeometryUtil.setResultPoint(x, y);
        // The parameters are reused to save the origin. The origin is zeroed so that GeometryUtil
        // maps the point from the actor's corner, then restored. Callers read the result either
        // from the returned array or from GeometryUtil's result fields.
        x = getOriginX();
        y = getOriginY();
        setOrigin(0.0F, 0.0F);
        float[] arr = GeometryUtil.transformPoint(this);
        setOrigin(x, y);
        return arr;
    }

    /**
     * Offsets are added to the box's corner before the transform.
     */
    public float[] transformBoxPoint(float offX, float offY, int[] hitbox) {
        return transformPoint(hitbox[0] + offX, hitbox[1] + offY);
    }

    public void setModelId(int modelId) {
        this.modelId = (short) modelId;
    }

    public void stopEntries(int... indices) {
        for (int index : indices)
            this.entries.get(index).stopAction();
    }

    public void setDeathEffect(String key) {
        this.deathEffect = key;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setReverseOnBound(boolean reverseOnBound) {
        this.reverseOnBound = reverseOnBound;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    public boolean isHealthAtMost(int threshold) {
        return this.health <= threshold;
    }

    public boolean isPlayerSide() {
        return this.playerSide;
    }

    public void spawnEffect(String key) {
        // The previous effect is returned only while it still has a parent. The new one is placed
        // each update by syncEffect at position plus offset.
        if (this.effect != null && this.effect.getParent() != null)
            this.effect.returnToPool();
        this.effect = BattleScene.spawnParticle(key, BattleScene.getForegroundLayer(), 0.0F, 0.0F, true);
    }

    public void setMinSpeed(float value) {
        this.minSpeed = value;
    }

    public void setPower(int value) {
        this.power = (short) value;
    }

    public int getHealth() {
        return this.health;
    }

    public void setMaxSpeed(float value) {
        this.maxSpeed = value;
    }

    public ActionEntry getEntry(int index) {
        return this.entries.get(index);
    }

    public int getMaxHealth() {
        return this.maxHealth;
    }

    public void setTurnRate(float turnRate) {
        this.turnRate = turnRate;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getPower() {
        return this.power;
    }

    public void setMoveDuration(float value) {
        this.moveDuration = value;
    }

    /**
     * onDeath runs on every call that leaves health at or below zero, not only on the first one. A
     * negative amount raises health.
     */
    public void takeDamage(int amount) {
        this.health = this.health - amount;
        if (this.health <= 0)
            onDeath();
    }

    public float getMoveAngle() {
        return this.moveAngle;
    }

    public void setAttackPower(int value) {
        this.attackPower = value;
    }

    public BlendGroup getEffectLayer() {
        return this.effectLayer;
    }

    public boolean release() {
        // The actor is taken off the stage and given back to its pool before its actions, effect
        // and entries are cleared. It always returns true.
        remove();
        returnToPool();
        clearActions();
        removeEffect();
        clearEntries();
        return true;
    }

    public void removeEffect() {
        if (this.effect != null) {
            this.effect.returnToPool();
            this.effect = null;
        }
    }

    public void returnToPool() {
        // Clearing the pool field after freeing means a repeated call resets the actor instead of
        // freeing it a second time.
        if (this.pool != null) {
            this.pool.free(this);
            this.pool = null;
            return;
        }

        reset();
    }

    public void startAll() {
        for (int i = 0; i < this.entries.size; i++)
            this.entries.get(i).startAction();
    }

    public void stopAll() {
        for (int i = 0; i < this.entries.size; i++)
            this.entries.get(i).stopAction();
    }

    public void clearEntries() {
        // The actions are stopped while each entry still has its owner, which stopAction needs.
        // Removal runs from the end so the remaining indices stay valid.
        stopAll();
        for (int i = this.entries.size - 1; i >= 0; i--) {
            ActionEntry entry = this.entries.get(i);
            entry.free();
            this.entries.removeIndex(i);
        }
    }

    public void clearFireEffects() {
        for (int i = 0; i < this.entries.size; i++)
            this.entries.get(i).setFireEffect(null);
    }

    /**
     * Dying and alive are tracked apart: an actor can have health at or below zero without its
     * death stage set.
     */
    public boolean isDying() {
        return (this.deathStage >= 0);
    }

    public boolean isAlive() {
        return (this.health > 0);
    }

    public int getAttackPower() {
        return this.attackPower;
    }

    public int getDefense() {
        return this.defense;
    }

    public void playPendingAnim() {
        if (this.pendingAnim != null) {
            setAnimation(this.pendingAnim);
            this.pendingAnim = null;
        }
    }

    public void registerResume() {
        setListener(resumeCallback);
    }

    public void resume() {
        playPendingAnim();
    }

    public int[][] getHitboxes() {
        return this.hitboxes;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // outlines the hitboxes when the flag is on
        if (FlightGame.dataLoaded)
            for (int[] hitbox : this.hitboxes) {
                Color color = Color.RED;
                // Box position and size are scaled from the actor's position. The pivot is the
                // negative box offset, so the outline rotates around the actor's position rather
                // than the box corner.
                float boxX = hitbox[0] * getScaleX() + getX();
                float boxY = hitbox[1] * getScaleY() + getY();
                float boxWidth = hitbox[2] * getScaleX();
                float boxHeight = hitbox[3] * getScaleY();
                float pivotX = -hitbox[0] * getScaleX();
                DebugRenderer.drawRect(batch, color,
                        boxX, boxY,
                        boxWidth, boxHeight,
                        pivotX, getScaleY() * -hitbox[1],
                        getRotation(), false);
            }
    }

    @Override
    public void reset() {
        super.reset();
        // Rotation goes through the override below, so it is stored negated and wrapped.
        setScale(1.0F, 1.0F);
        setRotation(0.0F);
        // A reused actor must not start dying, because collidesWith ignores dying actors.
        this.deathStage = -1;
        this.pendingAnim = null;
    }

    @Override
    public void setRotation(float degrees) {
        // the angle is negated and wrapped into 0..360
        degrees = -degrees % 360.0F;
        // For example, 90 becomes -90 and then 270. Because of the negation, passing getRotation
        // back to setRotation flips the angle.
        if (degrees < 0.0F)
            degrees += 360.0F;
        super.setRotation(degrees);
    }
}
