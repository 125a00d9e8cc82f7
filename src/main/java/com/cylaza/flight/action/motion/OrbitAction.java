/*
 * Moves an actor along the circle through its start position and two points given relative to it;
 * begin finds the circle and the signed sweep, and each update translates by the change in the
 * actor's point on it, ending at the first point after passing the second.
 */
package com.cylaza.flight.action.motion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;

/**
 * 环绕移动动画 Note: 起点与两个控制点确定圆周, 第二个控制点决定沿哪段圆弧运动
 * 
 */
public class OrbitAction extends MoveByAction {

	private float sweep;
	/**
	 * Holds the current angle rather than the start one, because updateRelative advances it every
	 * frame.
	 */
	private float startAngle;
	private float offsetX, offsetY;
	private float startX, startY;
	private float radius, centerX, centerY;

	/**
	 * @param controlX0
	 *            第一次控制点的相对X坐标
	 * @param controlY0
	 *            第一次控制点的相对Y坐标
	 * @param controlX1
	 *            第二次控制点的相对X坐标
	 * @param controlY1
	 *            第二次控制点的相对Y坐标
	 * @param duration
	 *            持续时间
	 * @param interpolation
	 *            插值方式
	 */
	public static OrbitAction orbit(float controlX0, float controlY0,
			float controlX1, float controlY1, float duration,
			Interpolation interpolation) {
		OrbitAction orbitAction = Actions.action(OrbitAction.class);
		// The amount of MoveByAction only stores the first point; updateRelative is overridden, so
		// it is never applied as a straight move.
		orbitAction.setAmount(controlX0, controlY0);
		orbitAction.setOffset(controlX1, controlY1);
		orbitAction.setDuration(duration);
		orbitAction.setInterpolation(interpolation);
		return orbitAction;
	}

	public void computeSweep() {
		float x0 = getAmountX(), y0 = getAmountY(); // 第一次控制点的相对坐标
		float x1 = startX + x0, y1 = startY + y0;
		float x2 = startX + offsetX, y2 = startY + offsetY;
		float angle0 = (float) (180.0 * Math.acos((startX - centerX) / radius) / Math.PI);
		if (startY > centerY)
			angle0 = 360 - angle0;
		float angle1 = (float) (180.0 * Math.acos((x1 - centerX) / radius) / Math.PI);
		if (y1 > centerY)
			angle1 = 360 - angle1;
		float angle2 = (float) (180.0 * Math.acos((x2 - centerX) / radius) / Math.PI);
		if (y2 > centerY)
			angle2 = 360 - angle2;
		// Picks the direction whose arc contains the second point: 300 to 40 with the second at 10
		// gives 100, crossing 0.
		if (angle1 >= angle0) {
			if (angle2 >= angle0 && angle2 <= angle1) {
				sweep = angle1 - angle0;
			} else {
				sweep = -(360 - angle1 + angle0);
			}
		} else {
			if (angle2 >= angle1 && angle2 <= angle0) {
				sweep = angle1 - angle0;
			} else {
				sweep = angle1 + (360 - angle0);
			}
		}
		startAngle = angle0;
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	// 由起点和两个控制点求圆心
	public void computeCenter() {
		float x0 = getAmountX(), y0 = getAmountY(); // 第一次控制点的相对坐标
		float dx = x0 - offsetX;
		float sumX = startX * 2.0f + offsetX;
		float sumX0 = x0 + startX * 2.0f + offsetX;
		float dy = y0 - offsetY;
		float sumY = startY * 2.0f + offsetY;
		// Circle center through the three points; offsetY must be nonzero and the two relative
		// points must not lie on a line through the start, or the divisors are 0.
		centerX = ((sumX0 * dx + (y0 + startY * 2.0f + offsetY) * dy) * offsetY
				- (sumY * offsetY + sumX * offsetX) * dy)
				/ ((dx * offsetY - offsetX * dy) * 2.0f);
		centerY = -offsetX * centerX / offsetY
				+ (sumY * offsetY + offsetX * sumX) / (2.0f * offsetY);
	}

	@Override
	protected void begin() {
		// super.begin() resets the relative baseline so the first percent step counts from 0.
		super.begin();
		startX = actor.getX();
		startY = actor.getY();
		computeCenter();
		computeRadius();
		computeSweep();
	}

	public void computeRadius() {
		radius = (float) Math.sqrt((centerX - startX) * (centerX - startX)
				+ (centerY - startY) * (centerY - startY));
	}

	@Override
	protected void updateRelative(float percent) {
		// percent is the progress since the last frame, so each call translates by one step along
		// the arc.
		float deltaX = radius * (MathUtils.cosDeg(startAngle + sweep * percent) - MathUtils.cosDeg(startAngle));
		float deltaY = -radius * (MathUtils.sinDeg(startAngle + sweep * percent) - MathUtils.sinDeg(startAngle));
		// Adding 360 keeps the remainder nonnegative for backward sweeps.
		startAngle = (sweep * percent + startAngle + 360) % 360;
		actor.translate(deltaX, deltaY);
	}

}
