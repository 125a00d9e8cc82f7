/*
 * Names the GameActor subclass to pool and that pool's limit.
 */
package com.cylaza.flight.entity;

public interface ActorDefinition<T extends GameActor> {
    int getPoolLimit();

    Class<T> getActorClass();
}
