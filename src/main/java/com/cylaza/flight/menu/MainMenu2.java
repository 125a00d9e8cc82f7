/*
 * Runs the main menu screen, where the player browses four planes, sees a live preview of the
 * chosen one, and starts a normal or boss run. onEnter builds the screen in a fixed order: the
 * button panel first, because the plane button and plane image are added into it, then the title,
 * the plane banner and the arrow effects. The static selectedIndex is the plane the user picked,
 * and shownIndex is the plane whose preview is on screen. A swipe or tap changes selectedIndex and
 * rebuilds the banner; after a 0.3 s delay the scene callback copies selectedIndex into
 * shownIndex. While the two indexes differ, the idle preview animation in updateAnimation does not
 * advance.
 */
package com.cylaza.flight.menu;

import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.exchange.ExchangeCallback;
import com.cylaza.exchange.ExchangeCodeDialog;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.MainActivity;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.StoryText;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.hud.ShapeGroup;
import com.cylaza.flight.hud.effect.OverlayPanel;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.ClipGroup;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.PausableGroup;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.transition.FadeTransition;
import com.myapp.sdkproxy.SdkProxy;

import org.json.JSONObject;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class MainMenu2 extends BaseScreen {

    /**
     * Set by the constructor and cleared in dispose, so it is null whenever no menu screen is
     * alive.
     */
    public static MainMenu2 instance;

    /**
     * Index 0 to 3 of the plane the user picked. It is loaded from the saved slot in initMenuState
     * and written back in applySelection.
     */
    public static int selectedIndex;
    /**
     * Index of the plane whose preview scene is built, or -1 right after entry. The -1 makes the
     * first showPlaneBanner rebuild the plane button and image.
     */
    public static int shownIndex;
    public static boolean[] planeUnlocked = new boolean[]{false, true, true, true};
    /**
     * Filled once when the class loads, from the StoryText entries as they are at that moment.
     */
    static String[] rankNames = new String[]{StoryText.rank1.getText(), StoryText.rank2.getText(), StoryText.rank6.getText(), StoryText.rank10.getText()};
    public static boolean introStoryPending = true;
    public static long startTime = 0;
    public static boolean autoPlay = true;

    Group popupGroup;

    PausableGroup buttonGroup;
    /**
     * Seconds gathered toward the next 0.8 s preview tick in updateAnimation. applySelection and
     * each tick set it back to 0.
     */
    float idleTime;
    private Button planeButton;
    private Image planeImage;
    private Button exchangeButton;
    private Group titleGroup;
    private Group bannerGroup;
    private Actor swipeArea;
    private ClipGroup sceneGroup;

    /**
     * True from the start of showPlaneBanner until showScene ends, about 0.3 s later. While it is
     * set, touchUp on the swipe area ignores gestures, so one banner switch cannot start on top of
     * another.
     */
    private boolean switching = false;

    int teachCode = 22;

    public MainMenu2() {
        instance = this;
    }

    @Override
    public void onEnter() {
        // The screen id and stage mode are set before anything is built, so code that reads them
        // during the build sees the menu values.
        FlightGame.setCurrentScreen(1);
        FlightStage.setMode((byte) 0);
        initMenuState();

        PopupManager.showBackground();
        PopupManager.showBottomBar();
        PopupManager.showVipPanel();

        // Must run before showPlaneBanner, because buildPlaneButton and buildPlaneImage add their
        // actors to buttonGroup and fail if it is null.
        buildMenuButtons();
        buildTitle();
        showPlaneBanner();
        buildArrows();

        Dialogs.initBanner();

        // A user who has already signed in today gets the teaching hints and the VIP gift. Anyone
        // else gets the gift panel through an action on buttonGroup.
        if (PopupManager.signedToday) {
            showTeachHints();
            PopupManager.pushVipGift();
        } else {
            buttonGroup.addAction(CallbackAction.of(new CallbackAction.Callback() {
                float elapsed = 0f;

                @Override
                public boolean invoke(float delta, Actor target) {
                    // elapsed starts at 0, so the first call already passes this test. It shows
                    // the gift panel on the group's first act and then returns true, which ends
                    // the action.
                    if (elapsed >= 0) {
                        PopupManager.showGiftPanel();
                        return true;
                    } else {
                        elapsed += delta;
                    }
                    return false;
                }
            }));
        }
    }

    private void initMenuState() {
        UiAtlases.loadMenu();
        BattleScene.registerParticle("leftarrow",
                "p/leftarrow.p", "p/arrow.pack");
        BattleScene.registerParticle("rightarrow",
                "p/rightarrow.p", "p/arrow.pack");

        // shownIndex is set to -1 here so that it can never match selectedIndex. The first banner
        // build then always creates the plane button and image for the saved slot.
        selectedIndex = GameState.getSlot();
        shownIndex = -1;
        SoundPlayer.playMusic("bgm_menu.ogg");
        SoundPlayer.resumeMusic();
    }

    private void showPlaneBanner() {
        switching = true;
        // On a switch, removing the old banner also removes the old sceneGroup, which showScene
        // added inside it.
        if (bannerGroup != null)
            bannerGroup.remove();

        bannerGroup = new Group();

        // The two banner images are picked by selectedIndex: index i uses regions "ui30" + (2i+1)
        // and "ui30" + (2i+2). For example, index 2 gives "ui305" and "ui306".
        Image left = new Image(UiAtlases.menuAtlas.findRegion("ui30" + (selectedIndex * 2 + 1)));
        left.setPosition(0, 156);
        Image right = new Image(UiAtlases.menuAtlas.findRegion("ui30" + (selectedIndex * 2 + 2)));
        right.setPosition(304, 199);

        bannerGroup.addActor(left);
        bannerGroup.addActor(right);

        // The plane button and image are rebuilt only when the plane actually changed. At first
        // entry shownIndex is -1, so they are always rebuilt then.
        if (shownIndex != selectedIndex) {
            buildPlaneButton();
            buildPlaneImage();
        }
        // After a 0.3 s pause the enter action builds the preview scene. Until then switching
        // stays true and swipes are ignored.
        bannerGroup.addAction(sequence(delay(0.3f), buildEnterAction(0)));
        LayerManager.addToLayer(Layer.ui, bannerGroup);

        // The swipe area and exchange button are rebuilt on each switch. Each builder first
        // removes its previous actor, so they do not stack up.
        buildSwipeArea();
        buildExchangeButton();
    }

    /**
     * The delay argument becomes the fade-in delay of the scene. The banner passes 0, so the fade
     * starts as soon as the 0.3 s wait ends.
     */
    private Action buildEnterAction(float delay) {
        return CallbackAction.of(new CallbackAction.Callback() {
            @Override
            public boolean invoke(float delta, Actor target) {
                // shownIndex is set before the scene is built. updateAnimation starts counting
                // from the frame after the switch completes.
                shownIndex = selectedIndex;
                showScene(delay);
                return true;
            }
        });
    }

    /**
     * Builds a clipped view over the shared battle layers. It spans from y=124 up to
     * screenOffsetY-285, which is the resting bottom edge of the button panel. For example, if
     * screenOffsetY were 800, the view would be 391 high.
     */
    void showScene(float delay) {
        if (sceneGroup != null)
            sceneGroup.remove();

        sceneGroup = new ClipGroup();
        // Starts fully transparent. The fade-in added below brings it up to full opacity over 0.5
        // s.
        sceneGroup.setColor(1, 1, 1, 0);
        sceneGroup.setPosition(0, 124);
        sceneGroup.setWidth(480);
        sceneGroup.setHeight(FlightGame.screenOffsetY - 285 - 124);
        sceneGroup.setClip(0, 0, 480, FlightGame.screenOffsetY - 285 - 124);
        // Children draw in the order they are added, so player bullets are drawn under the
        // background, foreground and unit layers.
        sceneGroup.addActor(BattleScene.getPlayerBulletGroup());
        sceneGroup.addActor(BattleScene.getBackgroundGroup());
        sceneGroup.addActor(BattleScene.getForegroundLayer());
        sceneGroup.addActor(BattleScene.getUnitLayer());

        // The player is centred horizontally at x=240 and placed 240 below the top of the scene's
        // coordinate range. With screenOffsetY 800, that is y=275.
        BattleScene.getPlayer().setPosition(240, FlightGame.screenOffsetY - 285 - 240);
        sceneGroup.addAction(sequence(delay(delay), fadeIn(0.5f)));
        // Resets the plane for selectedIndex before the scene is attached, so the first frame
        // shows the new plane.
        applySelection();
        bannerGroup.addActor(sceneGroup);
        // Clearing the flag here reopens the swipe area for the next gesture.
        switching = false;
    }


    private void showToast(final String msg) {
        // An Android Toast has to be created on the UI thread, so the message is posted to the
        // activity instead of being shown from the game thread.
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.instance, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Covers the same rectangle as the preview scene, so gestures over the preview choose the
     * plane.
     */
    private void buildSwipeArea() {
        if (swipeArea != null) {
            swipeArea.remove();
        }
        swipeArea = new Actor();
        swipeArea.setPosition(0, 124);
        swipeArea.setWidth(480);
        swipeArea.setHeight(FlightGame.screenOffsetY - 285 - 124);

        swipeArea.addListener(new ActorGestureListener() {
            float velocityX, velocityY;

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                // fling only records the velocity; touchUp acts on it. A slow drag leaves non-zero
                // velocities only if fling fired, and touchDown resets them.
                this.velocityX = velocityX;
                this.velocityY = velocityY;
                super.fling(event, velocityX, velocityY, button);
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A new touch starts with no fling; fling sets the velocity before touchUp.
                velocityX = velocityY = 0;
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // switch plane
                if (!switching) {
                    // A fling faster than 100 px/s picks a plane. A positive velocity goes to the
                    // previous plane and a negative one to the next, wrapping around in the range
                    // 0 to 3. For example, index 0 with velocityX 300 becomes -1 and wraps to 3.
                    if (Math.abs(velocityX) > 100) {
                        if (velocityX >= 0) {
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = 3;
                            }
                        } else {
                            selectedIndex++;
                            if (selectedIndex > 3) {
                                selectedIndex = 0;
                            }
                        }
                    } else if (velocityX == 0 && velocityY == 0) {
                        // tap on the right half selects the next plane
                        if (x > 240) {
                            selectedIndex++;
                            if (selectedIndex > 3) {
                                selectedIndex = 0;
                            }
                        } else {
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = 3;
                            }
                        }
                    }

                    // If the index came back to the shown plane, or nothing changed, the banner is
                    // left as it is.
                    if (shownIndex != selectedIndex) {
                        showPlaneBanner();
                    }
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });

        LayerManager.addToLayer(Layer.ui, swipeArea);
    }

    private void buildArrows() {
        // Both templates must have been registered by initMenuState beforehand. The arrows are
        // spawned at x=70 and x=410, at the same height, and loop continuously.
        OverlayPanel leftPanel = BattleScene.findParticleTemplate("leftarrow");
        OverlayPanel rightPanel = BattleScene.findParticleTemplate("rightarrow");
        PooledEffect leftEffect = leftPanel.spawnAt(70, FlightGame.screenOffsetY - 416);
        leftEffect.setContinuous(true);

        PooledEffect rightEffect = rightPanel.spawnAt(410, FlightGame.screenOffsetY - 416);
        rightEffect.setContinuous(true);

        LayerManager.addToLayer(Layer.ui, leftEffect);
        LayerManager.addToLayer(Layer.ui, rightEffect);
    }

    @Override
    public void update() {
        // Keeps the preview's bullets moving and pins the player's effect layer to the plane each
        // frame before the idle animation advances.
        BattleScene.updateBullets();

        UserPlane player = BattleScene.getPlayer();
        player.getEffectLayer().setPosition(player.getX(), player.getY());

        updateAnimation();
    }

    private void buildMenuButtons() {
        if (buttonGroup != null) {
            buttonGroup.remove();
        }
        buttonGroup = new PausableGroup();
        // The panel starts with its bottom at screenOffsetY and slides down 285 over 0.9 s. It
        // comes to rest at screenOffsetY-285, the line the title, scene and exchange button are
        // laid out against.
        buttonGroup.setPosition(0, FlightGame.screenOffsetY);
        Image bgNode = new Image(UiAtlases.menuAtlas.findRegion("ui600"));
        bgNode.setPosition(0, 0);
        buttonGroup.addActor(bgNode);

        buildPlaneImage();

        buildPlaneButton();

        Button soundButton;
        // The two region pairs are passed in swapped order depending on whether sound is on when
        // the panel is built.
        if (GameState.isSoundEnabled()) {
            soundButton = ButtonFactory.createButton(
                    UiAtlases.menuAtlas.findRegion("ui602"),
                    UiAtlases.menuAtlas.findRegion("ui602"),
                    UiAtlases.menuAtlas.findRegion("ui601"),
                    UiAtlases.menuAtlas.findRegion("ui601"));
        } else {
            soundButton = ButtonFactory.createButton(
                    UiAtlases.menuAtlas.findRegion("ui601"),
                    UiAtlases.menuAtlas.findRegion("ui601"),
                    UiAtlases.menuAtlas.findRegion("ui602"),
                    UiAtlases.menuAtlas.findRegion("ui602"));
        }
        soundButton.setPosition(6, 121);
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.play("button.ogg");
                // Toggles the saved flag, then applies the same value to both effects and music,
                // and saves.
                if (GameState.isSoundEnabled()) {
                    GameState.setSoundEnabled(false);
                } else {
                    GameState.setSoundEnabled(true);
                }

                SoundPlayer.setEnabled(GameState.isSoundEnabled());
                SoundPlayer.setMusicEnabled(GameState.isSoundEnabled());
                GiftStorage.save(0, null);
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each button here tints itself gray while pressed and back to white on release.
                soundButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                soundButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        final Button aboutButton = ButtonFactory.createButton(
                UiAtlases.menuAtlas.findRegion("ui603"));
        aboutButton.setPosition(409, 121);
        aboutButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.play("button.ogg");
                showAboutPopup();
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                aboutButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                aboutButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        final Button bossButton = ButtonFactory.createButton(
                UiAtlases.menuAtlas.findRegion("ui607"));
        bossButton.setPosition(12, 200);
        bossButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.play("button.ogg");
                // Mode 1 is set before the checks, so it stays set even when the click ends at a
                // gift prompt.
                FlightStage.setMode((byte) 1);
                // Boss mode needs the OPENRANK gift. Without it, the OPENRANK offer is shown. With
                // it, a locked plane (index 1 to 3) shows that plane's gift instead of loading.
                if (GiftManager.claimed[GiftManager.GiftType.OPENRANK.getTypeId()]) {
                    if ((selectedIndex == 3 || selectedIndex == 2 || selectedIndex == 1) && !isPlaneUnlocked(selectedIndex)) {
                        switch (selectedIndex) {
                            case 1:
                                GiftManager.showGift(19, GiftManager.GiftType.PLANE_2);
                                break;
                            case 2:
                                GiftManager.showGift(20, GiftManager.GiftType.PLANE_3);
                                break;
                            case 3:
                                GiftManager.showGift(21, GiftManager.GiftType.PLANE_4);
                                break;
                        }
                        // Returning here skips super.clicked as well as the load.
                        return;
                    }
                    // Boss runs load with code 1, next to this screen.
                    LoadingScreen.showLoading(1, MainMenu2.this);
                } else {
                    GiftManager.showGift(11, GiftManager.GiftType.OPENRANK);
                }
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                bossButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                bossButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        final Button playButton = ButtonFactory.createButton(
                UiAtlases.menuAtlas.findRegion("ui609"));
        playButton.setPosition(270, 200);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.play("button.ogg");

                FlightStage.setMode((byte) 0);
                // Index 0 is always unlocked, so only planes 1 to 3 can stop here with their gift
                // offer.
                if ((selectedIndex == 3 || selectedIndex == 2 || selectedIndex == 1) && !isPlaneUnlocked(selectedIndex)) {
                    switch (selectedIndex) {
                        case 1:
                            GiftManager.showGift(19, GiftManager.GiftType.PLANE_2);
                            break;
                        case 2:
                            GiftManager.showGift(20, GiftManager.GiftType.PLANE_3);
                            break;
                        case 3:
                            GiftManager.showGift(21, GiftManager.GiftType.PLANE_4);
                            break;
                    }
                    return;
                }

                // Mode 0 loads with code 2 and any other mode loads with code 0.
                if (FlightStage.getMode() == 0) {
                    LoadingScreen.showLoading(2, MainMenu2.this);
                } else {
                    LoadingScreen.showLoading(0, MainMenu2.this);
                }

                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                playButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        buttonGroup.addActor(soundButton);
        buttonGroup.addActor(aboutButton);
        buttonGroup.addActor(bossButton);
        buttonGroup.addActor(playButton);
        buttonGroup.addAction(moveBy(0, -285, 0.9f));
        LayerManager.addToLayer(Layer.ui, buttonGroup);
    }

    private void showAboutPopup() {
        // Opening the popup again replaces any popup already shown instead of stacking a second
        // one.
        if (popupGroup != null) {
            popupGroup.remove();
        }
        popupGroup = new Group();

        ShapeGroup background = new ShapeGroup();
        background.setColor(0, 0, 0, 0.7f);
        background.setPosition(0, 0);
        // The dim rectangle reaches well past the 480-wide layout on every side, so it covers the
        // whole screen behind the popup.
        background.setRectangle(true, -300, -200, 1000, 1100);
        popupGroup.addActor(background);
        popupGroup.setPosition(0, 0);
        // The origin is the centre of the layout, so any scaling of the popup happens around the
        // middle of the screen.
        popupGroup.setOrigin(240, (FlightGame.screenOffsetY / 2));
        {
            final Image bg = new Image(UiAtlases.aboutAtlas.findRegion("001"));
            bg.setPosition(61, 149);
            popupGroup.addActor(bg);
        }
        // The two pages share one position. Exactly one is visible at a time, the dev page first,
        // and the tabs below swap between them.
        final Image devPage = new Image(UiAtlases.aboutAtlas.findRegion("002"));
        devPage.setPosition(94, 178);
        devPage.setVisible(true);
        popupGroup.addActor(devPage);
        final Image musicPage = new Image(UiAtlases.aboutAtlas.findRegion("003"));
        musicPage.setPosition(94, 178);
        musicPage.setVisible(false);
        popupGroup.addActor(musicPage);

        final Button devTab = ButtonFactory.createButton(UiAtlases.aboutAtlas.findRegion("004"));
        devTab.setPosition(87, 560);
        devTab.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                devPage.setVisible(true);
                musicPage.setVisible(false);
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                devTab.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                devTab.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        popupGroup.addActor(devTab);

        final Button musicTab = ButtonFactory.createButton(UiAtlases.aboutAtlas.findRegion("005"));
        musicTab.setPosition(200, 560);
        musicTab.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                devPage.setVisible(false);
                musicPage.setVisible(true);
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                musicTab.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                musicTab.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        popupGroup.addActor(musicTab);

        final Button closeButton = ButtonFactory.createButton(UiAtlases.aboutAtlas.findRegion("006"));
        closeButton.setPosition(313, 560);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The field is nulled as well, so the next showAboutPopup has no old group to
                // remove.
                popupGroup.remove();
                popupGroup = null;
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                closeButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        popupGroup.addActor(closeButton);

        popupGroup.addAction(scaleTo(1.f, 1.f, 0.5f));
        LayerManager.addToLayer(Layer.ui, popupGroup);
    }

    private void buildExchangeButton() {
        if (exchangeButton != null)
            exchangeButton.remove();
        // The exchange button exists only when the app info key "exchange" reads "y", ignoring
        // case. Otherwise any old button is just removed.
        if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "exchange"))) {
            exchangeButton = ButtonFactory.createButton(UiAtlases.menuAtlas.findRegion("391"));
            // Starts at x=480, just off the right edge. The moveBy below slides it left by its own
            // width over 0.9 s, so it ends flush with the right edge, 5 below the panel line.
            exchangeButton.setPosition(480, (FlightGame.screenOffsetY - 285) - (exchangeButton.getHeight() + 5));
            exchangeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundPlayer.play("button.ogg");

                    ExchangeCodeDialog.showExchangeDialog(MainActivity.instance, new ExchangeCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            String name = "", desc = "";
                            int diamond = 0, bomb = 0, shield = 0;
                            // Fields are read in order, so a missing key stops the reads there.
                            // Every value read before it is kept, and the rest stay "" or 0. For
                            // example, a reply with no "bomb" still grants its diamonds.
                            try {
                                name = json.getString("name");
                                desc = json.getString("desc");
                                diamond = json.getJSONObject("award").getInt("diamond");
                                bomb = json.getJSONObject("award").getInt("bomb");
                                shield = json.getJSONObject("award").getInt("shield");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Builds the success toast from the parsed name and desc.
                            showToast("兑换" + name + "成功！恭喜获得" + desc + "。");
                            // Award mapping: bomb adds to bombs, shield to shields, diamond to
                            // gems. All three are then saved.
                            GameState.setBombs(bomb + GameState.getBombs());
                            GameState.setShields(shield + GameState.getShields());
                            GameState.setGems(GameState.getGems() + diamond);
                            GiftStorage.save(0, null);
                        }

                        @Override
                        public void onFailure(String err) {
                            showToast(err);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    super.clicked(event, x, y);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    exchangeButton.setColor(Color.GRAY);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    exchangeButton.setColor(Color.WHITE);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            exchangeButton.addAction(moveBy(-exchangeButton.getWidth(), 0, 0.9f));
            LayerManager.addToLayer(Layer.ui, exchangeButton);
        }
    }


    private void buildTitle() {
        if (titleGroup != null) {
            titleGroup.remove();
        }
        titleGroup = new Group();

        Image node = new Image(UiAtlases.menuAtlas.findRegion("ui500"));
        // The title's top edge sits at screenOffsetY-285, where the button panel comes to rest.
        node.setPosition(0, (FlightGame.screenOffsetY - 285) - node.getHeight());
        titleGroup.addActor(node);
        LayerManager.addToLayer(Layer.ui, titleGroup);
    }


    public void buildPlaneButton() {
        if (planeButton != null) {
            planeButton.remove();
            planeButton = null;
        }

        // The region shows whether the selected plane is unlocked. The click handler checks the
        // lock again when tapped, not only when the button is built.
        if (isPlaneUnlocked(selectedIndex)) {
            planeButton = ButtonFactory.createButton(UiAtlases.menuAtlas.findRegion("ui605"));
        } else {
            planeButton = ButtonFactory.createButton(UiAtlases.menuAtlas.findRegion("ui606"));
        }
        planeButton.setPosition(155, 140);
        planeButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundPlayer.play("button.ogg");
                if (isPlaneUnlocked(selectedIndex)) {
                    FadeTransition transition = FadeTransition.create(0.5F, 0);
                    // Resets UpgradeScreen2's statics before the switch so it opens on its first
                    // entry and leaves back to the main menu.
                    UpgradeScreen2.selectedIndex = 0;
                    UpgradeScreen2.returnToResultScreen = false;
                    // Only an unlocked plane opens the upgrade screen, with a 0.5 s fade.
                    switchScreen(FlightGame.createUpgradeScreen(), transition);
                } else {
                    // Index 0 never reaches this switch, because isPlaneUnlocked(0) is always
                    // true.
                    switch (selectedIndex) {
                        case 1:
                            GiftManager.showGift(19, GiftManager.GiftType.PLANE_2);
                            break;
                        case 2:
                            GiftManager.showGift(20, GiftManager.GiftType.PLANE_3);
                            break;
                        case 3:
                            GiftManager.showGift(21, GiftManager.GiftType.PLANE_4);
                            break;
                    }
                }
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                planeButton.setColor(Color.GRAY);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                planeButton.setColor(Color.WHITE);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        buttonGroup.addActor(planeButton);
    }

    public void buildPlaneImage() {
        if (planeImage != null) {
            planeImage.remove();
            planeImage = null;
        }

        // The image region is "ui61" + (index + 1). For example, index 3 gives "ui614".
        planeImage = new Image(UiAtlases.menuAtlas.findRegion("ui61" + (selectedIndex + 1)));
        planeImage.setPosition(48, 65);
        buttonGroup.addActor(planeImage);
    }

    /**
     * Index 0 is always unlocked. Indexes 1 to 3 need the PLANE_2, PLANE_3 or PLANE_4 gift
     * claimed, and any other value returns false.
     */
    boolean isPlaneUnlocked(int level) {
        return (level == 3 && GiftManager.claimed[GiftManager.GiftType.PLANE_4.getTypeId()])
                || (level == 2 && GiftManager.claimed[GiftManager.GiftType.PLANE_3.getTypeId()])
                || (level == 1 && GiftManager.claimed[GiftManager.GiftType.PLANE_2.getTypeId()])
                || (level == 0);
    }

    @Override
    public void dispose() {
        // Everything this screen put on the ui layer goes at once, including the arrow effects,
        // which have no field of their own.
        LayerManager.clearLayer(Layer.ui);
        UiAtlases.unloadMenu();
        FlightGame.setCurrentScreen(-1);
        instance = null;
    }


    public void refreshPlaneButton() {
        buildPlaneButton();
    }

    /**
     * Only message 1 gets a hint, placed over the play button. Tapping it marks message 1 seen, which
     * stops showTeachHints from repeating the first lesson, and then starts loading.
     */
    public void showPlayHint(int messageId) {
        if (messageId == 1) {
            // The hint is a 100 by 100 area at x=319, 99 below screenOffsetY.
            PopupManager.showHint(285 + 34, FlightGame.screenOffsetY - 99, 100, 100, new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundPlayer.play("button.ogg");
                    GameState.setMessageSeen(messageId, true);
                    GiftStorage.save(0, null);

                    // This follows the play button's normal-run path: mode 0, then loading with
                    // code 2.
                    FlightStage.setMode((byte) 0);
                    LoadingScreen.showLoading(2, MainMenu2.this);

                    super.clicked(event, x, y);
                }
            });

        }
    }

    /**
     * Saves the slot and resets the preview plane. The fire level and idleTime restart from 0
     * so the idle animation cycle begins fresh for the new plane.
     */
    public void applySelection() {
        // Saving the slot here means the slot is written again each time the preview is rebuilt.
        GameState.setSlot(selectedIndex);
        UserPlane player = BattleScene.getPlayer();
        {
            GameState.setFireLevel(0);
            idleTime = 0;
            GameState.setWingCount(6);
            // The plane is initialised for the new index before startAll. The player's bullets are
            // then cleared, after the plane has restarted.
            player.initialize(selectedIndex);
            player.setFireEnabled(true);
            player.setHealth(100);
            player.startAll();
            BattleScene.clearPlayerBullets();
        }
    }

    /**
     * Idle animation for the preview plane. Time only builds up while no switch is pending. Every
     * 0.8 s the GameState fire level works as a tick counter here.
     */
    public void updateAnimation() {
        // This block runs only once the switch is done. Between a swipe and the scene callback,
        // idleTime stays where it is.
        if (shownIndex == selectedIndex) {
            idleTime += Gdx.graphics.getDeltaTime();
            if (idleTime >= 0.8f) {
                UserPlane player = BattleScene.getPlayer();

                // Cycle traced from 0: each tick raises the level. When the raise returns 4,
                // planes 0 to 2 get effect "g_13" and pending animation "g_8". On the next tick
                // the level reads 4 and is reset to 0, and those planes get "g_13" with 3 and
                // "g_3". Plane 3 cycles the level but never changes its effect.
                if (GameState.getFireLevel() == 4) {
                    GameState.setFireLevel(0);
                    if (selectedIndex != 3) {
                        player.setFireEffect("g_13", (byte) 3);
                        player.setPendingAnim("g_3");
                    }
                } else {
                    if (GameState.raiseFireLevel() == 4 && selectedIndex != 3) {
                        player.setFireEffect("g_13");
                        player.setPendingAnim("g_8");
                    }
                }

                // Restarting makes the new fire effect and pending animation take effect.
                player.stopAll();
                player.startAll();
                idleTime = 0;
            }
        }
    }


    public void showTeachHints() {
        // Message 1 keeps showing on each entry until its hint is tapped. Message 22 is shown
        // once, only after stage 1, and is marked seen right away.
        if (!GameState.isMessageSeen(1)) {
            PopupManager.showMessage(MainMenu2.instance, 1, new String[]{StoryText.teach3.getText()}, null);
        } else {
            if (!GameState.isMessageSeen(22) && GameState.getStage() > 1) {
                PopupManager.showMessage(MainMenu2.instance, 22, new String[]{StoryText.teach22.getText()}, null);
                GameState.setMessageSeen(22, true);
            }
        }
        // The channel gift is requested on every call, whatever happened with the messages.
        FlightGame.platform.showChannelGift();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        // Freezing the ui layer's pausable group stops menu actions, such as the panel slide,
        // while the app is paused. resume unfreezes it.
        LayerManager.getPausable(Layer.ui).setFrozen(true);
        super.pause();
    }

    @Override
    public void resume() {
        LayerManager.getPausable(Layer.ui).setFrozen(false);
        super.resume();
    }
}
