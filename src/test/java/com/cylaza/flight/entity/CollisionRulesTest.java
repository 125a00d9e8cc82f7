/*
 * Builds actors with one hitbox from their origin at a given position, then asks collidesWith in a
 * rotated case and an axis-aligned one.
 */
package com.cylaza.flight.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GameActor's hit test: the rotated quads, not their bounding boxes, must meet. */
public class CollisionRulesTest {

    static GameActor actor(float x, float y, int width, int height) {
        GameActor actor = new GameActor() {
        };
        actor.setHitboxes(new int[][] { { 0, 0, width, height } });
        actor.setPosition(x, y);
        return actor;
    }

    @Test
    public void rotatedBoxMissesWhatLiesOnlyInsideItsBoundingBox() {
        GameActor bar = actor(0, 0, 100, 10);
        bar.setRotation(45);
        // the bar runs from (0,0) to (70.7,-70.7); this box sits in its bounding box, off the bar
        assertFalse(bar.collidesWith(actor(60, -10, 10, 10)));
        // This box spans x 30 to 40 and y -40 to -30 and holds the bar's point near (35,-35).
        assertTrue(bar.collidesWith(actor(30, -40, 10, 10)));
    }

    @Test
    public void smallBoxInsideABigOneHits() {
        // The small box lies wholly inside, so no edges cross; the hit must come from containment.
        assertTrue(actor(70, 70, 10, 10).collidesWith(actor(0, 0, 100, 100)));
    }
}
