/*
 * Builds a result screen from shared static state. It shows a top bar with close and play buttons
 * and a stats block whose counters show the last stage's coins, gems and kills. After a cleared
 * stage it also shows a boom panel of four tappable columns, run by BoomClickListener,
 * BoomSpawnAction and BoomFadeAction. setStageCleared must be called before the screen is entered,
 * because onEnter reads stageCleared and pendingBoomCount. dispose clears the ui layer, unloads
 * the evaluation atlas and drops the static instance.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.hud.NumberLabel;
import com.cylaza.flight.hud.ShapeGroup;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.transition.FadeTransition;
import com.cylaza.flight.transition.TileTransition;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.StoryText;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;

public class MainMenu extends BaseScreen {
    /**
     * Set by the constructor and cleared by dispose, so it points at the latest screen until that
     * screen is disposed.
     */
    public static MainMenu instance;
    /**
     * Chooses the header image, whether a boom panel may be spent, and whether tutorial 20 can
     * show.
     */
    private static boolean stageCleared;
    /**
     * Boom panels still owed, one per setStageCleared(true). onEnter spends them one at a time.
     */
    private static int pendingBoomCount;
    /**
     * Each row is {kind, amount}. kind selects the reward branch in BoomSpawnAction, and the row
     * index selects region "ui" + (702 + index). For example, row 2 {0, 200} adds 200 gems and
     * shows ui704.
     */
    static int[][] rewardTable;
    /**
     * Created fresh in initLayers and filled by buildTopBar, so it must be non-null before
     * buildTopBar runs.
     */
    Group topBar;
    /**
     * When true, counters count up over 1.5 s. When false, they snap straight to their final
     * values.
     */
    public static boolean animateCounters;
    /**
     * Passed as the anchor when BoomFadeAction shows tutorial 7.
     */
    Group teachAnchor;
    Group rootGroup;
    private Group statsGroup;
    /**
     * Holds the dim overlay and the boom panel. BoomSpawnAction attaches BoomFadeAction to it, and
     * BoomFadeAction removes it.
     */
    Group boomOverlay;
    private Group popupGroup;
    /**
     * Set only by BoomClickListener and reset only here, so a screen instance grants at most one
     * reward.
     */
    boolean boomClicked;

    public MainMenu() {
        this.boomClicked = false;
        MainMenu.instance = this;
    }

    /**
     * Builds an action that moves a label linearly from from to to over duration seconds,
     * truncating to int each frame and finishing by setting to. For example, 0 to 200 over 1.5 s
     * shows 100 at 0.75 s. Because elapsed is added before the check, a duration of 0 sets to on
     * the first frame.
     */
    public static Action countAction(final NumberLabel label, final int from, final int to, final float duration) {
        return CallbackAction.of(new CallbackAction.Callback() {
            float elapsed;
            // When to is below from, span is negative and the label counts down.
            int span = to - from;

            public boolean invoke(float delta, Actor self) {
                this.elapsed += delta;
                if (this.elapsed >= duration) {
                    label.setValue(to);
                    return true;
                } else {
                    int cur = (int) (from + (this.elapsed * this.span) / duration);
                    label.setValue(cur);
                    return false;
                }
            }
        });
    }

    /**
     * Each call with true owes one more boom panel. Calling with false leaves the count as it is,
     * and onEnter only spends it while stageCleared is true.
     */
    public static void setStageCleared(boolean cleared) {
        stageCleared = cleared;
        if (stageCleared) {
            pendingBoomCount++;
        }
    }

    /**
     * Depends on initLayers having created topBar. remove() detaches the group before it is filled
     * and added to the ui layer again.
     */
    private void buildTopBar() {
        if (this.topBar != null) {
            this.topBar.remove();
        }
        // The group starts at screenOffsetY, and the moveBy at the end slides it 73 units down
        // over 0.9 s.
        this.topBar.setPosition(0.0f, FlightGame.screenOffsetY);
        Image panel = new Image(UiAtlases.evaluationAtlas.findRegion("ui90"));
        panel.setPosition(0.0f, 0.0f);
        this.topBar.addActor(panel);
        final Button closeButton = ButtonFactory.createButton(UiAtlases.evaluationAtlas.findRegion("ui511"));
        closeButton.setPosition(6.0f, -5.0f);
        // A tap on close leaves with the tile transition. touchDown and touchUp tint the button
        // gray only while it is pressed.
        closeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.play("button.ogg");
                MainMenu.this.transitionOut(false);
                super.clicked(event, x, y);
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                closeButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        final Button playButton = ButtonFactory.createButton(UiAtlases.evaluationAtlas.findRegion("ui93"));
        playButton.setPosition(394.0f, -5.0f);
        playButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.play("button.ogg");
                // In mode 0, stage 13 with the game not over ends the game and goes to the ending
                // story. Any other stage loads with type 2. Other modes load with type 1.
                if (FlightStage.getMode() == 0) {
                    if (GameState.getStage() != 13 || GameState.isGameOver()) {
                        LoadingScreen.showLoading(2, MainMenu.this);
                    } else {
                        GameState.endGame();
                        MainMenu.this.switchTo(FlightGame.createEndingStoryScreen(), FadeTransition.create(0.5f, 0));
                    }
                } else {
                    LoadingScreen.showLoading(1, MainMenu.this);
                }
                super.clicked(event, x, y);
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                playButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        this.topBar.addActor(closeButton);
        this.topBar.addActor(playButton);
        PopupManager.showRichButton(240, 0, this.topBar);
        this.topBar.addAction(Actions.moveBy(0.0f, -73.0f, 0.9f));
        LayerManager.add(Layer.ui, this.topBar);
    }

    /**
     * Rebuilds statsGroup each call. The counter labels are added later by createCountersAction,
     * so statsGroup must still be this group when that action fires.
     */
    private void buildStats() {
        if (this.statsGroup != null) {
            this.statsGroup.remove();
        }
        this.statsGroup = new Group();
        // The header depends on stageCleared. The four items are placed from its y of 144, giving
        // 228, 293, 363 and 437.
        Image image = stageCleared ? new Image(UiAtlases.evaluationAtlas.findRegion("ui2")) : new Image(UiAtlases.evaluationAtlas.findRegion("ui1"));
        image.setPosition(56.0f, 144.0f);
        this.statsGroup.addActor(image);
        Image item1 = new Image(UiAtlases.evaluationAtlas.findRegion("ui3"));
        item1.setPosition(0.0f, image.getY() + 84.0f);
        this.statsGroup.addActor(item1);
        Image item2 = new Image(UiAtlases.evaluationAtlas.findRegion("ui4"));
        item2.setPosition(56.0f, image.getY() + 149.0f);
        this.statsGroup.addActor(item2);
        Image item3 = new Image(UiAtlases.evaluationAtlas.findRegion("ui5"));
        item3.setPosition(56.0f, image.getY() + 219.0f);
        this.statsGroup.addActor(item3);
        Image item4 = new Image(UiAtlases.evaluationAtlas.findRegion("ui6"));
        item4.setPosition(56.0f, image.getY() + 293.0f);
        this.statsGroup.addActor(item4);
        // Counters appear after 1 s. With animateCounters they count up over 1.5 s. Otherwise a
        // duration of 0 snaps them to their final values.
        SequenceAction showCounters = Actions.sequence(Actions.delay(1.0f), createCountersAction(animateCounters ? 1.5f : 0.0f));
        // The counters action is wrapped in the 1 s delay and runs alongside the fade on the same
        // group.
        this.statsGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.1f), showCounters)));
        LayerManager.add(Layer.ui, this.statsGroup);
    }

    /**
     * Builds the boom panel: a dim overlay plus four columns. Each column has an idle particle and
     * an invisible tap target whose listener shares the panel and the column's effect.
     */
    private void showBoomPanel() {
        if (this.boomOverlay != null) {
            this.boomOverlay.remove();
        }
        this.boomOverlay = new Group();
        ShapeGroup overlay = new ShapeGroup();
        // Dims the screen to 60 percent black, using the same rectangle as showTutorial.
        overlay.setRectangle(true, -480.0f, -248.0f, 1000.0f, 1500.0f);
        overlay.setColor(0.0f, 0.0f, 0.0f, 0.6f);
        this.boomOverlay.addActor(overlay);
        Group panel = new Group();
        panel.setWidth(480.0f);
        panel.setHeight(369.0f);
        // Centres the 480 by 369 panel. For example, x is 240 - 240 = 0 and y is screenOffsetY / 2
        // - 184.5.
        panel.setPosition(240.0f - (panel.getWidth() / 2.0f), (FlightGame.screenOffsetY / 2) - (panel.getHeight() / 2.0f));
        panel.setOrigin(panel.getWidth() / 2.0f, panel.getHeight() / 2.0f);
        Image bg = new Image(UiAtlases.evaluationAtlas.findRegion("ui800"));
        bg.setPosition(24.0f, 89.0f);
        panel.addActor(bg);
        Image leftEdge = new Image(UiAtlases.evaluationAtlas.findRegion("ui802"));
        leftEdge.setPosition(277.0f, 0.0f);
        panel.addActor(leftEdge);
        Image rightEdge = new Image(UiAtlases.evaluationAtlas.findRegion("ui801"));
        rightEdge.setPosition(52.0f, 147.0f);
        panel.addActor(rightEdge);
        // Builds columns at colX 57, 152, 247 and 342. The loop returns once col reaches 4, after
        // attaching the fade-in and adding the overlay to the ui layer.
        int col = 0;
        while (true) {
            int i = col;
            if (i >= 4) {
                panel.addAction(Actions.fadeIn(0.5f, Interpolation.circleOut));
                this.boomOverlay.addActor(panel);
                LayerManager.add(Layer.ui, this.boomOverlay);
                return;
            }
            float colX = (i * 95) + 57;
            // The column's idle boom4 effect is handed to its listener, so BoomSpawnAction can
            // release it later.
            PooledEffect effect = BattleScene.spawnParticle("boom4", panel, colX + 37.0f, 292.0f, true);
            // An invisible 74 by 74 actor takes the taps for this column, with its top at 255 +
            // 74.
            Actor hit = new Actor();
            hit.setWidth(74.0f);
            hit.setHeight(74.0f);
            hit.setPosition(colX, 255.0f);
            hit.addListener(new BoomClickListener(this, panel, colX, effect));
            panel.addActor(hit);
            col = i + 1;
        }
    }

    /**
     * Runs once, because it returns true on the first frame. It reads the stage's coins, gems and
     * kill count when it fires, not when it is built.
     */
    public Action createCountersAction(final float duration) {
        return CallbackAction.of(new CallbackAction.Callback() {
            public boolean invoke(float delta, Actor self) {
                // Each counter starts from 0 and counts up to the stage value read at this moment.
                NumberLabel coins = new NumberLabel(UiAtlases.publicAtlas.findRegion("002"), FlightStage.getCoins(), -3, (byte) 2);
                coins.setPosition(260.0f, 327.0f);
                coins.addAction(MainMenu.countAction(coins, 0, FlightStage.getCoins(), duration));
                NumberLabel gems = new NumberLabel(UiAtlases.publicAtlas.findRegion("002"), FlightStage.getGems(), -3, (byte) 2);
                gems.setPosition(260.0f, 397.0f);
                gems.addAction(MainMenu.countAction(gems, 0, FlightStage.getGems(), duration));
                NumberLabel kills = new NumberLabel(UiAtlases.publicAtlas.findRegion("002"), FlightStage.getKillCount(), -3, (byte) 2);
                kills.setPosition(260.0f, 471.0f);
                kills.addAction(MainMenu.countAction(kills, 0, FlightStage.getKillCount(), duration));
                // The labels go into statsGroup, the same group this action is attached to by
                // buildStats.
                MainMenu.this.statsGroup.addActor(kills);
                MainMenu.this.statsGroup.addActor(gems);
                MainMenu.this.statsGroup.addActor(coins);
                return true;
            }
        });
    }

    /**
     * Runs initLayers first, because it loads the atlas that every builder reads and creates
     * topBar. At most one boom panel is spent per entry, so any further owed panels wait for later
     * entries. If stageCleared is true but none are owed, neither the panel nor tutorial 20
     * appears.
     */
    public void onEnter() {
        FlightGame.setCurrentScreen(8);
        initLayers();
        PopupManager.showBottomBar();
        PopupManager.showVipPanel();
        buildTopBar();
        buildStats();
        if (stageCleared) {
            if (pendingBoomCount > 0) {
                pendingBoomCount--;
                showBoomPanel();
            }
        } else if (!GameState.isMessageSeen(20)) {
            PopupManager.showMessage(this, 20, new String[]{StoryText.teach20.getText()}, null);
        }
        SoundPlayer.playMusic("bgm_menu.ogg");
        SoundPlayer.stop();
    }

    public void onExit() {
    }

    /**
     * With instant true, a null transition is passed to switchTo.
     */
    public void transitionOut(boolean instant) {
        TileTransition transition = null;
        if (!instant) {
            transition = TileTransition.create(0.3f, 2, 240, Interpolation.circleOut);
        }
        switchTo(FlightGame.createMainMenuScreen(), transition);
    }

    /**
     * Must run first on each entry. It loads the evaluation atlas and replaces rootGroup and
     * topBar with new groups. The background is added to the ui layer before any other group.
     */
    void initLayers() {
        UiAtlases.loadEvaluation();
        this.rootGroup = new Group();
        this.topBar = new Group();
        Image background = new Image(UiAtlases.evaluationBgAtlas.findRegion("ui0"));
        LayerManager.add(Layer.ui, background);
    }

    /**
     * Leaves without a transition.
     */
    public void closeMenu() {
        transitionOut(true);
    }

    /**
     * Replaces any open tutorial group with an 80 by 80 tap target at x 6 and y screenOffsetY -
     * 93, marked with a hand effect. Tapping it leaves for the main-menu screen with a 0.2 s fade.
     */
    public void showTutorial(final int id) {
        if (this.popupGroup != null) {
            this.popupGroup.remove();
        }
        this.popupGroup = new Group();
        // Tutorials 20 and 7 get no dimming overlay.
        if (!(id == 20 || id == 7)) {
            ShapeGroup overlay = new ShapeGroup();
            overlay.setRectangle(true, -480.0f, -248.0f, 1000.0f, 1500.0f);
            overlay.setColor(0.0f, 0.0f, 0.0f, 0.6f);
            this.popupGroup.addActor(overlay);
        }
        Actor hitArea = new Actor();
        hitArea.setPosition(6.0f, FlightGame.screenOffsetY - 93);
        hitArea.setWidth(80.0f);
        hitArea.setHeight(80.0f);
        hitArea.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.play("sure.ogg");
                // Marking the tutorial seen keeps onEnter and BoomFadeAction from showing that
                // tutorial again. State is saved before leaving for the main menu.
                GameState.setMessageSeen(id, true);
                MainMenu.this.popupGroup.remove();
                MainMenu.this.popupGroup = null;
                GiftStorage.save(0, null);
                // Sets the static flag on UpgradeScreen2 before switching screens.
                UpgradeScreen2.returnToResultScreen = true;
                MainMenu.this.switchTo(FlightGame.createMainMenuScreen(), FadeTransition.create(0.2f, 0));
                super.clicked(event, x, y);
            }
        });
        this.popupGroup.addActor(hitArea);
        Dialogs.showEffectAtActor(hitArea, "hand", this.popupGroup, 0.8f, 0.8f);
        LayerManager.add(Layer.ui, this.popupGroup);
    }

    /**
     * Undoes onEnter. It clears everything on the ui layer, unloads the atlas loaded by
     * initLayers, sets the current screen to -1 and clears the static instance.
     */
    public void dispose() {
        LayerManager.clear(Layer.ui);
        UiAtlases.unloadEvaluation();
        FlightGame.setCurrentScreen(-1);
        MainMenu.instance = null;
    }

    static {
        // No panels are owed until setStageCleared(true) is first called.
        MainMenu.pendingBoomCount = 0;
        // The rows grant 1 bomb, 1 shield, 200 gems and 1 life in that order, so their icons run
        // from ui702 to ui705.
        MainMenu.rewardTable = new int[][]{new int[]{1, 1}, new int[]{2, 1}, new int[]{0, 200}, new int[]{3, 1}};
    }
}
