/*
 * One pickup kind, "goods", backed by Coin with a pool limit of 300.
 */
package com.cylaza.flight.b.a.pickup;

import com.cylaza.flight.data.ObjectPool;
import com.cylaza.flight.entity.ActorDefinition;

public enum ItemType implements ActorDefinition {
    goods("goods", 0, Coin.class),
    ;
    String label;
    int id;
    Class type;
    ItemType(String label ,int id,Class type) {
        this.label = label;
        this.id = id;
        this.type = type;
        // Runs once per constant when the enum loads, so the pool exists before any create call
        // for it.
        ObjectPool.create(this);
    }

    @Override
    public Class getActorClass() {
        return type;
    }

    @Override
    public int getPoolLimit() {
        return 300;
    }
}
