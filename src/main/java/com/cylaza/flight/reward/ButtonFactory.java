/*
 * Builds a scene2d Button whose style uses up to four texture regions.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ButtonFactory {
    // regions are up, down, checked, disabled; missing states fall back to the first region
    public static Button createButton(TextureRegion... regions) {
        TextureRegionDrawable[] drawables = new TextureRegionDrawable[4];
        if (regions != null)
            for (int i = 0; i < Math.min(regions.length, 4); ++i) {
                drawables[i] = new TextureRegionDrawable(regions[i]);
                if (i == 0) {
                    drawables[1] = drawables[0];
                    drawables[2] = drawables[0];
                    drawables[3] = drawables[0];

                }
            }
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = drawables[0];
        buttonStyle.down = drawables[1];
        buttonStyle.checked = drawables[2];
        buttonStyle.disabled = drawables[3];
        return new Button(buttonStyle);
    }
}
