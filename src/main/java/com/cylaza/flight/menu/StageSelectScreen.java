/*
 * Builds a vertically scrolling map of twelve level buttons from fixed position tables. Each
 * button is gated by the saved stage from GameState and by whether achievement 3 is unlocked.
 * onShow makes fresh groups in initLayers, fills them in buildLevelMap and attaches gesture
 * scrolling. Clicking a reached level stores currentLevel and opens the rank dialog, and its
 * confirm button opens the difficulty popup, whose buttons store difficulty, mode and level and
 * then hand off to a gift offer or LoadingScreen. currentLevel and pageIndex are static, so they
 * outlive any one instance and are read after the click that set them.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.animation.SimpleAnimation;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.AnimationInfo;
import com.cylaza.flight.data.Database;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.StoryText;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.hud.ShapeGroup;
import com.cylaza.flight.hud.effect.OverlayPanel;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.ClipGroup;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.transition.FadeTransition;
import com.cylaza.flight.transition.TileTransition;
import com.myapp.sdkproxy.SdkProxy;

/**
 * Boss select screen showing 12 level buttons on a vertically scrollable map.
 * Background scrolls at 60% of the map's scroll speed, parallax effect.
 * Click level -> rank dialog -> press sure -> difficulty popup -> LoadingScreen.
 */
public class StageSelectScreen extends BaseScreen {

    /**
     * Set by the constructor to the most recently built instance, and set back to null by dispose.
     */
    public static StageSelectScreen instance;

    /**
     * One-based level picked on the map. levelLayout, starCounts, AnimationInfo and
     * GameState.getBossStars are all indexed with currentLevel - 1, so it must be in 1..12 before
     * showRankDialog or showPopup runs. initLayers reloads it from GameState.getBossLevel.
     */
    public static int currentLevel;
    /**
     * Page of three levels. It is derived in initLayers and stepped by the fling handler, which
     * clamps it to 0..3.
     */
    static int pageIndex;

    Group topBar;
    /**
     * Difficulty popup, rebuilt by showPopup. Hiding it scales it to 0 and does not remove it from
     * the layer.
     */
    Group popupGroup;
    Group placeholderGroup;
    /**
     * Background images. They are not inside scrollGroup, so pan moves them on their own.
     */
    Group backgroundGroup;
    /**
     * Holds each level's button, badge, number image, stars and hit area. It is a child of
     * scrollGroup, so it moves with the pan.
     */
    Group stageButtons;
    Group decorGroup;
    Group spareGroup;
    /**
     * Parent of stageButtons and decorGroup. Pan sets its y, clamped between 0 and 1500 -
     * screenOffsetY.
     */
    Group scrollGroup;
    /**
     * Half-transparent full-screen rectangle. It is built once in initLayers and re-added to each
     * new popupGroup.
     */
    ShapeGroup dimBackground;

    /**
     * Root of the rank dialog. showRankDialog removes the previous one before building a new one,
     * and the close button removes it.
     */
    private Group rankDialog;
    final int UNUSED_IDX_A = 0;
    final int UNUSED_IDX_B = 0;

    // Boss preview layout per level: [xOffset, yOffset, scale]
    float[][] levelLayout = {
            { 40, 0, 0.6499999f }, { 30, -10, 0.80f }, { 40, -3, 0.6499999f }, { 30, 10, 0.80f },
            { 30, -10, 0.80f }, { 30, 0, 0.6499999f }, { 30, -10, 0.6499999f }, { 30, -10, 0.80f },
            { 30, 0, 0.6499999f }, { 40, 10, 0.80f }, { 30, -10, 0.80f }, { 30, 0, 0.6499999f }
    };

    // Star counts per row for each level (three rows)
    byte[][] starCounts = {
            { 2, 3, 2 }, { 2, 3, 3 }, { 4, 3, 2 }, { 4, 4, 3 },
            { 4, 3, 4 }, { 5, 4, 3 }, { 4, 4, 5 }, { 5, 4, 4 },
            { 5, 4, 5 }, { 5, 5, 4 }, { 4, 5, 5 }, { 5, 5, 5 }
    };

