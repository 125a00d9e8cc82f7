/*
 * Runs the battle screen. init resets game state, then enters the stage, starts the battle and
 * enters the HUD, in that order. update ticks all three only while layers are not frozen. dispose
 * tears them down in roughly reverse order and reloads the loading-screen and particle assets for
 * the next screen. Touch points are kept per pointer in static arrays, so each drag moves the
 * player by the distance from the last point recorded for that pointer.
 */
package com.cylaza.flight.menu;

import com.cylaza.flight.hud.effect.OverlayPanel;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.battle.scene.GameHud;

/**
 * Battle screen. It turns touch drags into player movement and runs the battle loop while the
 * layers are not frozen.
 */
public class GameScreen extends BaseScreen {
    /**
     * Last known touch point per pointer index. They are shared by every instance, and pointers 10
     * and above are ignored.
     */
    private static float[] touchXs = new float[10];
    private static float[] touchYs = new float[10];
    FlightStage flightStage;
    OverlayPanel overlay;
    GameHud hud;

    /**
     * Stores the point only for pointer indexes the arrays can hold.
     */
    private void recordTouch(int pointer, float x, float y) {
        if (pointer < touchXs.length) {
            touchXs[pointer] = x;
            touchYs[pointer] = y;
        }
    }

    @Override
    public void init() {
        GameState.initAll();
        this.flightStage = FlightStage.getInstance();
        this.flightStage.enter(this);
        BattleScene.startGame(this);
        this.hud = GameHud.getInstance();
        this.hud.enter(this);
    }

    @Override
    public void touchDragged(int x, int y, int pointer) {
        if (pointer < touchXs.length) {
            // Only horizontal motion is scaled, by 680/480. For example, a 48 px drag right gives
            // dx 68, while a 48 px vertical drag stays 48.
            float dx = ((x - touchXs[pointer]) * 680.0f) / 480.0f;
            float dy = y - touchYs[pointer];
            // The new point is stored after the deltas are taken, so the next drag measures from
            // here.
            recordTouch(pointer, x, y);
            // The point is still recorded while control is blocked, so movement resumes without a
            // jump.
            if (BattleScene.isControllable() && !BattleScene.isLayersFrozen()) {
                UserPlane player = BattleScene.getPlayer();
                if (!player.isEntering()) {
                    player.moveWithinBounds(dx, dy);
                    // Bonus rounds move the player without shifting the parallax.
                    if (!BattleScene.isBonusRound()) {
                        BattleScene.parallaxShift(player);
                    }
                }
            }
        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Refusing the touch here also skips recording its start point.
        if (!BattleScene.isControllable() || BattleScene.isLayersFrozen() || BattleScene.getPlayer().isEntering()) {
            return false;
        }
        recordTouch(pointer, x, y);
        return true;
    }

    @Override
    public void update() {
        if (!BattleScene.isLayersFrozen()) {
            this.flightStage.update();
            BattleScene.updateAll();
            this.hud.updateProgress();
        }
    }

    @Override
    public void touchUp(int x, int y, int pointer, int button) {
        if (BattleScene.isControllable() && !BattleScene.getPlayer().isEntering()) {
            // A zero move is sent on release.
            BattleScene.getPlayer().moveWithinBounds(0.0f, 0.0f);
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // Every key press is reported as handled, while key releases are not.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public void dispose() {
        // Player effects stop before the stage and scene are torn down.
        BattleScene.getPlayer().stopAll();
        this.flightStage.exit();
        BattleScene.reset();
        this.hud.exit();
        this.overlay = null;
        OverlayPanel.disposeAll();
        System.gc();
        // The loading screen and particle assets are reloaded so the screen that follows can show
        // them.
        BattleScene.loadLoadingScreen();
        BattleScene.loadAllParticles();
    }

    @Override
    public void pause() {
        GameHud.showPausePopup();
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }
}
