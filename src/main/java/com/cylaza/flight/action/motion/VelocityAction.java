/*
 * Moves an actor in a straight or turning line at a speed that changes by a constant acceleration,
 * over a set duration. Each update turns the interpolated progress slice into time, translates by
 * speed along the heading, then updates speed and heading; bounded mode keeps speed within a
 * range.
 */
package com.cylaza.flight.action.motion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;
import com.cylaza.flight.data.ObjectPool;

/**
 * TemporaryAction of constant acceleration motion
 * 
 * 
 */
public class VelocityAction extends RelativeTemporalAction {

	/** The max speed. */
	protected float maxSpeed;

	/** The min speed. */
	protected float minSpeed;

	/** The speed. */
	protected float speed;

	protected float angle;
	protected float acceleration;
	protected float turnRate;
	protected boolean reverseOnBound;
	/**
	 * setPool ties each action built by these factories to this pool, so scene2d frees it back
	 * when it leaves its actor.
	 */
	private static ObjectPool<VelocityAction> pool = ObjectPool.getPool(
			VelocityAction.class, 800);
	protected boolean bounded;

	public static VelocityAction create(float speed0, float acceleration0,
			float angle0, float turnRate, float duration,
			Interpolation interpolation) {
		return initWithDuration(pool.obtain(), speed0,
				acceleration0, angle0, turnRate, duration, interpolation);
	}

	public static VelocityAction createSimple(float speed0, float angle0,
			float duration, Interpolation interpolation) {
		return create(speed0, 0, angle0, 0, duration,
				interpolation);
	}

	public static VelocityAction initWithDuration(VelocityAction action,
			float speed0, float acceleration0, float angle0, float turnRate,
			float duration, Interpolation interpolation) {
		action.setSpeed(speed0);
		action.setAcceleration(acceleration0);
		action.setAngle(angle0);
		action.setTurnRate(turnRate);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		action.bounded = false;
		action.setPool(pool);
		return action;
	}

	/**
	 * Fills a bounded action with no turning; reverseOnBound makes speed swing between minSpeed
	 * and maxSpeed.
	 */
	public static VelocityAction initBounded(VelocityAction action,
			float speed0, float acceleration0, float minSpeed,
			float maxSpeed, boolean reverseOnBound, float angle0,
			float duration, Interpolation interpolation) {
		action.setSpeed(speed0);
		action.setAcceleration(acceleration0);
		action.setMinSpeed(minSpeed);
		action.setMaxSpeed(maxSpeed);
		action.setReverseOnBound(reverseOnBound);
		action.setAngle(angle0);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		action.setTurnRate(0);
		action.bounded = true;
		action.setPool(pool);
		return action;
	}

	public void setReverseOnBound(boolean reverseOnBound) {
		this.reverseOnBound = reverseOnBound;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setTurnRate(float turnRate) {
		this.turnRate = turnRate;
	}

	public void setAcceleration(float acceleration) {
		this.acceleration = acceleration;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setMinSpeed(float minSpeed) {
		this.minSpeed = minSpeed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	protected void updateRelative(float percentDelta) {
		// Duration 2 and a slice of 0.05 give time 0.1; at speed 100 and angle 90 the actor moves
		// 10 down.
		float time = getDuration() * percentDelta;
		float dx = speed * MathUtils.cosDeg(angle) * time;
		float dy = -speed * MathUtils.sinDeg(angle) * time;
		// Speed changes after the move is computed, so each step uses the speed from the start of
		// the slice.
		speed += acceleration * time;
		// Only bounded motion is clamped; initWithDuration does not set minSpeed and maxSpeed.
		if (bounded && (speed >= maxSpeed || speed <= minSpeed)) {
			// Clamping to the bound and flipping acceleration turns speed back toward the other
			// bound.
			speed = Math.min(Math.max(speed, minSpeed), maxSpeed);
			if (reverseOnBound)
				acceleration = -acceleration;
		}
		// turnRate is degrees per unit of duration; adding 360 keeps the remainder nonnegative
		// unless one step turns back a full circle.
		angle = (angle + time * turnRate + 360.0f) % 360;
		actor.translate(dx, dy);
	}

}
