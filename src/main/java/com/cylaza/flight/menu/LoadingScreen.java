package com.cylaza.flight.menu;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.script.EventScriptLoader;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.hud.ShapeGroup;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.AssetPaths;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.Database;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.battle.scene.GameHud;

/**
 * Loading and splash flows that share static state: one overlay, one group and one registered
 * task. The group exists from class load; the overlay is created only by showSplash.
 */
public class LoadingScreen extends BaseScreen {
    static LayerManager.Task loadTask;
    static ShapeGroup fadeOverlay;
    static PooledEffect loadingAnimation;
    static Image tipImage;
    static final Color blackColor;
    static Group loadingGroup;
    private static PooledEffect logoAnimation;
    private static PooledEffect loadingBarAnimation;
    private static LoadingScreen instance;
    static final String[][] soundNames;
    static final String[][] atlasNames;


    /**
     * Index i picks both the resources queued by releaseModules and the screen switchScreen opens
     * (0 the battle, 1 the boss select, 2 the stage map). fadeOverlay is created only in showSplash, so showSplash must
     * have run first.
     */
    public static Group showLoading(final int i, final BaseScreen screen) {
        // Half the vertical extent, used to place the tip and the spinner; with screenOffsetY 800
        // the tip goes to y 550 and the spinner to y 350.
        final int i2 = FlightGame.screenOffsetY / 2;
        // Phases: 0 fade to black, 1 load assets while a tip is shown, 2 fade out and switch screen
        loadTask = new LayerManager.Task() {
            byte phase = 0;
            float phaseTime = 0.0f;

            private void setPhase(byte b2) {
                this.phase = b2;
                this.phaseTime = 0.0f;
            }

            @Override // com.cylaza.flight.reward.LayerManager.Task
            public boolean update(float f) {
                switch (this.phase) {
                    case 0:
                        // Phase 0 lasts one second while the overlay darkens.
                        if (this.phaseTime >= 1.0f) {
                            setPhase((byte) 1);
                            TextureAtlas atlas = AssetManager.getAtlas("ui/tips.pack");
                            // MathUtils.random(int, int) includes both ends, so this picks a
                            // region named tips1 to tips6.
                            LoadingScreen.tipImage = new Image(atlas.findRegion("tips" + MathUtils.random(1, 6)));
                            // 240 is half the 480-wide layout, which centres the tip horizontally.
                            LoadingScreen.tipImage.setPosition(240.0f - (LoadingScreen.tipImage.getWidth() / 2.0f), i2 + 150);
                            // The group is detached before the screen change and attached again
                            // after it, so it ends up on the top layer with the tip whatever the
                            // change does to layers.
                            LoadingScreen.loadingGroup.remove();
                            LoadingScreen.fadeOverlay.setColor(Color.BLACK);
                            screen.changeScreen(FlightGame.createSplashScreen());
                            LoadingScreen.loadingGroup.addActor(LoadingScreen.tipImage);
                            LayerManager.addToLayer(Layer.top, LoadingScreen.loadingGroup);
                            // Every index takes the same path, which advances the timer and keeps
                            // the task running.
                            switch (i) {
                                default:
                                    this.phaseTime += f;
                                    return false;
                            }
                        }
                        // Alpha equals phaseTime, so it climbs from 0 to 1 over the first second.
                        LoadingScreen.fadeOverlay.setColor(0.0f, 0.0f, 0.0f, this.phaseTime / 1.0f);
                        break;
                    case 1:
                        AssetManager.update();
                        int progress = (int) AssetManager.getProgress();
                        // No timeout: the task stays in this phase until every queued asset
                        // reports finished.
                        if (AssetManager.isFinished()) {
                            setPhase((byte) 2);
                            LayerManager.addToLayer(Layer.ui, LoadingScreen.loadingGroup);
                            break;
                        }
                        break;
                    case 2:
                        // After more than one second in phase 2, the spinner goes back to its pool
                        // and the tip and group are detached before the switch.
                        if (this.phaseTime > 1.0f) {
                            switch (i) {
                                default:
                                    LoadingScreen.loadingAnimation.returnToPool();
                                    LoadingScreen.tipImage.remove();
                                    LoadingScreen.loadingGroup.remove();
                                    LoadingScreen.switchScreen(i);
                                    // Returning true reports the task as finished; every other
                                    // path returns false and keeps it registered.
                                    return true;
                            }
                        } else {
                            float f2 = this.phaseTime / 1.0f;
                            LoadingScreen.fadeOverlay.setColor(0.0f, 0.0f, 0.0f, 1.0f - f2);
                            break;
                        }
                }
                // The timer advances after the phase body, so a newly set phase starts at one
                // frame's delta, not zero.
                this.phaseTime += f;
                return false;
            }
        };
        // The overlay starts transparent and is added before the spinner, so it draws beneath it.
        fadeOverlay.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        loadingGroup.addActor(fadeOverlay);
        LayerManager.addToLayer(Layer.top, loadingGroup);
        // Target resources are queued before the task is registered, so phase 1 waits on them.
        releaseModules(i);
        loadingAnimation = BattleScene.spawnParticle("loading", loadingGroup, 240.0f, i2 - 50, false);
        loadingAnimation.setContinuous(true);
        // Both flows register under the same service name.
        LayerManager.registerService("loadService", loadTask);
        return loadingGroup;
    }

