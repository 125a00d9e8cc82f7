/*
 * Builds a story page on the UI layer from the cg atlases: a background image, a text block typed
 * line by line, and a button that fades to the main menu. init loads the atlases before buildMenu
 * reads regions from them. dispose clears the UI layer and unloads the atlases.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.transition.FadeTransition;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.StoryText;
import com.cylaza.flight.data.UiAtlases;

/**
 * Story page with a typed text block and a button that fades to the main menu.
 */
public class HelpScreen2 extends BaseScreen {
    @Override
    public void init() {
        // The atlases must be loaded first, because buildMenu looks up regions in them.
        UiAtlases.loadCg();
        buildMenu();
    }

    @Override
    public void update() {
    }

    void buildMenu() {
        Group group = new Group();
        group.addActor(new Image(UiAtlases.cgAtlas.findRegion("3")));
        final Button skinButton = ButtonFactory.createButton(UiAtlases.cgButtonAtlas.findRegion("skin"));
        // Right-aligned with a 10 px margin on the 480-wide screen, 60 px below screenOffsetY. For
        // example, a 100 px wide button sits at x 370.
        skinButton.setPosition(480.0f - (skinButton.getWidth() + 10.0f), FlightGame.screenOffsetY - 60);
        skinButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Fades out over 0.2 seconds before the main menu opens.
                FadeTransition fadeTransition = FadeTransition.create(0.2f, 0);
                HelpScreen2.this.transitionTo(FlightGame.createMainMenuScreen(), fadeTransition);
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Greys the button while it is pressed, and touchUp restores white.
                skinButton.setColor(Color.GRAY);
                // Returning the base result keeps the listener tracking this press, so its touchUp
                // and click still arrive.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                skinButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        group.addActor(skinButton);
        // The story text is split on newlines and each line is typed in black into the same group
        // as the button.
        Dialogs.typeTextLines(StoryText.cg3.getText().split("\n"), Color.BLACK, 0.1f, group, 20, 200, 40, 1.0f);
        // Everything is attached as one group, so clearing the UI layer in dispose removes the
        // whole page.
        LayerManager.addToLayer(Layer.ui, group);
    }

    @Override
    public void dispose() {
        // The group is cleared from the layer before the atlas its images draw from is unloaded.
        LayerManager.clearLayer(Layer.ui);
        UiAtlases.unloadCg();
    }
}
