/*
 * Enumerates the pooled plane kinds and pairs each with a label, a pool size limit and the class
 * that implements it, all exposed through ActorDefinition.
 */
package com.cylaza.flight.b.a.enemy;

import com.cylaza.flight.data.ObjectPool;
import com.cylaza.flight.entity.ActorDefinition;

/** 飞机类型：玩家、机翼、炸弹、BOSS、敌机 */
public enum ActorKind implements ActorDefinition {

    user(  "user",   1, UserPlane.class),
    wing(  "wing",   6, WingPlane.class),
    bomb(  "bomb",  20, Bomb.class),
    boss(  "boss",   2, BossEnemy.class),
    enemy("enemy", 60, ArmedEnemy.class),
    ;

    String label;
    int limit;
    Class implClass;

    ActorKind(String label, int limit, Class implClass) {
        this.label = label;
        this.limit = limit;
        this.implClass = implClass;
        // The fields are assigned before this call, so ObjectPool.create already sees the limit
        // and class of the kind it is given.
        ObjectPool.create(this);
    }

    @Override
    public Class getActorClass() {
        return implClass;
    }

    @Override
    public int getPoolLimit() {
        return limit;
    }
}
