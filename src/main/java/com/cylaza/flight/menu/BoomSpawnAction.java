/*
 * Waits two seconds after a column is tapped, then draws one row of MainMenu.rewardTable. It shows
 * that row's icon over the tapped column in place of the column's idle particle and credits the
 * reward to GameState. It then saves, shows the award popup, refreshes the counters and starts
 * BoomFadeAction on the overlay, which later clears it.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.battle.scene.BattleScene;

class BoomSpawnAction implements CallbackAction.Callback {
    final BoomClickListener listener;
    float elapsed;

    BoomSpawnAction(BoomClickListener listener) {
        this.listener = listener;
        this.elapsed = 0.0f;
    }

    @Override
    public boolean invoke(float delta, Actor actor) {
        Image awardIcon;
        if (this.elapsed >= 2.0f) {
            // random(100) returns 0 to 100 inclusive, so with four rows, pick 0 has 26 chances in
            // 101 and each other row has 25.
            int pick = MathUtils.random(100) % MainMenu.rewardTable.length;
            awardIcon = new Image(UiAtlases.evaluationAtlas.findRegion("ui" + (pick + 702)));
            awardIcon.setPosition(this.listener.x, 255.0f);
            // Releases the boom4 effect that showBoomPanel spawned for this column, because the
            // icon takes its place.
            this.listener.effect.returnToPool();
            // Alpha starts at 0, so the icon stays hidden through the 0.5 s delay and then fades
            // in over 0.9 s.
            awardIcon.getColor().a = 0;
            awardIcon.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeIn(0.9f, Interpolation.circleOut)));
            this.listener.panel.addActor(awardIcon);
            // The burst is centred on the icon, at its x and y plus half its width and height.
            BattleScene.spawnParticle("boom3", this.listener.panel, awardIcon.getX() + (awardIcon.getWidth() / 2.0f), awardIcon.getY() + (awardIcon.getHeight() / 2.0f), true);
            String description = "";
            // Kinds 0 to 3 add the row's amount to gems, bombs, shields or lives. Any other kind
            // grants nothing and leaves the description empty.
            switch (MainMenu.rewardTable[pick][0]) {
                case 0:
                    GameState.addGems(MainMenu.rewardTable[pick][1]);
                    description = "\u83b7\u5f97\u5b9d\u77f3X" + MainMenu.rewardTable[pick][1];
                    break;
                case 1:
                    GameState.setBombs(GameState.getBombs() + MainMenu.rewardTable[pick][1]);
                    description = "\u83b7\u5f97\u5fc5\u6740X" + MainMenu.rewardTable[pick][1];
                    break;
                case 2:
                    GameState.setShields(GameState.getShields() + MainMenu.rewardTable[pick][1]);
                    description = "\u83b7\u5f97\u62a4\u76feX" + MainMenu.rewardTable[pick][1];
                    break;
                case 3:
                    GameState.setLives(GameState.getLives() + MainMenu.rewardTable[pick][1]);
                    description = "\u83b7\u5f97\u751f\u547dX" + MainMenu.rewardTable[pick][1];
                    break;
            }
            // Saves after GameState has changed, so the reward is written out before the popup is
            // shown.
            GiftStorage.save(0, null);
            PopupManager.showBoomAward(description);
            PopupManager.refreshCounters();
            // The fade is chained here so that the overlay stays up for three more seconds with
            // the icon visible.
            this.listener.mainMenu.boomOverlay.addAction(CallbackAction.of(new BoomFadeAction(this)));
            return true;
        }
        this.elapsed += delta;
        return false;
    }
}