    /**
     * Boot sequence. It shows the logo, queues every game asset, fades out, then opens the intro
     * story or the main menu.
     */
    public static Group showSplash() {
        int i = FlightGame.screenOffsetY - 150;
        // The overlay is created once and reused later by showLoading. It covers 480 by
        // screenOffsetY.
        if (fadeOverlay == null) {
            fadeOverlay = new ShapeGroup();
            fadeOverlay.setRectangle(true, 0.0f, 0.0f, 480.0f, FlightGame.screenOffsetY);
        }
        fadeOverlay.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        loadingGroup.addActor(fadeOverlay);
        // Phases: -3 prepare logo, -2 show logo, -1 queue all game assets, 0..2 finish loading and fade out
        loadTask = new LayerManager.Task() {
            Image logoImage;
            // Phases run -3 to 2 in order, and -3 lasts exactly one frame.
            byte phase = -3;
            float phaseTime = 0.0f;
            AssetManager.AssetLoader scriptLoader = new AssetManager.AssetLoader() {
                @Override
                public Object load(String s, FileHandle fileHandle) {
                    return new EventScriptLoader(fileHandle);
                }
            };
            // The file handle is ignored. The loader exists so the database load runs inside the
            // asset queue, and it returns a placeholder value.
            AssetManager.AssetLoader dbLoader = new AssetManager.AssetLoader() {
                @Override
                public Object load(String s, FileHandle fileHandle) {
                    Database.loadDatabase();
                    return true;
                }
            };

            private Action slideIn(float f, float f2, float f3, float f4) {
                // Waits f seconds, then moves to (f3, f4) over f2 seconds with exp5In easing.
                return Actions.sequence(Actions.delay(f), Actions.moveTo(f3, f4, f2, Interpolation.exp5In));
            }

            private void setPhase(byte b) {
                this.phase = b;
                this.phaseTime = 0.0f;
            }

            @Override
            public boolean update(float f) {
                switch (this.phase) {
                    case -3:
                        BattleScene.loadLoadingScreen();
                        SoundPlayer.play("kuai.ogg");
                        UiAtlases.loadStart();
                        this.logoImage = new Image(UiAtlases.startBgAtlas.findRegion("00"));
                        this.logoImage.setPosition(0.0f, 0.0f);
                        BattleScene.registerParticle("logo", "p/logo.p", "p/logo.pack");
                        BattleScene.registerParticle("loading1", "p/loading1.p", "p/loading.pack");
                        setPhase((byte) -2);
                        // The overlay was added to the group first, so the opaque black draws
                        // behind the logo and images added later.
                        LoadingScreen.fadeOverlay.setColor(LoadingScreen.blackColor);
                        break;
                    case -2:
                        AssetManager.update();
                        // The 0.1 second wait gives AssetManager a few updates on what loadStart
                        // queued before the start atlases are read.
                        if (this.phaseTime >= 0.1f) {
                            setPhase((byte) -1);
                            LoadingScreen.loadingGroup.addActor(this.logoImage);
                            LoadingScreen.logoAnimation = BattleScene.spawnParticle("logo", LoadingScreen.loadingGroup, 240.0f, 115.0f, true);
                            Image image = new Image(UiAtlases.startAtlas.findRegion("001"));
                            // Both images start one width off the left edge and slide in, 0.7 s
                            // and 1.3 s after this phase begins.
                            image.setPosition(-image.getWidth(), 150.0f);
                            image.addAction(slideIn(0.6999999f, 0.5f, 0.0f, 180.0f));
                            Image image2 = new Image(UiAtlases.startAtlas.findRegion("003"));
                            image2.setPosition(-image2.getWidth(), 240.0f);
                            image2.addAction(slideIn(1.3f, 0.5f, 0.0f, FlightGame.screenOffsetY - 408));
                            LoadingScreen.loadingGroup.addActor(image2);
                            LoadingScreen.loadingGroup.addActor(image);
                            // The loading-bar particle appears two seconds after the logo. The
                            // callback returns true once, after spawning it.
                            LoadingScreen.loadingGroup.addAction(CallbackAction.of(new CallbackAction.Callback() {
                                float elapsed = 0.0f;

                                @Override // com.cylaza.flight.action.motion.CallbackAction.Callback
                                public boolean invoke(float f, Actor actor) {
                                    boolean z;
                                    if (this.elapsed >= 2.0f) {
                                        // With screenOffsetY 800 this puts the bar at (384, 773).
                                        LoadingScreen.loadingBarAnimation = BattleScene.spawnParticle("loading1", LoadingScreen.loadingGroup, 384.0f, (FlightGame.screenOffsetY - 40) + 13, true);
                                        z = true;
                                    } else {
                                        this.elapsed += f;
                                        z = false;
                                    }
                                    return z;
                                }
                            }));
                            LoadingScreen.fadeOverlay.setColor(LoadingScreen.blackColor);
                            break;
                        }
                        break;
                    case -1:
                        AssetManager.update();
                        // The logo stays up for at least one second even when assets finish
                        // sooner.
                        if (this.phaseTime >= 1.0f && AssetManager.isFinished()) {
                            // kuai.ogg was only needed for the intro, so it is released before the
                            // bulk queue.
                            AssetManager.unload("kuai.ogg");
                            setPhase((byte) 0);
                            AssetManager.loadFont("font.fnt");
                            AssetManager.loadMusic("bgm_menu.ogg");
                            // Index 2 of each name table is the combined set, so atlases and
                            // sounds are queued once each.
                            for (String str : LoadingScreen.atlasNames[2]) {
                                AssetManager.loadAtlas(str + ".pack");
                            }
                            for (String str2 : LoadingScreen.soundNames[2]) {
                                AssetManager.loadSound(str2);
                            }
                            AssetManager.loadCustom(AssetPaths.resolveData("eScript.json"), this.scriptLoader);
                            AssetManager.loadCustom(AssetPaths.resolveDatabase("db"), this.dbLoader);
                            BattleScene.loadAllAssets();
                            Database.preloadAll(Database.resourceGroups[0]);
                            Database.preloadAll(Database.resourceGroups[1]);
                            BulletPattern.initSystemList();
                            BulletPattern.initUserList();
                            break;
                        }
                        break;
                    case 0:
                        if (this.phaseTime >= 1.0f) {
                            setPhase((byte) 1);
                            LoadingScreen.fadeOverlay.setColor(LoadingScreen.blackColor);
                            break;
                        } else {
                            LoadingScreen.fadeOverlay.setColor(0.0f, 0.0f, 0.0f, this.phaseTime - 1.0f);
                            break;
                        }
                    case 1:
                        AssetManager.update();
                        // Moves on only when everything queued in phase -1 has loaded.
                        if (AssetManager.isFinished()) {
                            setPhase((byte) 2);
                            break;
                        }
                        break;
                    case 2:
                        // The overlay fades over the first second, and the switch waits until 1.2
                        // seconds.
                        if (this.phaseTime < 1.2f) {
                            float f3 = this.phaseTime / 1.0f;
                            LoadingScreen.fadeOverlay.setColor(0.0f, 0.0f, 0.0f, 1.0f - f3);
                            break;
                        } else {
                            // These run only after loading has finished, because they read the
                            // fonts, scripts and data queued above.
                            BulletPattern.loadUserPatterns();
                            BattleScene.loadAllParticles();
                            Database.loadActions("eScript.json");
                            BattleScene.ensurePlayer();
                            Dialogs.font = AssetManager.getFont("font.fnt");
                            GiftStorage.load(0, null);
                            // GameState must be initialised before its sound flag is read two
                            // lines below.
                            GameState.initAll();
                            // Plays each group-2 sound once, before the saved sound settings are
                            // applied.
                            LoadingScreen.playSoundGroup(2);
                            SoundPlayer.setSoundEnabled(GameState.isSoundEnabled());
                            // Music follows the same flag as sound effects.
                            SoundPlayer.setMusicEnabled(GameState.isSoundEnabled());
                            BulletPattern.loadSystemPatterns();
                            LoadingScreen.loadingGroup.remove();
                            // The splash's logo and images go with their atlas.
                            LoadingScreen.loadingGroup.clearChildren();
                            UiAtlases.unloadStart();
                            if (MainMenu2.menuActive) {
                                // instance is set by the constructor and cleared by dispose, so a
                                // live LoadingScreen is required here.
                                LoadingScreen.instance.changeScreen(FlightGame.createIntroStoryScreen());
                            } else {
                                LoadingScreen.instance.changeScreen(FlightGame.createMainMenuScreen());
                            }
                            // Either particle can be null when it was never spawned or was already
                            // returned, hence the checks.
                            if (LoadingScreen.logoAnimation != null) {
                                LoadingScreen.logoAnimation.returnToPool();
                                LoadingScreen.logoAnimation = null;
                            }
                            if (LoadingScreen.loadingBarAnimation != null) {
                                LoadingScreen.loadingBarAnimation.returnToPool();
                                LoadingScreen.loadingBarAnimation = null;
                            }
                            return true;
                        }
                }
                this.phaseTime += f;
                return false;
            }
        };
        LayerManager.registerService("loadService", loadTask);
        return loadingGroup;
    }

