/*
 * Handles a tap on one of the four boom columns. The first tap on a MainMenu instance plays a
 * confirm sound, flags the menu, bursts a particle over that column and schedules BoomSpawnAction
 * on the panel. Any later tap only plays a click.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.battle.scene.BattleScene;

class BoomClickListener extends ClickListener {
    final MainMenu mainMenu;
    final Group panel;
    final float x;
    final PooledEffect effect;

    BoomClickListener(MainMenu menu, Group panel, float x, PooledEffect effect) {
        this.mainMenu = menu;
        this.panel = panel;
        this.x = x;
        this.effect = effect;
    }

    @Override
    public void clicked(InputEvent event, float ex, float ey) {
        // boomClicked is shared by the listeners of all four columns, so only one column in a
        // panel ever yields a reward.
        if (!this.mainMenu.boomClicked) {
            SoundPlayer.play("sure.ogg");
            this.mainMenu.boomClicked = true;
            // x + 37 is the centre of the 74-wide hit area, and 292 is its y of 255 plus 37.
            BattleScene.spawnParticle("boom2", this.panel, this.x + 37.0f, 292.0f, false);
            this.panel.addAction(CallbackAction.of(new BoomSpawnAction(this)));
        } else {
            SoundPlayer.play("button.ogg");
        }
        super.clicked(event, ex, ey);
    }
}
