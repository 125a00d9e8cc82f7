/*
 * Sets up one wing escort from a form and side; UserPlane creates the wings and moves them by
 * replaying its history.
 */
package com.cylaza.flight.b.a.enemy;

import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.GameState;

/**
 * 机翼飞机，由 UserPlane.createWings() 创建。
 */
public class WingPlane extends Enemy {

    public WingPlane() {
        super();
        // One four-value hitbox slot.
        hitboxes = new int[1][4];
    }

    /**
     * 以指定形态初始化机翼；形态 0 的左右机翼使用不同的弹幕。
     */
    public void initWing(int form, boolean isLeftWing) {
        // applyModel runs before the per-wing setup so the values below are not overwritten.
        applyModel(form);
        active = true;
        playerSide = true;
        int idx = form + 1;
        setAttackPower(GameState.getWingAttack());
        play("wing" + idx, "g_0");
        // Form 0 picks a per-side pattern; other forms share "liao" plus the form number.
        String pattern = idx == 1
                ? "liao1" + (isLeftWing ? "zuo" : "you")
                : "liao" + idx;
        loadActions(BulletPattern.getPatterns(pattern));
        toggleFlip(isLeftWing, false);
        // Applies to every entry loaded just above.
        for (int i = 0; i < entries.size; i++) {
            entries.get(i).setSpeed(-20.0F);
        }
    }
}
