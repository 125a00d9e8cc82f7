/*
 * Defines each enemy kind as a pooling definition that holds a label, a pool size limit, an index
 * and the actor class to instantiate. Each constant registers its own pool with ObjectPool as it
 * is constructed.
 */
package com.cylaza.flight.enemy;

import com.cylaza.flight.entity.ActorDefinition;
import com.cylaza.flight.data.ObjectPool;

/** 敌人类型 */
public enum EnemyType implements ActorDefinition {

    common(        "common", 500,  0, LinearEnemy.class),//直线
    track(        "track",   50,  1, HomingEnemy.class),//追踪
    speed(        "speed", 500,  2, BulletEnemy.class),//变速
    parent(      "parent",   1,  3, DelayedEnemy.class),//延时
    laser(        "laser",  20,  4, LaserEnemy.class),//激光
    Bomb(            "bomb",   1,  5, StaticEnemy.class),//炸弹
    ;

    String label;
    int limit, index;
    Class implClass;

    <T> EnemyType(String label, int limit, int index, Class<T> implClass) {
        this.label = label;
        this.limit = limit;
        this.index = index;
        this.implClass = implClass;
        // Runs once for every constant while the enum class initializes, so all six pools exist as
        // soon as any constant is used.
        ObjectPool.create(this);
    }

    @Override
    public Class getActorClass() {
        return implClass;
    }

    @Override
    public int getPoolLimit() {
        // For example, common allows 500 pooled actors, and parent and Bomb allow 1 each.
        return limit;
    }
}