    /**
     * Queues the resources for target index i. Any other index queues nothing.
     */
    private static void releaseModules(int i) {
        switch (i) {
            case 0:
                FlightStage.loadStageAssets();
                GameHud.loadResources();
                return;
            case 1:
                StageSelectScreen.loadAssets();
                return;
            case 2:
                RankScreen.loadAssets();
                return;
            default:
                return;
        }
    }

    public LoadingScreen() {
        // The static flows switch screens through the most recently constructed instance.
        instance = this;
    }

    private static void playSoundGroup(int i) {
        for (String str : soundNames[i]) {
            SoundPlayer.play(str);
        }
    }

    /**
     * Unknown indices change nothing but still request a collection.
     */
    private static void switchScreen(int i) {
        switch (i) {
            case 0:
                instance.changeScreen(FlightGame.createBattleScreen());
                break;
            case 1:
                instance.changeScreen(FlightGame.createBossSelectScreen());
                break;
            case 2:
                instance.changeScreen(FlightGame.createStageMapScreen());
                break;
        }
        System.gc();
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void init() {
        LayerManager.addToLayer(Layer.ui, loadingGroup);
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void update() {
    }

    @Override // com.cylaza.flight.reward.BaseScreen
    public void dispose() {
        // Clears the ui layer, which holds loadingGroup once init has run. After this, instance is
        // null and static switches through it would fail.
        LayerManager.clearLayer(Layer.ui);
        instance = null;
    }

    static {
        // soundNames[2] holds every name in groups 0 and 1 except boom_award.ogg.
        String[] strArr = new String[6];
        strArr[0] = "logo.ogg";
        strArr[1] = "button.ogg";
        strArr[2] = "back.ogg";
        strArr[3] = "sure.ogg";
        strArr[4] = "word.ogg";
        strArr[5] = "laser.ogg";
        String[] strArr2 = new String[29];
        strArr2[0] = "levelmax1.ogg";
        strArr2[1] = "levelmax2.ogg";
        strArr2[2] = "boom_award.ogg";
        strArr2[3] = "bomb.ogg";
        strArr2[4] = "transform.ogg";
        strArr2[5] = "boom_l.ogg";
        strArr2[6] = "boom_m.ogg";
        strArr2[7] = "boom_s.ogg";
        strArr2[8] = "boom_user.ogg";
        strArr2[9] = "shield.ogg";
        strArr2[10] = "life.ogg";
        strArr2[11] = "powerup.ogg";
        strArr2[12] = "crystal.ogg";
        strArr2[13] = "warning.ogg";
        strArr2[14] = "rush.ogg";
        strArr2[15] = "boss_transform.ogg";
        strArr2[16] = "score.ogg";
        strArr2[17] = "entry.ogg";
        strArr2[18] = "mission_start.ogg";
        strArr2[19] = "mission_complete.ogg";
        strArr2[20] = "crash.mp3";
        strArr2[21] = "bullet1.ogg";
        strArr2[22] = "bullet2.ogg";
        strArr2[23] = "planebigtosmall.ogg";
        strArr2[24] = "select.ogg";
        strArr2[25] = "platrate.ogg";
        strArr2[26] = "pause.mp3";
        strArr2[27] = "count.ogg";
        strArr2[28] = "unlockrank.ogg";
        soundNames = new String[][]{strArr, strArr2, new String[]{"bomb.ogg", "transform.ogg", "boom_l.ogg", "boom_m.ogg", "boom_s.ogg", "boom_user.ogg", "shield.ogg", "life.ogg", "powerup.ogg", "crystal.ogg", "laser.ogg", "warning.ogg", "rush.ogg", "boss_transform.ogg", "score.ogg", "entry.ogg", "mission_start.ogg", "mission_complete.ogg", "crash.mp3", "levelmax1.ogg", "levelmax2.ogg", "bullet1.ogg", "bullet2.ogg", "back.ogg", "sure.ogg", "planebigtosmall.ogg", "select.ogg", "logo.ogg", "button.ogg", "platrate.ogg", "pause.mp3", "word.ogg", "count.ogg", "unlockrank.ogg"}};
        // atlasNames[2] is group 1 followed by group 0: 19 + 14 = 33 names.
        String[][] strArr3 = new String[3][];
        String[] strArr4 = new String[14];
        strArr4[0] = "liaoji2";
        strArr4[1] = "liaoji3";
        strArr4[2] = "p/particleAtlas0";
        strArr4[3] = "p/particleAtlas1";
        strArr4[4] = "player1";
        strArr4[5] = "player2";
        strArr4[6] = "player3";
        strArr4[7] = "sparks1";
        strArr4[8] = "sucai";
        strArr4[9] = "transform1";
        strArr4[10] = "transform2";
        strArr4[11] = "transform3";
        strArr4[12] = "wing1";
        strArr4[13] = "zuheji";
        strArr3[0] = strArr4;
        String[] strArr5 = new String[19];
        strArr5[0] = "air";
        strArr5[1] = "boss1";
        strArr5[2] = "boss10";
        strArr5[3] = "boss11";
        strArr5[4] = "boss12";
        strArr5[5] = "boss1-ef";
        strArr5[6] = "boss2";
        strArr5[7] = "boss3";
        strArr5[8] = "boss4";
        strArr5[9] = "boss5";
        strArr5[10] = "boss6";
        strArr5[11] = "boss7";
        strArr5[12] = "boss8";
        strArr5[13] = "boss9";
        strArr5[14] = "bossair1";
        strArr5[15] = "bossair10";
        strArr5[16] = "bossair2";
        strArr5[17] = "bossair4";
        strArr5[18] = "diji02";
        strArr3[1] = strArr5;
        String[] strArr6 = new String[33];
        strArr6[0] = "air";
        strArr6[1] = "boss1";
        strArr6[2] = "boss10";
        strArr6[3] = "boss11";
        strArr6[4] = "boss12";
        strArr6[5] = "boss1-ef";
        strArr6[6] = "boss2";
        strArr6[7] = "boss3";
        strArr6[8] = "boss4";
        strArr6[9] = "boss5";
        strArr6[10] = "boss6";
        strArr6[11] = "boss7";
        strArr6[12] = "boss8";
        strArr6[13] = "boss9";
        strArr6[14] = "bossair1";
        strArr6[15] = "bossair10";
        strArr6[16] = "bossair2";
        strArr6[17] = "bossair4";
        strArr6[18] = "diji02";
        strArr6[19] = "liaoji2";
        strArr6[20] = "liaoji3";
        strArr6[21] = "p/particleAtlas0";
        strArr6[22] = "p/particleAtlas1";
        strArr6[23] = "player1";
        strArr6[24] = "player2";
        strArr6[25] = "player3";
        strArr6[26] = "sparks1";
        strArr6[27] = "sucai";
        strArr6[28] = "transform1";
        strArr6[29] = "transform2";
        strArr6[30] = "transform3";
        strArr6[31] = "wing1";
        strArr6[32] = "zuheji";
        strArr3[2] = strArr6;
        atlasNames = strArr3;
        loadingGroup = new Group();
        // Holds the Color.BLACK instance itself, not a copy.
        blackColor = Color.BLACK;
    }
}
