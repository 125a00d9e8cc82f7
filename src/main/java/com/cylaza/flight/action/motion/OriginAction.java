/*
 * Sets an actor's rotation origin once and finishes in the same frame, either to fixed coordinates
 * or to one of nine presets computed from the actor's size when it acts.
 */
package com.cylaza.flight.action.motion;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * 设置旋转源点动画
 * 
 */
public class OriginAction extends Action {
	private float originX, originY;
	/**
	 * Any negative mode, including the -1 default, uses originX and originY as given.
	 */
	private int originMode = -1;

	// 设置锚点坐标
	public static Action fixedOrigin(float originX,
			float originY) {
		OriginAction action = Actions.action(OriginAction.class);
		action.originX = originX;
		action.originY = originY;
		action.originMode = -1;
		return action;
	}

	public static Action presetOrigin(int originMode) {
		OriginAction action = Actions.action(OriginAction.class);
		action.originMode = originMode;
		return action;
	}

	private void applyPreset(int originMode) {
		// X starts at the current origin and y at 0, so cases 1, 2 and 6 put the origin on the y=0
		// edge while 3, 4 and 8 use the full height.
		float originX = actor.getOriginX(), originY = 0;
		switch (originMode) {
		case 0: // 中心点
			originX = actor.getWidth() / 2;
			originY = actor.getHeight() / 2;
			break;
		case 1: // 左上角
			originX = 0;
			break;
		case 2: // 右上角
			originX = actor.getWidth();
			break;
		case 3: // 右下角
			originX = actor.getWidth();
			originY = actor.getHeight();
			break;
		case 4: // 左下角
			originY = actor.getHeight();
			originX = 0;
			break;
		case 5: // 左中
			originY = actor.getHeight() / 2;
			originX = 0;
			break;
		case 6: // 上中
			originX = actor.getWidth() / 2;
			break;
		case 7: // 右中
			originX = actor.getWidth();
			originY = actor.getHeight() / 2;
			break;
		case 8: // 下中
			originX = actor.getWidth() / 2;
			originY = actor.getHeight();
			break;
		// Modes above 8 restore y too, leaving the origin unchanged.
		default: // 保持原有源点
			originY = actor.getOriginY();
			break;
		}
		actor.setOrigin(originX, originY);
	}

	@Override
	public boolean act(float delta) {
		if (originMode < 0) {
			actor.setOrigin(originX, originY);
		} else {
			applyPreset(originMode);
		}
		return true;
	}
}