    int unusedLimit = 405;

    // Button positions: [x, yOffset]
    int[][] buttonPositions = {
            { 321, -167 }, { 65, -250 }, { 304, -411 }, { 27, -476 },
            { 213, -569 }, { 357, -708 }, { 90, -762 }, { 357, -880 },
            { 214, -1010 }, { 29, -1093 }, { 358, -1167 }, { 148, -1245 }
    };

    // Icon positions: [x, yOffset]
    int[][] iconPositions = {
            { 0, 0 }, { 133, -193 }, { 80, -282 }, { 97, -444 },
            { 37, -513 }, { 282, -577 }, { 167, -723 }, { 146, -798 },
            { 295, -912 }, { 91, -1039 }, { 94, -1121 }, { 223, -1192 }
    };

    /**
     * Only registers the instance. The screen's groups are built later, when onShow runs.
     */
    public StageSelectScreen() {
        instance = this;
    }

    /**
     * Builds an action that attaches the particle panel to group at (x, y) when it runs. In
     * showRankDialog it comes last in a sequence, so the scan effect starts only after the 0.3 s
     * scale-in has finished.
     */
    static CallbackAction createScanAction(final OverlayPanel panel, final float x, final float y, final Group group) {
        return CallbackAction.of(new CallbackAction.Callback() {
            @Override
            public boolean invoke(float delta, Actor actor) {
                panel.attachTo(group, x, y);
                return true;
            }
        });
    }

    /**
     * Loads the same boss data and rank atlases that onShow loads. dispose releases both of them.
     */
    public static void loadAssets() {
        Database.preloadBosses();
        UiAtlases.loadRank();
    }

    /**
     * Pads the number to three digits: 4 gives "004" and 10 gives "010". buildLevelMap passes
     * levelIndex + 4, so the values run from 4 to 15.
     */
    static String formatLevelId(int level) {
        return level >= 10 ? "0" + level : "00" + level;
    }

