/*
 * Moves an actor in a straight line through VelocityAction, then after each step reflects its
 * heading off the sides of a rectangle given by its lower-left corner and size, so it keeps
 * bouncing inside.
 */
package com.cylaza.flight.action.motion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.entity.GameActor;

/**
 * 边界反弹运动AM, 用于漫天飞舞之类的动画状态
 * 
 * 
 */
public class BoundedBounceAction extends VelocityAction {
	protected float left, bottom;
	protected float width, height;

	/**
	 * 
	 * @param speed
	 *            速度
	 * @param angle
	 *            运动角度
	 * @param duration
	 *            持续时间
	 * @param left0
	 *            边界的左下角X坐标
	 * @param bottom0
	 *            边界的左下角Y坐标
	 * @param width0
	 *            边界的宽
	 * @param height0
	 *            边界的高
	 * @param interpolation
	 *            插值方式
	 */
	public static BoundedBounceAction boundedBounce(float speed, float angle,
			float duration, float left0, float bottom0, float width0,
			float height0, Interpolation interpolation) {
		BoundedBounceAction action = Actions.action(BoundedBounceAction.class);
		action.setSpeed(speed);
		action.setAngle(angle);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		action.setBounds(left0, bottom0, width0, height0);
		return action;
	}

	public void bounceOffBounds() {
		GameActor gActor = (GameActor) actor;
		float x = gActor.getX(), y = gActor.getY();
		// A side flips the heading only while the actor is beyond it and still moving outward, so
		// an actor already heading back is not flipped again.
		if ((x < left && (angle > 90 && angle < 270))
				|| (x + gActor.getWidth() > left + width && (angle < 90 || angle > 270))) {
			// Mirrors the x direction: 120 becomes 60 and 30 becomes 150.
			angle = (540 - angle) % 360;
		}
		// With dy taken as minus sine, angles in (0,180) move y down, so 60 at the bottom becomes
		// 300.
		if ((y < bottom && (angle > 0 && angle < 180))
				|| (y + gActor.getHeight() > bottom + height && (angle > 180 && angle < 360))) {
			angle = 360 - angle;
		}
	}

	public void setBounds(float left0, float bottom0, float width0,
			float height0) {
		left = left0;
		bottom = bottom0;
		width = width0;
		height = height0;
	}

	@Override
	protected void updateRelative(float percent) {
		super.updateRelative(percent);
		bounceOffBounds();
	}

}
