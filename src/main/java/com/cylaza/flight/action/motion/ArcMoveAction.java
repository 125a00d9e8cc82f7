package com.cylaza.flight.action.motion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * 圆弧移动动画 
 * Note: 圆周运动, 起点、终点与途经点确定圆心和半径, 途经点决定沿哪段圆弧运动
 * 
 */
public class ArcMoveAction extends TemporalAction {

	private float sweep;						 // 扇形角度
	private float startAngle, controlAngle;		 // 起始角度, 目标角度 
	private float centerX, centerY, radius;
	/**
	 * Control is the arc's end point; target is the point the arc passes through.
	 */
	private float controlX, controlY;
	private float startX, startY;
	private float targetX, targetY;

  /**
   * 
   * @param controlX 圆弧终点的X坐标
   * @param controlY 圆弧终点的Y坐标
   * @param targetX 决定圆弧方向的途经点X坐标
   * @param targetY 决定圆弧方向的途经点Y坐标
   * @param duration 持续时间
   * @param interpolation 插值方式
   */
	public static ArcMoveAction arc(float controlX, float controlY,
			float targetX, float targetY, float duration,
			Interpolation interpolation) {
		ArcMoveAction action = Actions.action(ArcMoveAction.class);
    action.setControl(controlX, controlY);
    action.setTarget(targetX, targetY);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}
  
  // 设置圆弧终点
  public void setControl(float controlX, float controlY) {
    this.controlX = controlX;
    this.controlY = controlY;
  }
	
  // 设置途经点
  public void setTarget(float targetX, float targetY) {
    this.targetX = targetX;
    this.targetY = targetY;
  }

	// 由起点、终点和途经点求圆心
	public void computeCenter() {
		// Intersects the perpendicular bisectors of start-target and target-control; targetY must
		// differ from startY and the points must not be collinear.
		float dx0 = targetX - startX;
		float dx1 = controlX - targetX;
		float sumX0 = targetX + startX;
		float sumX1 = controlX + targetX;
		float dy0 = targetY - startY;
		float dy1 = controlY - targetY;
		float sumY0 = targetY + startY;
		centerX = ((sumX1 * dx1 + (controlY + targetY) * dy1) * dy0
				- (sumY0 * dy0 + sumX0 * dx0) * dy1)
				/ ((dx1 * dy0 - dy1 * dx0) * 2.0f);
		centerY = (dx0 * sumX0 + sumY0 * dy0) / (2.0f * dy0) + -dx0 * centerX / dy0;
	}

	@Override
	protected void begin() {
		// The start is read when the action begins, so the arc is fixed from the actor's position
		// at that moment.
		startX = actor.getX();
		startY = actor.getY();
		computeCenter();
		computeRadius();
		computeAngles();
	}

	public void computeRadius() {
		radius = (float) Math.sqrt((centerX - startX) * (centerX - startX) + (centerY - startY) * (centerY - startY));
	}
	
	public void computeAngles() {
		// acos covers 0 to 180; points above the center are mirrored to 180-360, matching the -sin
		// in update.
		startAngle = (float) (180.0 * Math.acos((startX - centerX) / radius) / Math.PI);
		if (startY > centerY)
			startAngle = 360 - startAngle;
		controlAngle = (float) (180.0 * Math.acos((controlX - centerX) / radius) / Math.PI);
		if (controlY > centerY)
			controlAngle = 360 - controlAngle;
		float targetAngle = (float) (180.0 * Math.acos((targetX - centerX) / radius) / Math.PI);
		if (targetY > centerY)
			targetAngle = 360 - targetAngle;
		// Sweep goes the way whose arc from start to control contains the target angle; 30 to 90
		// via 200 gives -300.
		if (controlAngle >= startAngle) {
			if (targetAngle >= startAngle && targetAngle <= controlAngle) {
				sweep = controlAngle - startAngle;
			} else {
				sweep = -(360 - controlAngle + startAngle);
			}
		} else {
			if (targetAngle >= controlAngle && targetAngle <= startAngle) {
				sweep = controlAngle - startAngle;
			} else {
				sweep = controlAngle + (360 - startAngle);
			}
		}
	}

	@Override
	protected void update(float percent) {
    // Absolute placement: percent 0 is the start and 1 lands on control.
    float deltaX = centerX + radius * MathUtils.cosDeg(startAngle + sweep * percent);
    float deltaY = centerY - radius * MathUtils.sinDeg(startAngle + sweep * percent);
		actor.setPosition(deltaX, deltaY);
	}
	

}
