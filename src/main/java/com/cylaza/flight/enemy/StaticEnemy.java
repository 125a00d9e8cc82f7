/*
 * Bomb actor that skips the shared per-frame update, including attacks and screen checks.
 */
package com.cylaza.flight.enemy;

/** 静态敌人，不做每帧更新 */
public class StaticEnemy extends AbstractEnemy {

    @Override
    public void updateEffect() {
    }

}
