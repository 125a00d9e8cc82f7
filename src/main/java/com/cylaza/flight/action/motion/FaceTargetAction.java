/*
 * Steers a pooled velocity action's enemy toward a target actor, turning its movement angle by a
 * capped amount on each update after the superclass step. While a live target exists, its point is
 * followed and stored in aimX/aimY. Without a target, the action may pick a new unit once while
 * still steering at the stored point. begin must run before updates, since it sets the retargeting
 * flag and the region used for the aim offset.
 */
package com.cylaza.flight.action.motion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.data.ObjectPool;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.enemy.AbstractEnemy;

/**
 * 面向目标角度动作
 */
public class FaceTargetAction extends VelocityAction {
	
	private static ObjectPool<FaceTargetAction> pool = ObjectPool.getPool(FaceTargetAction.class, 500);
	protected int[] region;
	protected float aimX;
	protected float aimY;
	protected boolean retargeting;
	protected float rotationSpeed;
	protected GameActor target;
	
	/**
	 * Overwrites the per-use fields of a new or recycled action; region and retargeting are left
	 * for begin to set.
	 */
	public static FaceTargetAction init(FaceTargetAction action, GameActor target, float aimX, float aimY, float speed, float angle, float rotation, float duration, Interpolation interpolation) {
		action.setTarget(target);
		action.setSpeed(speed);
		action.setAngle(angle);
		action.setRotationSpeed(rotation);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		action.aimX = aimX;
		action.aimY = aimY;
		action.setPool(pool);
		return action;
	}
	
	public static FaceTargetAction create(GameActor target, float aimX, float aimY, float speed, float angle, float rotation, float duration, Interpolation interpolation) {
		return init(pool.obtain(), target, aimX, aimY, speed, angle, rotation, duration, interpolation);
	}
	
	public static FaceTargetAction create(GameActor target, float speed, float angle, float rotation, float duration, Interpolation interpolation) {
		// Float.MIN_VALUE in both aim fields means "no remembered aim point"; with no target,
		// rotateToward then leaves the heading unchanged.
		return create(target, Float.MIN_VALUE, Float.MIN_VALUE, speed, angle, rotation, duration, interpolation);
	}
	
	public float getAimX() {
		return aimX;
	}
	
	public void setTarget(GameActor target) {
		this.target = target;
	}
	
	public float getAimY() {
		return aimY;
	}
	
	@Override
	public void begin() {
		super.begin();
		// Retargeting is allowed only when the action starts without a target and is cleared once
		// a live target is followed, so losing that target afterwards freezes the heading.
		retargeting = target == null;
		int[][] hitboxes = ((GameActor)actor).getHitboxes();
		// MathUtils.random(n) is inclusive, so any of the actor's hitboxes can be chosen; its
		// centre is later passed through the target's transformPoint as the aim point.
		region = hitboxes[MathUtils.random(hitboxes.length - 1)];
	}
	
	public GameActor getTarget() {
		return target;
	}
	
	public void rotateToward(float deltaRotation) {
		AbstractEnemy enemy = (AbstractEnemy)actor;
		float targetX, targetY;
		if (target == null) {
			// With no target, the heading stays fixed unless an aim point is stored and retargeting
			// is still allowed.
			if (aimX == Float.MIN_VALUE && aimY == Float.MIN_VALUE || !retargeting) return;
			// A new unit is picked, but this tick still turns toward the stored aim point.
			target = BattleScene.pickRandomUnit(!enemy.isPlayerSide());
			targetX = aimX;
			targetY = aimY;
		} else {
			boolean playerActive = BattleScene.getPlayer().isActive();
			if (!target.isAlive() || !playerActive) {
				target = null;
				return;
			}
			retargeting = false;
			// Hitbox arrays are read as x, y, width, height; the halves use integer division, so a
			// width of 5 adds 2, not 2.5.
			float attackX = region[0] + (region[2] / 2);
			float attackY = region[1] + (region[3] / 2);
			float[] point = target.transformPoint(attackX, attackY);
			targetX = point[0];
			targetY = point[1];
			// 瞄准最后位置
			aimX = targetX;
			aimY = targetY;
		}

		int[] hitbox = enemy.getHitboxes()[0];
		float centerX = hitbox[0] + (hitbox[2] / 2);
		float centerY = hitbox[1] + (hitbox[3] / 2);
		float[] point = enemy.transformPoint(centerX, centerY);
		float x = point[0];
		float y = point[1];

		float length = (float)Math.sqrt((x - targetX) * (x - targetX) + (y - targetY) * (y - targetY));
		// cos is only used when length is non-zero, so a target at the enemy's own centre leaves
		// the angle unchanged.
		float cos = (targetX - x) / length;
		if (length != 0) {
			// 弧度转角度
			float degrees = (float)(Math.acos(cos) * MathUtils.radiansToDegrees);
			// acos gives 0 to 180, so a target with larger y is mapped into 180 to 360: for the
			// enemy at (0,0) and the target at (0,10), acos gives 90 and the heading becomes 270.
			degrees = targetY > y ? 360 - degrees : degrees;
			// 获取两个角度之间的差，例如从10到350，149到170
			float turn = degrees - angle;
			// 如果角度超过180度
			if (Math.abs(turn) > 180) {
				if (turn > 0) {
					turn -= 360;
				} else {
					turn += 360;
				}
			}
			// The step cap scales with the whole duration and this update's percent delta:
			// rotationSpeed 90, duration 2 and a delta of 0.01 allow 1.8 degrees.
			deltaRotation = rotationSpeed * getDuration() * deltaRotation;
			if (Math.abs(turn) > deltaRotation) {
				if (turn > 0) {
					turn = deltaRotation;
				} else {
					turn = -deltaRotation;
				}
			}
			angle = turn + angle;
			enemy.setMoveAngle(angle);
			enemy.updateRotation();
		}
	}
	
	public void setRotationSpeed(float rotation) {
		rotationSpeed = rotation;
	}

	@Override
	protected void updateRelative(float percentDelta) {
		super.updateRelative(percentDelta);
		rotateToward(percentDelta);
	}
}
