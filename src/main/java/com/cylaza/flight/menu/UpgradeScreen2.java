/*
 * Runs an upgrade screen where the player picks one of six slots, sees that slot's level, stars
 * and stat values, and spends gems to raise its level. onShow calls loadAssets to load atlases and
 * particles and create the groups, draws the background, then buildSlotPanel builds the sliding
 * panel, whose buildSlots adds the slot images and a selection frame. Picking a slot sets the
 * static selectedIndex, and refreshDetail rebuilds the detail group from it through buildStars,
 * updateLevelLabels and updateBuyButtons. purchaseUpgrade and upgrade raise the Upgrade level,
 * animate stars, unlock achievements, redraw the labels and buttons and save. Most shared state is
 * static (selectedIndex, levelStars, slotGroups, selectionFrame, instance), so it outlives a
 * single screen object, and GameState message flags 8, 9, 12 and 13 drive a tutorial path through
 * showHint.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.hud.NumberLabel;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.transition.TileTransition;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.StoryText;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.data.Upgrade;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.myapp.sdkproxy.SdkProxy;

public class UpgradeScreen2 extends BaseScreen {
    /**
     * Static, so the value stays set across separate screen objects; exitScreen reads it to choose
     * the next screen.
     */
    static boolean returnToResultScreen;
    /**
     * Five filled star images, rebuilt by buildStars for the selected slot; entry i is visible
     * when i is below the slot's level, and purchaseUpgrade and upgrade reveal the hidden ones by
     * index.
     */
    static Image[] levelStars = new Image[5];
    private Image levelImage;
    /**
     * Local x,y of each of the six slots inside panelGroup; the same values place selectionFrame,
     * and showHint turns them into screen coordinates by adding the panel's final offset.
     */
    static int[][] slotPositions = {{22, 33}, {97, 33}, {169, 33}, {242, 33}, {314, 33}, {387, 33}};
    /**
     * -1 means no slot is selected; every slot-based lookup in refreshDetail and its helpers
     * assumes a value from 0 to 5.
     */
    public static int selectedIndex = -1;
    Group starGroup;
    /**
     * One group per slot, holding that slot's image; their order in panelGroup decides which one
     * draws above the selection frame.
     */
    static Group[] slotGroups = new Group[6];
    /**
     * Created empty in loadAssets and added to the ui layer by buildSlots.
     */
    static Group baseGroup;
    Group panelGroup;
    Group hintGroup;
    Group rootLayer;
    /**
     * Holds the slot detail view (frames, stars, labels, buy buttons); refreshDetail clears and
     * refills it.
     */
    Group detailGroup;
    /**
     * Holds either the "max" image or the price and two buy buttons; replaced on each
     * updateBuyButtons call.
     */
    private Group buyGroup;
    /**
     * valueLabel and secondLabel are the number labels from the last updateLevelLabels call; that
     * method removes them and sets them to null before building new ones.
     */
    private NumberLabel valueLabel;
    private NumberLabel secondLabel;
    /**
     * Highlight drawn over the selected slot; buildSlots creates a new one on each call.
     */
    static Image selectionFrame;
    Image[] slotImages;
    /**
     * Set by the constructor and cleared by dispose, so it is null when no screen exists; the
     * tutorial click handler calls through it.
     */
    public static UpgradeScreen2 instance;

    /**
     * Achievement slot + 20 needs that slot at level 5 or more, and achievement 26 needs all six slots
     * there: the loop stops at the first lower slot, so only the i == 5 pass can unlock 26.
     */
    static void unlockAchievements(final int slot) {
        // Achievement 19 is unlocked on every call, that is, on every purchase or max upgrade.
        Achievement.unlock(19);
        if (Upgrade.getUpgrade(slot).getLevel() >= 5) {
            Achievement.unlock(slot + 20);
        }
        // Example: with levels {5, 5, 3, 5, 5, 5} the loop breaks at i == 2 and 26 stays locked.
        for (int i = 0; i < 6; ++i) {
            if (Upgrade.getUpgrade(i).getLevel() < 5) {
                break;
            }
            if (i == 5) {
                Achievement.unlock(26);
            }
        }
    }

    /**
     * Full-screen background image at the origin of the ui layer.
     */
    private void addBackground() {
        final Image image = new Image(UiAtlases.publicBgAtlas.findRegion("ui0"));
        image.setPosition(0.0f, 0.0f);
        LayerManager.addToLayer(Layer.ui, image);
    }

    private void buildSlotPanel() {
        // Removing the old panel first keeps a rebuild from leaving a second copy in the layer.
        if (panelGroup != null) {
            panelGroup.remove();
        }
        (panelGroup = new Group()).setPosition(0.0f, FlightGame.screenOffsetY);
        TextureAtlas atlas = UiAtlases.upgradeAtlas;
        TextureRegion region = atlas.findRegion("ui401");
        final Image image = new Image(region);
        image.setPosition(0.0f, 0.0f);
        panelGroup.addActor(image);
        region = atlas.findRegion("ui501");
        final Image titleImage = new Image(region);
        titleImage.setPosition(0.0f, 192.0f);
        panelGroup.addActor(titleImage);
        region = atlas.findRegion("ui511");
        final Button closeButton = ButtonFactory.createButton(region);
        closeButton.setPosition(6f, 187f);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float x, final float y) {
                SoundPlayer.play("button.ogg");
                // false selects the 0.3 s tile transition rather than an instant switch.
                exitScreen(false);
                super.clicked(inputEvent, x, y);
            }

            @Override
            public boolean touchDown(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                closeButton.setColor(Color.GRAY);
                return super.touchDown(inputEvent, x, y, pointer, button);
            }

            @Override
            public void touchUp(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                closeButton.setColor(Color.WHITE);
                super.touchUp(inputEvent, x, y, pointer, button);
            }
        });
        region = atlas.findRegion("ui521");
        final Button startButton = ButtonFactory.createButton(region);
        startButton.setPosition(394.0f, 187f);
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float x, final float y) {
                SoundPlayer.play("button.ogg");
                // Mode 1 loads with type 1; every other mode loads with type 2, passing this
                // screen to the loader.
                if (FlightStage.getMode() == 1) {
                    LoadingScreen.showLoading(1, UpgradeScreen2.this);
                } else {
                    LoadingScreen.showLoading(2, UpgradeScreen2.this);
                }
                super.clicked(inputEvent, x, y);
            }

            @Override
            public boolean touchDown(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                startButton.setColor(Color.GRAY);
                return super.touchDown(inputEvent, x, y, pointer, button);
            }

            @Override
            public void touchUp(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                startButton.setColor(Color.WHITE);
                super.touchUp(inputEvent, x, y, pointer, button);
            }
        });
        panelGroup.addActor(closeButton);
        panelGroup.addActor(startButton);
        // buildSlots fills panelGroup with the slot groups and selection frame, so it runs after
        // the panel images and buttons are added and draws above them.
        buildSlots();
        PopupManager.showRichButton(240, 192, panelGroup);
        panelGroup.addAction(Actions.moveBy(0.0f, -265.0f, 0.9f));
        LayerManager.addToLayer(Layer.ui, panelGroup);
    }

    @Override
    public void onShow() {
        // Screen id 6 marks this screen as current; dispose sets it back to -1.
        FlightGame.setCurrentScreen(6);
        this.loadAssets();
        this.addBackground();
        PopupManager.showBackground();
        PopupManager.showBottomBar();
        this.buildSlotPanel();
        // Tutorial routing: if message 8 is unseen, message 13 being unseen shows the teach13
        // text, otherwise the step 8 hint appears after 0.9 s; once 8 is seen, the detail view for
        // the selected slot is built straight away.
        if (!GameState.isMessageSeen(8)) {
            if (!GameState.isMessageSeen(13)) {
                PopupManager.showMessage(this, 8, StoryText.teach13.getText().split("\n"), hintGroup);
            } else {
                this.showHint(8, 0.9f);
            }
        } else {
            this.refreshDetail();
        }
        // Marking 12 seen once 8 is seen means a later loadAssets preselects slot 0 through either
        // flag.
        if (GameState.isMessageSeen(8)) {
            GameState.setMessageSeen(12, true);
        }
        Dialogs.showBannerTop();
    }

    /**
     * Builds a highlight rectangle for a tutorial step and passes it to PopupManager.showHint; a
     * step other than 8 or 9 leaves the rectangle at zero size at the origin.
     */
    public void showHint(final int step, final float delay) {
        float x = 0.0f;
        float y = 0.0f;
        float width = 0.0f;
        float height = 0.0f;
        if (step == 8) {
            // step 8 points at the second slot
            UpgradeScreen2.selectionFrame.setVisible(true);
            UpgradeScreen2.selectionFrame.setPosition(UpgradeScreen2.slotPositions[1][0], UpgradeScreen2.slotPositions[1][1]);
            x = UpgradeScreen2.slotPositions[1][0];
            // Converts the slot's panel y to screen y: for slot 1 this is screenOffsetY - 265 +
            // 33, because the panel has slid down 265.
            y = FlightGame.screenOffsetY - 265 + UpgradeScreen2.slotPositions[1][1];
            width = UpgradeScreen2.selectionFrame.getWidth();
            height = UpgradeScreen2.selectionFrame.getHeight();
        } else if (step == 9) {
            // Step 9 uses a fixed screen rectangle of 100 by 80 with its corner at 214, 393.
            x = 214.0f;
            y = 393.0f;
            width = 100.0f;
            height = 80.0f;
        }
        PopupManager.showHint(x, y, width, height, delay, new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float touchX, final float touchY) {
                SoundPlayer.play("button.ogg");
                // Step 8's click selects slot 1 and chains straight into step 9 with no delay.
                if (step == 8) {
                    UpgradeScreen2.instance.selectSlot(1);
                    UpgradeScreen2.this.showTutorial(9);
                }
                // Step 9 marks both tutorial messages seen and saves, then buys a level of slot 1
                // through purchaseUpgrade directly, not through the buy button's listener.
                if (step == 9) {
                    GameState.setMessageSeen(8, true);
                    GameState.setMessageSeen(9, true);
                    GiftStorage.save(0, null);
                    UpgradeScreen2.this.purchaseUpgrade(1);
                }
                super.clicked(inputEvent, touchX, touchY);
            }
        });
    }

    /**
     * instant true switches with no transition. instant false uses a 0.3 s tile transition.
     */
    public void exitScreen(final boolean instant) {
        // Stays null when instant, so switchScreen gets no transition.
        TileTransition tileTransition = null;
        if (!instant) {
            tileTransition = TileTransition.create(0.3f, 2, 240, Interpolation.circleOut);
        }
        // returnToResultScreen picks the result screen as the target, otherwise the main menu.
        if (UpgradeScreen2.returnToResultScreen) {
            this.switchScreen(FlightGame.createResultScreen(), tileTransition);
        } else {
            this.switchScreen(FlightGame.createMainMenuScreen(), tileTransition);
        }
    }

    /**
     * Nothing is torn down on hide; layers, atlases and the instance are released in dispose.
     */
    @Override
    public void onHide() {
    }

    /**
     * Shows the stats of the selected slot's next level: one level image plus up to two number
     * labels, which depend on the slot and on whether the next level is odd, even or 6.
     */
    void updateLevelLabels() {
        if (this.levelImage != null) {
            this.levelImage.remove();
            this.levelImage = null;
        }
        if (this.valueLabel != null) {
            this.valueLabel.remove();
            this.valueLabel = null;
        }
        if (this.secondLabel != null) {
            this.secondLabel.remove();
            this.secondLabel = null;
        }
        TextureAtlas atlas = UiAtlases.upgradeAtlas;
        // level is the next level, one above the current one, so a maxed slot at 5 gives 6.
        int level = Upgrade.getUpgrade(UpgradeScreen2.selectedIndex).getLevel() + 1;
        // For slots 1 and 2, odd next levels and 6 use image "25n", even levels 2 and 4 use
        // "25n-2"; for example slot 1 at level 1 gives level 2 and region "252-2".
        if(UpgradeScreen2.selectedIndex == 1 || UpgradeScreen2.selectedIndex == 2) {
            if(level % 2 != 0)
            {
                TextureRegion region = atlas.findRegion("25"+(UpgradeScreen2.selectedIndex+1));
                this.levelImage = new Image(region);
            }
            else if(level == 6)
            {
                TextureRegion region = atlas.findRegion("25"+(UpgradeScreen2.selectedIndex+1));
                this.levelImage = new Image(region);
            }
            else
            {
                TextureRegion region = atlas.findRegion("25"+(UpgradeScreen2.selectedIndex+1) + "-2");
                this.levelImage = new Image(region);
            }
        }else
        {
            TextureRegion region = atlas.findRegion("25"+(UpgradeScreen2.selectedIndex+1));
            this.levelImage = new Image(region);
        }
        // Both offsets are written as a base plus 111 and a base plus 73; the labels below use the
        // same offsets.
        this.levelImage.setPosition(73 + 152, 40 + 111);
        this.detailGroup.addActor(this.levelImage);
        // Slot 0 shows a gem bonus percent, slot 3 a constant 1, and slot 4 and any other index
        // show no number.
        switch (UpgradeScreen2.selectedIndex) {
            default: {
                break;
            }
            case 0: {
                TextureAtlas.AtlasRegion region = atlas.findRegion("14");
                this.valueLabel = new NumberLabel(region, String.valueOf(GameState.calcGemBonus(level)) + "%", "%", -5, 0);
                this.valueLabel.setPosition(73 + 199, 67 + 111);
                this.secondLabel = null;
                break;
            }
            case 1: {
                // Slot 1 shows the wing count in valueLabel on odd levels, the wing count in
                // secondLabel at level 6, and the wing attack bonus percent further right on
                // levels 2 and 4.
                if (level % 2 != 0) {
                    TextureAtlas.AtlasRegion region = atlas.findRegion("14");
                    this.valueLabel = new NumberLabel(region, GameState.calcWingCount(level), "%", -5, 0);
                    this.valueLabel.setPosition(73 + 199, 34 + 111);
                    this.secondLabel = null;
                    break;
                }
                if (level == 6) {
                    TextureAtlas.AtlasRegion region = atlas.findRegion("14");
                    this.secondLabel = new NumberLabel(region, GameState.calcWingCount(level), "%", -5, 0);
                    this.secondLabel.setPosition(73 + 199, 34 + 111);
                    break;
                }
                TextureAtlas.AtlasRegion region = atlas.findRegion("14");
                this.secondLabel = new NumberLabel(region, String.valueOf(GameState.calcWingAttackBonus(level)) + "%", "%", -5, 0);
                this.secondLabel.setPosition(73 + 276, 34 + 111);
                break;
            }
            case 2: {
                // Slot 2 mirrors slot 1: start fire level plus one on odd levels, a fixed 4 at
                // level 6, and the plane attack bonus percent on levels 2 and 4.
                if (level % 2 != 0) {
                    TextureAtlas.AtlasRegion region = atlas.findRegion("14");
                    this.valueLabel = new NumberLabel(region, GameState.calcStartFireLevel(level) + 1, "%", -5, 0);
                    this.valueLabel.setPosition(73 + 332, 34 + 111);
                    this.secondLabel = null;
                    break;
                }
                if (level == 6) {
                    TextureAtlas.AtlasRegion region = atlas.findRegion("14");
                    this.secondLabel = new NumberLabel(region, 4, "%", -5, 0);
                    this.secondLabel.setPosition(73 + 332, 34 + 111);
                    break;
                }
                TextureAtlas.AtlasRegion region = atlas.findRegion("14");
                this.secondLabel = new NumberLabel(region, String.valueOf(GameState.calcPlaneAttackBonus(level)) + "%", "%", -8, 0);
                this.secondLabel.setPosition(73 + 319, 34 + 111);
                break;
            }
            case 3: {
                final TextureAtlas.AtlasRegion region = atlas.findRegion("14");
                this.valueLabel = new NumberLabel(region, 1, "%", -5, 0);
                this.valueLabel.setPosition(73 + 315, 34 + 111);
                this.secondLabel = null;
                break;
            }
            case 4: {
                this.secondLabel = null;
                break;
            }
        }
        // Both labels were reset to null at the top, so only labels built in this call are added.
        if (this.valueLabel != null) {
            this.detailGroup.addActor(this.valueLabel);
        }
        if (this.secondLabel != null) {
            this.detailGroup.addActor(this.secondLabel);
        }
    }

    /**
     * Rebuilds the purchase area of the detail view: a "max" image at level 5 or more, otherwise
     * the price, a buy button and a buy-max button.
     */
    void updateBuyButtons() {
        if (this.buyGroup != null) {
            this.buyGroup.remove();
        }
        this.buyGroup = new Group();
        // Clamping to 4 keeps the getValue index within 0..4 even at level 5. In that case the cost
        // is not shown, because the "max" image replaces the buy buttons.
        final int priceLevel = Math.min(4, Upgrade.getUpgrade(UpgradeScreen2.selectedIndex).getLevel());
        // The cost is captured here, and the buy listener below compares gems against this value;
        // after a purchase updateBuyButtons runs again, so the new listener sees the next level's
        // price.
        final int cost = Upgrade.getUpgrade(UpgradeScreen2.selectedIndex).getValue(priceLevel);
        if (Upgrade.getUpgrade(UpgradeScreen2.selectedIndex).getLevel() >= 5) {
            TextureAtlas atlas = UiAtlases.upgradeAtlas;
            TextureRegion region = atlas.findRegion("max");
            final Image image = new Image(region);
            image.setPosition(194.0f, 236.0f);
            this.buyGroup.addActor(image);
        } else {
            TextureAtlas atlas = UiAtlases.upgradeAtlas;
            TextureAtlas.AtlasRegion region = atlas.findRegion("ui306");
            final Image priceIcon = new Image(region);
            priceIcon.setPosition(220.0f, 230.0f);
            this.buyGroup.addActor(priceIcon);
            region = atlas.findRegion("13");
            // Draws the current level's cost next to the price icon, 5 pixels left of its right
            // edge.
            final NumberLabel numberLabel = new NumberLabel(region, cost, -5, (byte) 0);
            numberLabel.setPosition(220.0f + priceIcon.getWidth() - 5.0f, 235.0f);
            this.buyGroup.addActor(numberLabel);
            region = atlas.findRegion("ui302");
            final Button buyButton = ButtonFactory.createButton(region);
            buyButton.setPosition(216.0f, 289.0f);
            buyButton.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent inputEvent, final float x, final float y) {
                    SoundPlayer.play("shield.ogg");
                    // With too few gems, a gift offer opens and nothing is bought.
                    // super.clicked runs only on the purchase path.
                    if (GameState.getGems() < cost) {
                        // The "isPushGift" app setting decides the offer: "y" in any case shows
                        // gift 5 of type SUPER together with gift 13 of type CRYSTAL, anything
                        // else only gift 13 of type CRYSTAL.
                        if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isPushGift"))) {
                            GiftManager.showGiftEx(5, GiftManager.GiftType.SUPER, 13, GiftManager.GiftType.CRYSTAL);
                        } else {
                            GiftManager.showGift(13, GiftManager.GiftType.CRYSTAL);
                        }
                    } else {
                        // purchaseUpgrade deducts gems, levels up, reveals the next star and
                        // rebuilds this group.
                        UpgradeScreen2.this.purchaseUpgrade(UpgradeScreen2.selectedIndex);
                        // Slot 4 also grants a shield and shows a toast, after the level has been
                        // bought.
                        if (UpgradeScreen2.selectedIndex == 4) {
                            GameState.addShield();
                            Dialogs.showToastShort(StoryText.getShield1.getText());
                        }
                        super.clicked(inputEvent, x, y);
                    }
                }

                @Override
                public boolean touchDown(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                    buyButton.setColor(Color.GRAY);
                    return super.touchDown(inputEvent, x, y, pointer, button);
                }

                @Override
                public void touchUp(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                    buyButton.setColor(Color.WHITE);
                    super.touchUp(inputEvent, x, y, pointer, button);
                }
            });
            this.buyGroup.addActor(buyButton);
            region = atlas.findRegion("ui304");
            final Button buyMaxButton = ButtonFactory.createButton(region);
            buyMaxButton.setPosition(343.0f, 289.0f);
            buyMaxButton.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent inputEvent, final float x, final float y) {
                    SoundPlayer.play("shield.ogg");
                    // Buy-max opens gift 22 of type BUYMAX and does not check the gem count.
                    GiftManager.showGift(22, GiftManager.GiftType.BUYMAX);
                    super.clicked(inputEvent, x, y);
                }

                @Override
                public boolean touchDown(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                    buyMaxButton.setColor(Color.GRAY);
                    return super.touchDown(inputEvent, x, y, pointer, button);
                }

                @Override
                public void touchUp(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                    buyMaxButton.setColor(Color.WHITE);
                    super.touchUp(inputEvent, x, y, pointer, button);
                }
            });
            this.buyGroup.addActor(buyMaxButton);
        }
        this.buyGroup.addAction(Actions.fadeIn(0.3f));
        this.detailGroup.addActor(this.buyGroup);
    }

    /**
     * Releases the ui layer and upgrade atlas and clears the instance; the static selectedIndex
     * keeps its value for the next screen object unless loadAssets overwrites it.
     */
    @Override
    public void dispose() {
        LayerManager.clearLayer(Layer.ui);
        UiAtlases.unloadUpgrade();
        FlightGame.setCurrentScreen(-1);
        UpgradeScreen2.instance = null;
    }

    /**
     * Places the five filled stars at the same spots as the empty star frames from refreshDetail,
     * so each filled star covers its frame.
     */
    void buildStars() {
        this.starGroup = new Group();
        final int level = Upgrade.getUpgrade(UpgradeScreen2.selectedIndex).getLevel();
        for (int i = 0; i < 5; ++i) {
            UpgradeScreen2.levelStars[i] = new Image(UiAtlases.upgradeAtlas.findRegion("23"));
            UpgradeScreen2.levelStars[i].setPosition(50+ i * 24, 73 + 221);
            // Stars at or beyond the current level are hidden: level 3 shows stars 0, 1 and 2 and
            // hides 3 and 4.
            if (i > level - 1) {
                UpgradeScreen2.levelStars[i].setVisible(false);
            }
            this.starGroup.addActor(UpgradeScreen2.levelStars[i]);
        }

        this.detailGroup.addActor(this.starGroup);
    }

    /**
     * This fills the selected slot to level 5 at once, while slot is used only for achievements. It
     * does nothing when no slot is selected or the level is already 5.
     */
    public void upgrade(final int slot) {
        if (UpgradeScreen2.selectedIndex != -1) {
            Upgrade upgrade = Upgrade.getUpgrade(UpgradeScreen2.selectedIndex);
            final int level = upgrade.getLevel();
            if (level < 5) {
                // Stars are staggered 0.5 s apart; from level 2, stars 2, 3 and 4 start after 0.5,
                // 1.0 and 1.5 s, then each spawns its particle, waits 0.3 s and becomes visible.
                for (int i = level; i < 5; ++i) {
                    UpgradeScreen2.levelStars[i].addAction(Actions.sequence(new Action[]{Actions.delay((i - level + 1) * 0.5f), this.createStarAnimation(i), Actions.delay(0.3f), Actions.visible(true)}));
                }
                // The level is set to max before the labels and buttons are rebuilt, so they show
                // the maxed state and the "max" image.
                upgrade.setMaxLevel();
                unlockAchievements(slot);
                this.updateLevelLabels();
                this.updateBuyButtons();
                GiftStorage.save(0, null);
            }
        }
    }

    /**
     * Returns an action that spawns the "upgrade2" particle in starGroup at the centre of the
     * given star, found from its position plus half its width and height.
     */
    Action createStarAnimation(int starIndex) {
        return CallbackAction.of(new CallbackAction.Callback() {
            @Override
            public boolean invoke(final float delta, final Actor actor) {
                BattleScene.spawnParticle("upgrade2", UpgradeScreen2.this.starGroup, (UpgradeScreen2.levelStars[starIndex].getX() + UpgradeScreen2.levelStars[starIndex].getWidth() / 2.0f), (UpgradeScreen2.levelStars[starIndex].getY() + UpgradeScreen2.levelStars[starIndex].getHeight() / 2.0f), false);
                return true;
            }
        });
    }

    /**
     * Creates the selection frame and the six slot groups in panelGroup, named "51" to "56" in the
     * atlas, and adds the selected slot's group last so it draws above the frame.
     */
    void buildSlots() {
        TextureAtlas atlas = UiAtlases.upgradeAtlas;
        TextureRegion region = atlas.findRegion("57");
        UpgradeScreen2.selectionFrame = new Image(region);
        for (int i = 0; i < UpgradeScreen2.slotPositions.length; ++i) {
            final float x = UpgradeScreen2.slotPositions[i][0];
            final float y = UpgradeScreen2.slotPositions[i][1];
            UpgradeScreen2.slotGroups[i] = new Group();
            final String name = "5" + (i + 1);
            region = atlas.findRegion(name);
            this.slotImages[i] = new Image(region);
            // Centre origins on the image and group make any scaling happen around their middle.
            this.slotImages[i].setOrigin(this.slotImages[i].getWidth() / 2.0f, this.slotImages[i].getHeight() / 2.0f);
            this.slotImages[i].setPosition(0.0f, 0.0f);
            slotGroups[i].setPosition(x, y);
            slotGroups[i].setWidth(76.0f);
            slotGroups[i].setHeight(106.0f);
            slotGroups[i].setOrigin(slotGroups[i].getWidth() / 2, slotGroups[i].getHeight() / 2);
            final int slot = i;
            // Selection happens on touchDown, so a slot is chosen as soon as it is pressed,
            // without waiting for release.
            this.slotImages[i].addListener(new ClickListener() {
                @Override
                public boolean touchDown(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                    SoundPlayer.play("button.ogg");
                    // Pressing the slot that is already selected returns true and does no refresh.
                    if (UpgradeScreen2.selectedIndex != slot) {
                        // With no slot selected, slot 0 stands in as the previous selection so
                        // that swapActor gets a real group.
                        if (UpgradeScreen2.selectedIndex == -1) {
                            UpgradeScreen2.selectedIndex = 0;
                        }
                        UpgradeScreen2.selectionFrame.setVisible(true);
                        UpgradeScreen2.selectionFrame.setPosition(UpgradeScreen2.slotPositions[slot][0], UpgradeScreen2.slotPositions[slot][1]);
                        // Swapping the old and new selected groups puts the new one where the old
                        // one sat in draw order, after the frame, so it draws on top.
                        UpgradeScreen2.this.panelGroup.swapActor(UpgradeScreen2.slotGroups[UpgradeScreen2.selectedIndex], UpgradeScreen2.slotGroups[slot]);
                        UpgradeScreen2.selectedIndex = slot;
                        UpgradeScreen2.slotGroups[slot].setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        UpgradeScreen2.this.refreshDetail();
                        return super.touchDown(inputEvent, x, y, pointer, button);
                    }
                    return true;
                }

                @Override
                public void touchUp(final InputEvent inputEvent, final float x, final float y, final int pointer, final int button) {
                    super.touchUp(inputEvent, x, y, pointer, button);
                }
            });
            UpgradeScreen2.slotGroups[i].addActor(this.slotImages[i]);
            // Non-selected slots are added before the frame; the selected one is added after it,
            // below.
            if (i != UpgradeScreen2.selectedIndex) {
                this.panelGroup.addActor(UpgradeScreen2.slotGroups[i]);
            }
        }
        if (UpgradeScreen2.selectedIndex != -1) {
            UpgradeScreen2.selectionFrame.setPosition(UpgradeScreen2.slotPositions[UpgradeScreen2.selectedIndex][0], UpgradeScreen2.slotPositions[UpgradeScreen2.selectedIndex][1]);
            // The frame starts at 0.8 scale and grows to 1.0 over 0.2 s with swingOut.
            UpgradeScreen2.selectionFrame.setScale(0.8f);
            UpgradeScreen2.selectionFrame.addAction(Actions.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.swingOut));
        } else {
            UpgradeScreen2.selectionFrame.setVisible(false);
        }
        this.panelGroup.addActor(UpgradeScreen2.selectionFrame);
        if (UpgradeScreen2.selectedIndex != -1) {
            this.panelGroup.addActor(UpgradeScreen2.slotGroups[UpgradeScreen2.selectedIndex]);
        }
        // baseGroup is added to the ui layer on every buildSlots call.
        LayerManager.addToLayer(Layer.ui, UpgradeScreen2.baseGroup);
    }

    /**
     * Clears the detail view and, if a slot is selected, rebuilds it and scales it in from zero.
     */
    void refreshDetail() {
        if (this.detailGroup != null) {
            this.detailGroup.clear();
        }
        // With no slot selected the detail view stays empty, and buildStars, updateLevelLabels and
        // updateBuyButtons are not called.
        if (UpgradeScreen2.selectedIndex == -1) {
            return;
        }
        this.detailGroup.setPosition(0 ,  128.0f);
        // The scale origin is x 240 and half of screenOffsetY - 265 - 124, the height between the
        // top image and the bottom image placed 69 below it, so the view grows from its middle.
        this.detailGroup.setOrigin(240.0f, (FlightGame.screenOffsetY - 265 - 124) / 2);
        this.detailGroup.setScale(0.0f);
        TextureAtlas atlas = UiAtlases.upgradeAtlas;
        final Image image = new Image(atlas.findRegion("2u"));
        image.setPosition(0.0f, 0.0f);
        this.detailGroup.addActor(image);
        final Image image2 = new Image(atlas.findRegion("2d"));
        image2.setPosition(0.0f, FlightGame.screenOffsetY - 265 - 124 - 69);
        this.detailGroup.addActor(image2);
        // Slot-specific regions follow "24n" and "21n", with n from 1 to 6 for the selected index.
        TextureRegion region = atlas.findRegion("24" + (UpgradeScreen2.selectedIndex + 1));
        final Image image3 = new Image(region);
        // Centres the image on a 480-wide screen: 480>>1 is 240, minus half the image width.
        image3.setPosition( (480>>1) - (image3.getWidth() / 2.0f), 48.0f);
        this.detailGroup.addActor(image3);
        region = atlas.findRegion("21");
        final Image image4 = new Image(region);
        image4.setPosition(21.0f, 123.0f);
        this.detailGroup.addActor(image4);
        region = atlas.findRegion("21" + (UpgradeScreen2.selectedIndex + 1));
        final Image image5 = new Image(region);
        image5.setPosition(61.0f, 168.0f);
        this.detailGroup.addActor(image5);
        BattleScene.spawnParticle("upgrade1", this.detailGroup, 113.0f, 85 + 137, true);
        // Five empty star frames, 24 pixels apart; buildStars adds the filled stars over them.
        for (int j = 0; j < 5; ++j) {
            region = atlas.findRegion("231");
            final Image starFrame = new Image(region);
            starFrame.setPosition(50 + j * 24, 73 + 221);
            this.detailGroup.addActor(starFrame);
        }

        // Stars, labels and buy buttons are all added to detailGroup after it is cleared, so they
        // are rebuilt for the current selection.
        this.buildStars();
        this.updateLevelLabels();
        this.updateBuyButtons();
        // Scales from the zero set above to full size in 0.3 s with swingOut.
        this.detailGroup.addAction(Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.swingOut));
        LayerManager.addToLayer(Layer.ui, this.detailGroup);
    }

    /**
     * Buys one level of the given slot if it is below 5; the star and the cost both use the
     * current level, read before levelUp.
     */
    void purchaseUpgrade(final int slot) {
        Achievement.unlock(19);
        Upgrade upgrade = Upgrade.getUpgrade(slot);
        int level = upgrade.getLevel();
        if (level < 5) {
            // levelStars holds the stars built for selectedIndex, so slot must be the selected one.
            // The tutorial selects slot 1 before it buys slot 1. Star "level" is the first hidden
            // one and becomes visible after its particle and a 0.3 s pause.
            UpgradeScreen2.levelStars[level].addAction(Actions.sequence(Actions.delay(0.1f), this.createStarAnimation(level), Actions.delay(0.3f), Actions.visible(true)));
            // The price of level L is getValue(L), read before levelUp: at level 2 it charges
            // getValue(2), then the slot becomes level 3.
            GameState.subtractGems(upgrade.getValue(upgrade.getLevel()));
            // Gems are deducted before the counters refresh, so the displayed total matches the
            // new balance.
            PopupManager.refreshCounters();
            upgrade.levelUp();
            unlockAchievements(slot);
            this.updateLevelLabels();
            this.updateBuyButtons();
            GiftStorage.save(0, null);
        }
    }

    /**
     * Loads the upgrade atlas, registers the two particle effects used by refreshDetail and
     * createStarAnimation, and creates fresh groups; it must run before any build method.
     */
    void loadAssets() {
        UiAtlases.loadUpgrade();
        BattleScene.registerParticle("upgrade1", "p/upgrade1.p", "p/upgrade1.pack");
        BattleScene.registerParticle("upgrade2", "p/upgrade2.p", "p/upgrade2.pack");
        this.rootLayer = new Group();
        this.panelGroup = new Group();
        UpgradeScreen2.baseGroup = new Group();
        this.detailGroup = new Group();
        // If neither message has been seen, selectedIndex keeps whatever static value it already
        // has, which may be -1.
        if (GameState.isMessageSeen(12) || GameState.isMessageSeen(8)) {
            UpgradeScreen2.selectedIndex = 0;
        }
    }

    /**
     * Shows a tutorial hint with no delay; the step 8 click uses it to chain to step 9.
     */
    public void showTutorial(final int step) {
        this.showHint(step, 0.0f);
    }

    /**
     * Leaves the screen without a transition.
     */
    public void close() {
        this.exitScreen(true);
    }

    /**
     * Selects a slot from code; unlike the touch listener in buildSlots, it does not reorder the
     * slot groups in panelGroup.
     */
    public void selectSlot(final int slot) {
        SoundPlayer.play("button.ogg");
        if (UpgradeScreen2.selectedIndex != slot) {
            UpgradeScreen2.selectedIndex = slot;
        }
        UpgradeScreen2.selectionFrame.setVisible(true);
        UpgradeScreen2.selectionFrame.setPosition(UpgradeScreen2.slotPositions[slot][0], UpgradeScreen2.slotPositions[slot][1]);
        this.refreshDetail();
    }

    /**
     * Registers this object as the static instance and allocates the six-entry slotImages array
     * that buildSlots fills.
     */
    public UpgradeScreen2() {
        this.valueLabel = null;
        this.secondLabel = null;
        this.slotImages = new Image[6];
        UpgradeScreen2.instance = this;
    }
}
