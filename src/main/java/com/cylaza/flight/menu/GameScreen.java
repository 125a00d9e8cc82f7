package com.cylaza.flight.menu;

import com.cylaza.flight.hud.effect.OverlayPanel;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.battle.scene.GameHud;

/**
 * Battle screen. It turns touch drags into player movement and runs the battle loop while layers
 * are visible.
 */
public class GameScreen extends BaseScreen {
    /**
     * Ten pointer slots. Higher pointer indices are ignored everywhere.
     */
    private static float[] touchXs = new float[10];
    private static float[] touchYs = new float[10];
    FlightStage inputController;
    OverlayPanel overlay;
    GameHud panelController;

    private void recordTouch(int i, float f, float f2) {
        if (i < touchXs.length) {
            touchXs[i] = f;
            touchYs[i] = f2;
        }
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void init() {
        GameState.initAll();
        this.inputController = FlightStage.getInstance();
        this.inputController.enter(this);
        BattleScene.startGame(this);
        this.panelController = GameHud.getInstance();
        this.panelController.enter(this);
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void touchDragged(int i, int i2, int i3) {
        if (i3 < touchXs.length) {
            // Horizontal movement is scaled by 680/480, so a 48 px drag moves 68 units; vertical
            // movement is unscaled.
            float f = ((i - touchXs[i3]) * 680.0f) / 480.0f;
            float f2 = i2 - touchYs[i3];
            // The new position is stored before moving, so the next drag measures from here.
            recordTouch(i3, i, i2);
            if (BattleScene.isControllable() && !BattleScene.isLayersFrozen()) {
                UserPlane player = BattleScene.getPlayer();
                if (!player.isEntering()) {
                    player.moveWithinBounds(f, f2);
                    if (!BattleScene.isBonusRound()) {
                        BattleScene.parallaxShift(player);
                    }
                }
            }
        }
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public boolean touchDown(int i, int i2, int i3, int i4) {
        // A refused touch records nothing, and a later drag then measures from that pointer's last
        // stored position.
        if (!BattleScene.isControllable() || BattleScene.isLayersFrozen() || BattleScene.getPlayer().isEntering()) {
            return false;
        }
        recordTouch(i3, i, i2);
        return true;
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void update() {
        if (!BattleScene.isLayersFrozen()) {
            this.inputController.update();
            BattleScene.updateAll();
            this.panelController.updateProgress();
        }
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void touchUp(int i, int i2, int i3, int i4) {
        if (BattleScene.isControllable() && !BattleScene.getPlayer().isEntering()) {
            // A zero delta on release stops the drag-driven movement.
            BattleScene.getPlayer().moveWithinBounds(0.0f, 0.0f);
        }
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public boolean keyDown(int i) {
        // Every key press is consumed; key releases are not.
        return true;
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public boolean keyUp(int i) {
        return false;
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void dispose() {
        // The player is stopped and controllers exited before the scene reset. The loading-screen
        // assets and particles are then reloaded for the next load.
        BattleScene.getPlayer().stopAll();
        this.inputController.exit();
        BattleScene.reset();
        this.panelController.exit();
        this.overlay = null;
        OverlayPanel.disposeAll();
        System.gc();
        BattleScene.loadLoadingScreen();
        BattleScene.loadAllParticles();
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void pause() {
        // The pause popup is requested before the base pause runs.
        GameHud.showPausePopup();
        super.pause();
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void resume() {
        super.resume();
    }
}