    /**
     * Builds the dimmed rank dialog for currentLevel: a boss preview clipped inside a panel, name,
     * number and title images, rows of stars, and close and confirm buttons. The whole dialog goes
     * on the ui layer.
     */
    private void showRankDialog() {
        if (rankDialog != null) {
            rankDialog.remove();
        }
        rankDialog = new Group();
        final ShapeGroup dim = new ShapeGroup();
        dim.setColor(0.0f, 0.0f, 0.0f, 0.7f);
        dim.setPosition(0.0f, 0.0f);
        // The rectangle runs from -300 to 700 in x and from -200 to 900 in y, well past the
        // 480-wide view, so the 0.7 alpha dim lies behind the whole panel.
        dim.setRectangle(true, -300.0f, -200.0f, 1000.0f, 1100.0f);
        rankDialog.addActor(dim);
        rankDialog.setPosition(0.0f, 0.0f);
        rankDialog.setOrigin(240.0f, FlightGame.screenOffsetY / 2);
        Group panel = new Group();
        panel.setWidth(461.0f);
        panel.setHeight(315.0f);
        // Centers the 461 x 315 panel on x 240 and on half of screenOffsetY. The origin is set to
        // its center so the scale-in grows outward from the middle.
        panel.setPosition(240.0f - panel.getWidth() / 2.0f, FlightGame.screenOffsetY / 2 - panel.getHeight() / 2.0f);
        panel.setOrigin(panel.getWidth() / 2.0f, panel.getHeight() / 2.0f);
        // The panel starts at zero scale and fully transparent. The actions added below fade it in
        // over 0.1 s while it swings out to full size over 0.3 s.
        panel.setScale(0.0f);
        panel.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        Image panelBackground = new Image(UiAtlases.rankSelectAtlas.findRegion("ui600"));
        panelBackground.setPosition(0.0f, 0.0f);
        panel.addActor(panelBackground);
        // AnimationInfo is indexed from zero, hence currentLevel - 1.
        final AnimationInfo info = AnimationInfo.getBoss(currentLevel - 1);
        ClipGroup clip = new ClipGroup();
        final SimpleAnimation anim = new SimpleAnimation(info.getTitle() + "_2", "g_0");
        // The preview scale is the levelLayout scale minus 0.1, and the offsets are added to a
        // 110, 130 base. For level 1 ({40, 0, 0.65}) this gives a scale of about 0.55 and a
        // position of (150, 130).
        anim.setScale(this.levelLayout[currentLevel - 1][2] - 0.1f);
        anim.setPosition(110.0f + this.levelLayout[currentLevel - 1][0], 130.0f + this.levelLayout[currentLevel - 1][1]);
        anim.setOrigin(anim.getWidth() / 2.0f, anim.getHeight() / 2.0f);
        anim.setTouchable(Touchable.disabled);
        // A level beyond the saved stage is drawn nearly black, unless achievement 3 is unlocked.
        if (currentLevel > GameState.getStage() && !Achievement.getAchievement(3).isUnlocked()) {
            anim.setColor(0.1f, 0.1f, 0.1f, 1.0f);
        }
        // A zero-length delay heads the sequence, before the scale step and the scan step.
        DelayAction delay = Actions.delay(0.0f);
        OverlayPanel scan = BattleScene.findParticleTemplate("ui_rank_scan");
        scan.setLooping(true);
        CallbackAction scanAction = createScanAction(scan, panel.getWidth() / 2.0f + 8.0f, 134.0f, panel);
        SequenceAction panelAction = Actions.sequence(delay, Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.swingOut), scanAction);
        Image levelNameImage = null, levelNumberImage = null, titleImage = null;
        // Without achievement 3, a level beyond the stage gets generic name, number and title
        // regions. In every other case the name region is formatIndex(currentLevel + 28) and the
        // number region is the level as text, so level 5 looks up "5".
        if (!Achievement.getAchievement(3).isUnlocked()) {
            if (currentLevel > GameState.getStage()) {
                levelNameImage = new Image(UiAtlases.rankSelectAtlas.findRegion("047"));
                levelNumberImage = new Image(UiAtlases.rankSelectAtlas.findRegion("050"));
                titleImage = new Image(UiAtlases.rankSelectAtlas.findRegion("049-1"));
            } else {
                levelNameImage = new Image(UiAtlases.rankSelectAtlas.findRegion(RankScreen.formatIndex((currentLevel - 1) + 29)));
                levelNumberImage = new Image(UiAtlases.rankSelectAtlas.findRegion(String.valueOf(currentLevel)));
                titleImage = new Image(UiAtlases.rankSelectAtlas.findRegion("049"));
            }
        } else {
            levelNameImage = new Image(UiAtlases.rankSelectAtlas.findRegion(RankScreen.formatIndex((currentLevel - 1) + 29)));
            levelNumberImage = new Image(UiAtlases.rankSelectAtlas.findRegion(String.valueOf(currentLevel)));
            titleImage = new Image(UiAtlases.rankSelectAtlas.findRegion("049"));
        }
        levelNameImage.setPosition(290.0f, 52.0f);
        levelNumberImage.setPosition(287.0f, 100.0f);
        titleImage.setPosition(292.0f, 175.0f);
        panel.addActor(levelNameImage);
        panel.addActor(levelNumberImage);
        panel.addActor(titleImage);
        clip.setWidth(433.0f);
        clip.setHeight(248.0f);
        // Limits drawing to a 433 x 232 window that starts 8 units up from the clip group's
        // bottom. The scaled boss animation is clipped to that area.
        clip.setClip(0.0f, 8.0f, 433.0f, 232.0f);
        clip.addActor(anim);
        panel.addActor(clip);
        // childrenOnly lets taps reach the close and confirm buttons while the panel itself takes
        // no hits.
        panel.setTouchable(Touchable.childrenOnly);
        panel.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.1f), panelAction)));
        // The stars are placed relative to the title image, so this call must follow the title's
        // setPosition.
        addStars(panel, currentLevel - 1, titleImage.getX(), titleImage.getY());
        final Button closeButton = ButtonFactory.createButton(UiAtlases.rankSelectAtlas.findRegion("ui621"));
        closeButton.setPosition(402.0f, 22.0f);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Removes the whole dialog, dim rectangle included. The rankDialog field still
                // points at the removed group until the next showRankDialog.
                rankDialog.remove();
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
                // Tints the button gray while pressed and white again on release. The other
                // buttons on this screen repeat the same pattern.
                closeButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, mouseButton);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                closeButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, mouseButton);
            }
        });
        panel.addActor(closeButton);
        final Button confirmButton = ButtonFactory.createButton(UiAtlases.rankSelectAtlas.findRegion("ui613"));
        confirmButton.setPosition(138.0f, 252.0f);
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.playSound("sure.ogg");
                // Opens the difficulty popup on top. The rank dialog stays in the layer underneath
                // it.
                showPopup();
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
                confirmButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, mouseButton);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                confirmButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, mouseButton);
            }
        });
        panel.addActor(confirmButton);
        rankDialog.addActor(panel);
        LayerManager.addToLayer(Layer.ui, rankDialog);
    }

    /**
     * Rebuilds the top bar with a back button and an upgrade button, replacing any earlier bar.
     */
    private void showTopBar() {
        if (topBar != null) {
            topBar.remove();
        }
        topBar = new Group();
        // The bar starts at y screenOffsetY. The moveBy action added below lowers it by 73 units
        // over 0.9 s.
        topBar.setPosition(0.0f, FlightGame.screenOffsetY);
        Image bg = new Image(UiAtlases.rankAtlas.findRegion("ui90"));
        bg.setPosition(0.0f, 0.0f);
        topBar.addActor(bg);
        final Button backButton = ButtonFactory.createButton(UiAtlases.rankAtlas.findRegion("ui511"));
        backButton.setPosition(6.0f, -5.0f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.playSound("back.ogg");
                // Passes false, so going back uses the tile transition.
                switchScreen(false);
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
                backButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, mouseButton);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                backButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, mouseButton);
            }
        });
        final Button upgradeButton = ButtonFactory.createButton(UiAtlases.rankAtlas.findRegion("ui411"));
        upgradeButton.setPosition(395.0f, -5.0f);
        upgradeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.playSound("button.ogg");
                // Leaves for the upgrade screen with a 0.5 s fade.
                FadeTransition fade = FadeTransition.create(0.5f, 0);
                // These UpgradeScreen2 statics are reset before leaving for the upgrade screen.
                UpgradeScreen2.selectedIndex = 0;
                UpgradeScreen2.returnToResultScreen = false;
                switchTo(FlightGame.createUpgradeScreen(), fade);
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
                upgradeButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, mouseButton);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                upgradeButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, mouseButton);
            }
        });
        topBar.addActor(backButton);
        topBar.addActor(upgradeButton);
        PopupManager.showRichButton(240, 0, topBar);
        topBar.addAction(Actions.moveBy(0.0f, -73.0f, 0.9f));
        LayerManager.addToLayer(Layer.ui, topBar);
    }

    @Override
    public void onShow() {
        Database.preloadBosses();
        UiAtlases.loadRank();
        AssetManager.clear();
        // dispose undoes this by setting the current screen to -1.
        FlightGame.setCurrentScreen(4);
        initLayers();
        buildLevelMap(0, 0);
        PopupManager.showBottomBar();
        PopupManager.showVipPanel();
        showTopBar();
    }

    /**
     * Places three background pieces and then, for each of the 12 entries in buttonPositions, a
     * button, an optional badge, a number image and, for reached levels, stars and a hit area. Y
     * values in the position tables are offsets below screenOffsetY, so the map extends downward
     * from the top.
     */
    void buildLevelMap(int unusedX, int unusedY) {
        Image topImage = new Image(UiAtlases.rankBgAtlas.findRegion("ui0"));
        // Each image is positioned using its unscaled getHeight. setScale(2) then enlarges the
        // drawn image from its bottom-left origin.
        topImage.setPosition(0.0f, FlightGame.screenOffsetY - topImage.getHeight());
        topImage.setScale(2.0f);
        this.backgroundGroup.addActor(topImage);
        Image sideImage = new Image(UiAtlases.rankBgAtlas.findRegion("ui20"));
        sideImage.setPosition(364.0f, (FlightGame.screenOffsetY - 598) - sideImage.getHeight());
        sideImage.setScale(2.0f);
        this.backgroundGroup.addActor(sideImage);
        Image bottomImage = new Image(UiAtlases.rankBgAtlas.findRegion("ui21"));
        bottomImage.setPosition(0.0f, (FlightGame.screenOffsetY - 1092) - bottomImage.getHeight());
        bottomImage.setScale(2.0f);
        this.backgroundGroup.addActor(bottomImage);
        int levelIndex = 0;
        while (levelIndex < buttonPositions.length) {
            Button levelButton;
            Image levelBadge;
            // A level counts as reached when its index is below getStage. With stage 3, indices
            // 0..2 get the "ui32" button moved 5 right and 5 down, and only indices 1 and 2 get a
            // badge. Every other index gets "ui31" plus a badge.
            if (GameState.getStage() > levelIndex) {
                levelButton = ButtonFactory.createButton(UiAtlases.rankAtlas.findRegion("ui32"));
                levelButton.setPosition(buttonPositions[levelIndex][0] + 5, (FlightGame.screenOffsetY + buttonPositions[levelIndex][1]) - levelButton.getHeight() - 5.0f);
                if (levelIndex > 0) {
                    // Badge names pad the index to two digits: index 3 gives "ui603" and index 11
                    // gives "ui611".
                    levelBadge = new Image(UiAtlases.rankAtlas.findRegion("ui6" + (levelIndex >= 10 ? "" : "0") + levelIndex));
                } else {
                    levelBadge = null;
                }
            } else {
                levelButton = ButtonFactory.createButton(UiAtlases.rankAtlas.findRegion("ui31"));
                levelBadge = new Image(UiAtlases.rankAtlas.findRegion("ui7" + (levelIndex >= 10 ? "" : "0") + levelIndex));
                levelButton.setPosition(buttonPositions[levelIndex][0], (FlightGame.screenOffsetY + buttonPositions[levelIndex][1]) - levelButton.getHeight());
            }
            if (levelBadge != null) {
                levelBadge.setPosition(iconPositions[levelIndex][0], (FlightGame.screenOffsetY + iconPositions[levelIndex][1]) - levelBadge.getHeight());
            }
            final int index = levelIndex;
            final Button button = levelButton;
            // With achievement 3 unlocked, every level shows its own number region, with index 0
            // giving "004". Otherwise levels not yet reached all share "003".
            String levelCode = Achievement.getAchievement(3).isUnlocked() ? formatLevelId(levelIndex + 4) :
                    GameState.getStage() > levelIndex ? formatLevelId(levelIndex + 4) : "003";
            Image levelNumber = new Image(UiAtlases.rankAtlas.findRegion(levelCode));
            // Centers the number image over the button, 5 units above the button's top edge.
            levelNumber.setPosition((levelButton.getX() + (levelButton.getWidth() / 2.0f)) - (levelNumber.getWidth() / 2.0f), levelButton.getY() + levelButton.getHeight() + 5.0f);
            if (levelBadge != null) {
                this.stageButtons.addActor(levelBadge);
            }
            this.stageButtons.addActor(levelButton);
            this.stageButtons.addActor(levelNumber);
            // This is the same test as the reached-level branch above, written as getStage >=
            // levelIndex + 1. Only reached levels therefore get stars and a clickable area.
            if (GameState.getStage() >= levelIndex + 1) {
                // The invisible hit area extends past the button by 10 on each side and by 20
                // above and below. It is added last, so it sits above the button, number and stars
                // and receives the taps.
                final Actor hitArea = new Actor();
                hitArea.setPosition(levelButton.getX() - 10.0f, levelButton.getY() - 20.0f);
                hitArea.setWidth(levelButton.getWidth() + 20.0f);
                hitArea.setHeight(levelButton.getHeight() + 40.0f);
                hitArea.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundPlayer.playSound("button.ogg");
                        // The captured index counts from zero, while the stored level counts from
                        // one.
                        currentLevel = index + 1;
                        showRankDialog();
                        super.clicked(event, x, y);
                    }

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
                        button.setColor(Color.GRAY);
                        return super.touchDown(event, x, y, pointer, mouseButton);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                        button.setColor(Color.WHITE);
                        super.touchUp(event, x, y, pointer, mouseButton);
                    }
                });
                for (int star = 0; star < 3; star++) {
                    // A star is filled while the level's star count is above its index, so a star
                    // count of 2 shows two filled stars and one empty one.
                    Image starImage = new Image(UiAtlases.rankAtlas.findRegion(GameState.getBossStars(levelIndex) > star ? "233" : "232"));
                    // Centers the three stars over the number image. The row starts half of three
                    // star widths left of the number's center and steps one star width per star, 5
                    // units above the number.
                    starImage.setPosition(((levelNumber.getX() + (levelNumber.getWidth() / 2.0f)) - ((starImage.getWidth() * 3.0f) / 2.0f)) + (star * starImage.getWidth()), levelNumber.getY() + levelNumber.getHeight() + 5.0f);
                    this.stageButtons.addActor(starImage);
                }
                this.stageButtons.addActor(hitArea);
            }
            levelIndex++;
        }
        // stageButtons and decorGroup scroll inside scrollGroup, while backgroundGroup goes into
        // the layer directly. Because setupScrolling runs between the two layer adds, its touch
        // strip lies between the background and scrollGroup.
        this.scrollGroup.addActor(this.stageButtons);
        this.scrollGroup.addActor(this.decorGroup);
        LayerManager.addToLayer(Layer.ui, this.backgroundGroup);
        setupScrolling();
        LayerManager.addToLayer(Layer.ui, this.scrollGroup);
    }

    /**
     * Draws the rank dialog's star rows. Row r holds starCounts[level][r] stars, spaced 12 apart,
     * with rows 22 apart, starting 38 right and 6 up from (x, y). Level 1 ({2, 3, 2}) draws 7
     * stars. Nothing is drawn only when achievement 3 is unlocked and the level is past the stage.
     */
    void addStars(Group group, int levelIndex, float x, float y) {
        if (!Achievement.getAchievement(3).isUnlocked() || currentLevel <= GameState.getStage()) {
            for (int row = 0; row < this.starCounts[levelIndex].length; row++) {
                for (int col = 0; col < this.starCounts[levelIndex][row]; col++) {
                    Image starImage = new Image(UiAtlases.rankSelectAtlas.findRegion("048"));
                    starImage.setPosition(38.0f + x + (col * 12), 6.0f + y + (row * 22));
                    group.addActor(starImage);
                }
            }
        }
    }

    /**
     * Centers the button at x 240, at y 392, 468 or 564 for difficulty 0, 1 or 2, and wires it to
     * start the boss fight.
     */
    void setupDifficultyButton(final Button button, final int difficulty) {
        button.setPosition(240.0f - (button.getWidth() / 2.0f), difficulty == 0 ? 392 : difficulty == 1 ? 468 : 564);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.playSound("sure.ogg");
                FlightStage.setDifficulty((byte) difficulty);
                FlightStage.setMode((byte) 1);
                // initLayers reads this value back into currentLevel the next time the screen is
                // shown.
                GameState.setBossLevel(currentLevel);
                if (currentLevel > GameState.getStage() && !Achievement.getAchievement(3).isUnlocked()) {
                    Dialogs.showToastShort(StoryText.locked.getText());
                    popupGroup.addAction(Actions.scaleTo(0.0f, 0.0f, 0.3f));
                } else {
                    // If the app value isPushGift equals "y", ignoring case, a gift offer is shown
                    // instead of going straight to LoadingScreen.
                    if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isPushGift"))) {
                        GiftManager.showGift(4, GiftManager.GiftType.BOSS_SEL_GIFT);
                    } else {
                        LoadingScreen.showLoading(0, StageSelectScreen.this);
                    }
                    // super.clicked is called only on the unlocked path.
                    super.clicked(event, x, y);
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
                // Returning true without calling super keeps the touch but leaves the
                // ClickListener unpressed, so clicked never fires for a difficulty above the
                // level's star count unless achievement 3 is unlocked.
                if (difficulty > GameState.getBossStars(currentLevel - 1) && !Achievement.getAchievement(3).isUnlocked()) {
                    Dialogs.showToastShort(StoryText.locked1.getText());
                    return true;
                }
                button.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, mouseButton);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int mouseButton) {
                // For locked cases touchUp returns before the white reset and the super call, so
                // the button keeps whatever tint it had.
                if (currentLevel > GameState.getStage() && !Achievement.getAchievement(3).isUnlocked()) {
                    return;
                }
                if (difficulty > GameState.getBossStars(currentLevel - 1) && !Achievement.getAchievement(3).isUnlocked()) {
                    return;
                }
                button.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                super.touchUp(event, x, y, pointer, mouseButton);
            }
        });
    }

    /**
     * Always leaves for a newly created main menu screen.
     */
    public void switchScreen(boolean instant) {
        // Back (instant false) uses a tile transition; exitScreen passes true and switches with no
        // transition.
        TileTransition tileTransition = !instant ? TileTransition.create(0.3f, 2, 240, Interpolation.circleOut) : null;
        switchTo(FlightGame.createMainMenuScreen(), tileTransition);
    }

    @Override
    public void onHide() {
    }

    /**
     * Replaces each map and popup group with a new empty one, so nothing from an earlier show is
     * reused. This must run before buildLevelMap or showPopup.
     */
    void initLayers() {
        this.placeholderGroup = new Group();
        this.spareGroup = new Group();
        this.topBar = new Group();
        this.popupGroup = new Group();
        this.stageButtons = new Group();
        this.decorGroup = new Group();
        this.scrollGroup = new Group();
        this.backgroundGroup = new Group();
        // The level stored by setupDifficultyButton through GameState.setBossLevel is restored here.
        // pageIndex groups levels by three: levels 1..3 give 0, and levels 10..12 give 3.
        currentLevel = GameState.getBossLevel();
        pageIndex = (currentLevel - 1) / 3;
        // Built once here and reused by every later showPopup, so its listener is registered only
        // once. The listener reads the popupGroup field when clicked, so it shrinks whichever
        // popup is current at that moment.
        this.dimBackground = new ShapeGroup();
        this.dimBackground.setRectangle(true, 0.0f, 0.0f, 480.0f, FlightGame.screenOffsetY);
        this.dimBackground.setColor(0.0f, 0.0f, 0.0f, 0.5f);
        this.dimBackground.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                popupGroup.addAction(Actions.scaleTo(0.0f, 0.0f, 0.3f));
                super.clicked(event, x, y);
            }
        });
    }

    @Override
    public void dispose() {
        LayerManager.clearLayer(Layer.ui);
        Database.unloadBosses();
        FlightGame.setCurrentScreen(-1);
        UiAtlases.unloadRank();
        instance = null;
    }

    /**
     * Rebuilds the difficulty popup and scales it from 0 to 1 over 0.2 s around its center.
     */
    void showPopup() {
        if (this.popupGroup != null) {
            this.popupGroup.remove();
        }
        this.popupGroup = new Group();
        this.popupGroup.setWidth(480.0f);
        this.popupGroup.setHeight(FlightGame.screenOffsetY);
        this.popupGroup.setOrigin(this.popupGroup.getWidth() / 2.0f, this.popupGroup.getHeight() / 2.0f);
        this.popupGroup.setScale(0.0f);
        // Adding dimBackground to the new group detaches it from any earlier popup, because a
        // scene2d actor has only one parent.
        this.popupGroup.addActor(this.dimBackground);
        Image secondLock = new Image(UiAtlases.rankAtlas.findRegion("046"));
        Image thirdLock = new Image(UiAtlases.rankAtlas.findRegion("046"));
        secondLock.setPosition((240.0f - (secondLock.getWidth() / 2.0f)) + 30.0f, 498.0f);
        thirdLock.setPosition((240.0f - (thirdLock.getWidth() / 2.0f)) + 30.0f, 587.0f);
        secondLock.setVisible(false);
        thirdLock.setVisible(false);
        Button firstButton = ButtonFactory.createButton(UiAtlases.rankAtlas.findRegion("043"));
        Button secondButton = ButtonFactory.createButton(UiAtlases.rankAtlas.findRegion("044"));
        Button thirdButton = ButtonFactory.createButton(UiAtlases.rankAtlas.findRegion("045"));
        // A star count of 0 locks both higher difficulties, 1 unlocks the second, and 2 or more
        // unlocks both. Each lock image sits just above the button it covers: 498 over 468, and
        // 587 over 564.
        if (GameState.getBossStars(currentLevel - 1) == 1) {
            secondButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            thirdButton.setColor(Color.DARK_GRAY);
            secondLock.setVisible(false);
            thirdLock.setVisible(true);
        } else if (GameState.getBossStars(currentLevel - 1) >= 2) {
            secondLock.setVisible(false);
            thirdLock.setVisible(false);
            secondButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            thirdButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else {
            secondLock.setVisible(true);
            thirdLock.setVisible(true);
            secondButton.setColor(Color.DARK_GRAY);
            thirdButton.setColor(Color.DARK_GRAY);
        }
        // Each button reads currentLevel's star count when it is touched, not when it is set up
        // here.
        setupDifficultyButton(thirdButton, 2);
        setupDifficultyButton(secondButton, 1);
        setupDifficultyButton(firstButton, 0);
        // The buttons are added third, second, first and then the lock images, so the locks are
        // drawn above the buttons.
        this.popupGroup.addActor(thirdButton);
        this.popupGroup.addActor(secondButton);
        this.popupGroup.addActor(firstButton);
        this.popupGroup.addActor(secondLock);
        this.popupGroup.addActor(thirdLock);
        this.popupGroup.addAction(Actions.scaleTo(1.0f, 1.0f, 0.2f));
        LayerManager.addToLayer(Layer.ui, this.popupGroup);
    }

    /**
     * Passes true, so this exit switches to the main menu with no transition.
     */
    public void exitScreen() {
        switchScreen(true);
    }

    /**
     * Installs one gesture listener on both a fixed touch strip and scrollGroup, so a drag on a
     * level or on empty map space pans the map the same way.
     */
    void setupScrolling() {
        ActorGestureListener listener = new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                // A downward fling (negative velocityY) steps pageIndex back and an upward fling
                // steps it forward, clamped to 0..3.
                if (velocityY < 0.0f) {
                    StageSelectScreen.pageIndex--;
                    if (StageSelectScreen.pageIndex <= 0) {
                        StageSelectScreen.pageIndex = 0;
                    }
                } else {
                    StageSelectScreen.pageIndex++;
                    if (StageSelectScreen.pageIndex >= 4) {
                        StageSelectScreen.pageIndex = 3;
                    }
                }
                super.fling(event, velocityX, velocityY, button);
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                float clampedY = 0.0f;
                float targetY = StageSelectScreen.this.scrollGroup.getY() + deltaY;
                // Clamps the new y to 0..1500 - screenOffsetY. With screenOffsetY at 800, a drag
                // to 900 stops at 700, and any drag below 0 stays at 0.
                if (!(targetY < 0.0f)) {
                    clampedY = targetY > (1500 - FlightGame.screenOffsetY) ? (1500 - FlightGame.screenOffsetY) : targetY;
                }
                StageSelectScreen.this.scrollGroup.setY(clampedY);
                // With a scroll y of 500, the background moves to 300.
                StageSelectScreen.this.backgroundGroup.setY((60.0f * clampedY) / 100.0f);
                super.pan(event, x, y, deltaX, deltaY);
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }
        };
        Actor scrollArea = new Actor();
        // The strip covers x 0..480, starting at y 142, with a height of screenOffsetY - 213.
        scrollArea.setPosition(0.0f, 142.0f);
        scrollArea.setWidth(480.0f);
        scrollArea.setHeight((FlightGame.screenOffsetY - 73) - 140);
        scrollArea.addListener(listener);
        LayerManager.addToLayer(Layer.ui, scrollArea);
        // The same listener instance is added to scrollGroup, so pans that start on the map's own
        // children scroll it as well.
        this.scrollGroup.addListener(listener);
    }
}
