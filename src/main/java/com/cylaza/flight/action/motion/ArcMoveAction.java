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
	private float startAngle, endAngle;		 // 起始角度, 目标角度 
	private float centerX, centerY, radius;
	/**
	 * The arc ends at the end point and passes through the via point.
	 */
	private float endX, endY;
	private float startX, startY;
	private float viaX, viaY;

  /**
   * 
   * @param endX 圆弧终点的X坐标
   * @param endY 圆弧终点的Y坐标
   * @param viaX 决定圆弧方向的途经点X坐标
   * @param viaY 决定圆弧方向的途经点Y坐标
   * @param duration 持续时间
   * @param interpolation 插值方式
   */
	public static ArcMoveAction arc(float endX, float endY,
			float viaX, float viaY, float duration,
			Interpolation interpolation) {
		ArcMoveAction action = Actions.action(ArcMoveAction.class);
    action.setEnd(endX, endY);
    action.setVia(viaX, viaY);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}
  
  // 设置圆弧终点
  public void setEnd(float endX, float endY) {
    this.endX = endX;
    this.endY = endY;
  }
	
  // 设置途经点
  public void setVia(float viaX, float viaY) {
    this.viaX = viaX;
    this.viaY = viaY;
  }

	// 由起点、终点和途经点求圆心
	public void computeCenter() {
		// Intersects the perpendicular bisectors of start-via and via-end; viaY must
		// differ from startY and the points must not be collinear.
		float dx0 = viaX - startX;
		float dx1 = endX - viaX;
		float sumX0 = viaX + startX;
		float sumX1 = endX + viaX;
		float dy0 = viaY - startY;
		float dy1 = endY - viaY;
		float sumY0 = viaY + startY;
		centerX = ((sumX1 * dx1 + (endY + viaY) * dy1) * dy0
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
		endAngle = (float) (180.0 * Math.acos((endX - centerX) / radius) / Math.PI);
		if (endY > centerY)
			endAngle = 360 - endAngle;
		float viaAngle = (float) (180.0 * Math.acos((viaX - centerX) / radius) / Math.PI);
		if (viaY > centerY)
			viaAngle = 360 - viaAngle;
		// Sweep goes the way whose arc from start to end contains the via angle; 30 to 90
		// via 200 gives -300.
		if (endAngle >= startAngle) {
			if (viaAngle >= startAngle && viaAngle <= endAngle) {
				sweep = endAngle - startAngle;
			} else {
				sweep = -(360 - endAngle + startAngle);
			}
		} else {
			if (viaAngle >= endAngle && viaAngle <= startAngle) {
				sweep = endAngle - startAngle;
			} else {
				sweep = endAngle + (360 - startAngle);
			}
		}
	}

	@Override
	protected void update(float percent) {
    // Absolute placement: percent 0 is the start and 1 lands on the end.
    float x = centerX + radius * MathUtils.cosDeg(startAngle + sweep * percent);
    float y = centerY - radius * MathUtils.sinDeg(startAngle + sweep * percent);
		actor.setPosition(x, y);
	}
	

}
