/*
 * Scene group that draws its children with additive blending (source alpha, one) and then restores
 * the usual source-alpha blend. Because transform is off and drawChildren is called directly,
 * children are drawn in their parent's coordinates.
 */
package com.cylaza.flight.enemy;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;

/** 加成混合的场景分组 */
public class BlendGroup extends Group {

    public BlendGroup() {
        setTransform(false);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.drawChildren(batch, parentAlpha);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
