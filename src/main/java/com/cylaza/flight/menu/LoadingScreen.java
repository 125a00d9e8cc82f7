/*
 * Drives two static, phase-based loading sequences that share one overlay group: showSplash for
 * the boot load and showLoading between screens. Each builds a LayerManager.Task and registers it
 * as "loadService". Its update takes a frame delta, moves through phases based on elapsed
 * phaseTime and AssetManager progress, and returns true only once it has changed screen. Both draw
 * into the static loadingGroup and fade the static fadeOverlay rectangle by its alpha. Screen
 * changes go through the static instance, set by the most recent constructor and cleared in
 * dispose. The static initializer fills the sound and atlas name tables; group 2 of each is what
 * the boot sequence queues.
 */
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

public class LoadingScreen extends BaseScreen {
    /**
     * The task most recently registered by either show method; each call replaces it.
     */
    static LayerManager.Task loadTask;
    /**
     * Full-screen black rectangle whose alpha gives the fades. It is built once in showSplash and
     * reused after that.
     */
    static ShapeGroup fadeOverlay;
    /**
     * Continuous particle shown during showLoading, returned to its pool just before the screen
     * switch.
     */
    static PooledEffect loadingAnimation;
    /**
     * Tip image chosen at random each time showLoading reaches its loading phase.
     */
    static Image tipImage;
    static final Color blackColor;
    /**
     * Parent of the overlay, images and particles. It is created in the static initializer, so it
     * exists before any instance does.
     */
    static Group loadingGroup;
    /**
     * Boot particles. Both are set to null after being returned to the pool, so each is returned
     * only once.
     */
    private static PooledEffect logoAnimation;
    private static PooledEffect loadingBarAnimation;
    /**
     * The screen that changeScreen is called on. It must be non-null when switchScreen or the
     * boot's last phase runs.
     */
    private static LoadingScreen instance;
    /**
     * Three groups of sound file names. Group 2 is the one queued and played during boot.
     */
    static final String[][] soundNames;
    /**
     * Three groups of atlas base names without the ".pack" suffix, which is appended where they
     * are queued.
     */
    static final String[][] atlasNames;


    /**
     * target picks both the resources queued by queueTargetAssets and the screen switchScreen opens
     * (0 the battle, 1 the boss select, 2 the stage map). fadeOverlay is created only in showSplash, so showSplash must
     * have run first.
     */
    public static Group showLoading(final int target, final BaseScreen screen) {
        // Integer half of screenOffsetY, used to place the tip and the spinner. With 800 it is
        // 400, so the tip goes at y 550 and the spinner at y 350; odd values round down.
        final int halfHeight = FlightGame.screenOffsetY / 2;
        // Phases: 0 fade to black, 1 load assets while a tip is shown, 2 fade out and switch screen
        loadTask = new LayerManager.Task() {
            byte phase = 0;
            float phaseTime = 0.0f;

            private void setPhase(byte newPhase) {
                this.phase = newPhase;
                this.phaseTime = 0.0f;
            }

            @Override
            public boolean update(float delta) {
                switch (this.phase) {
                    case 0:
                        // Once the one-second fade to black is complete, the tip is prepared and
                        // the loading phase begins.
                        if (this.phaseTime >= 1.0f) {
                            setPhase((byte) 1);
                            TextureAtlas atlas = AssetManager.getAtlas("ui/tips.pack");
                            // MathUtils.random(int, int) includes both ends, so the region is one
                            // of tips1 to tips6.
                            LoadingScreen.tipImage = new Image(atlas.findRegion("tips" + MathUtils.random(1, 6)));
                            // Centers the tip on x 240, the middle of the 480-wide screen.
                            LoadingScreen.tipImage.setPosition(240.0f - (LoadingScreen.tipImage.getWidth() / 2.0f), halfHeight + 150);
                            LoadingScreen.loadingGroup.remove();
                            // The overlay is fully opaque before the screen below is changed.
                            LoadingScreen.fadeOverlay.setColor(Color.BLACK);
                            screen.changeScreen(FlightGame.createSplashScreen());
                            LoadingScreen.loadingGroup.addActor(LoadingScreen.tipImage);
                            // The group is re-added to the top layer with the tip now inside it.
                            LayerManager.addToLayer(Layer.top, LoadingScreen.loadingGroup);
                            // Every target takes the default branch. It counts this frame's delta
                            // into phase 1, which setPhase just reset to zero, and skips the
                            // shared tail.
                            switch (target) {
                                default:
                                    this.phaseTime += delta;
                                    return false;
                            }
                        }
                        // Alpha ramps from 0 to 1 over the first second. For example, after 0.25 s
                        // the overlay is a quarter opaque.
                        LoadingScreen.fadeOverlay.setColor(0.0f, 0.0f, 0.0f, this.phaseTime / 1.0f);
                        break;
                    case 1:
                        // Each frame advances loading by one step. This phase has no time limit
                        // and lasts until AssetManager reports that it is finished.
                        AssetManager.update();
                        int progress = (int) AssetManager.getProgress();
                        if (AssetManager.isFinished()) {
                            setPhase((byte) 2);
                            LayerManager.addToLayer(Layer.ui, LoadingScreen.loadingGroup);
                            break;
                        }
                        break;
                    case 2:
                        // After one second of fading out the cleanup runs. Until then alpha is 1
                        // minus phaseTime, so at 0.3 s it is 0.7.
                        if (this.phaseTime > 1.0f) {
                            switch (target) {
                                default:
                                    // Particle, tip and group are removed before the new screen is
                                    // opened. This is the only path that returns true.
                                    LoadingScreen.loadingAnimation.returnToPool();
                                    LoadingScreen.tipImage.remove();
                                    LoadingScreen.loadingGroup.remove();
                                    LoadingScreen.switchScreen(target);
                                    return true;
                            }
                        } else {
                            LoadingScreen.fadeOverlay.setColor(0.0f, 0.0f, 0.0f, 1.0f - this.phaseTime / 1.0f);
                            break;
                        }
                }
                // Shared tail for every case that ends with break, which advances the current
                // phase's timer.
                this.phaseTime += delta;
                return false;
            }
        };
        // Starts transparent, because the previous sequence may have left the overlay black.
        fadeOverlay.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        loadingGroup.addActor(fadeOverlay);
        LayerManager.addToLayer(Layer.top, loadingGroup);
        // Assets are queued before the task is registered, so phase 1 has work to wait on.
        queueTargetAssets(target);
        loadingAnimation = BattleScene.spawnParticle("loading", loadingGroup, 240.0f, halfHeight - 50, false);
        loadingAnimation.setContinuous(true);
        // Registers under the same name as showSplash.
        LayerManager.registerService("loadService", loadTask);
        return loadingGroup;
    }

    /**
     * Boot sequence. It shows the logo, queues every game asset, fades out, then opens the intro
     * story or the main menu.
     */
    public static Group showSplash() {
        // Created on first use only, as a rectangle from the origin covering 480 by screenOffsetY.
        if (fadeOverlay == null) {
            fadeOverlay = new ShapeGroup();
            fadeOverlay.setRectangle(true, 0.0f, 0.0f, 480.0f, FlightGame.screenOffsetY);
        }
        fadeOverlay.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        loadingGroup.addActor(fadeOverlay);
        // Phases: -3 prepare logo, -2 show logo, -1 queue all game assets, 0..2 finish loading and fade out
        loadTask = new LayerManager.Task() {
            Image logoImage;
            byte phase = -3;
            float phaseTime = 0.0f;
            // Custom loader whose loaded object is an EventScriptLoader over the queued file
            // handle.
            AssetManager.AssetLoader scriptLoader = new AssetManager.AssetLoader() {
                @Override
                public Object load(String fileName, FileHandle fileHandle) {
                    return new EventScriptLoader(fileHandle);
                }
            };
            // Custom loader that ignores the file, fills the Database and reports Boolean true as
            // the loaded object.
            AssetManager.AssetLoader dbLoader = new AssetManager.AssetLoader() {
                @Override
                public Object load(String fileName, FileHandle fileHandle) {
                    Database.loadDatabase();
                    return true;
                }
            };

            private Action slideIn(float delay, float duration, float x, float y) {
                // Waits delay seconds, then moves to (x, y) over duration seconds with exp5In easing.
                return Actions.sequence(Actions.delay(delay), Actions.moveTo(x, y, duration, Interpolation.exp5In));
            }

            private void setPhase(byte newPhase) {
                this.phase = newPhase;
                this.phaseTime = 0.0f;
            }

            @Override
            public boolean update(float delta) {
                switch (this.phase) {
                    // Runs on the first update only. It loads the logo assets, plays the boot
                    // sound, registers the two particle definitions used below, then covers the
                    // screen in black.
                    case -3:
                        BattleScene.loadLoadingScreen();
                        SoundPlayer.play("kuai.ogg");
                        UiAtlases.loadStart();
                        this.logoImage = new Image(UiAtlases.startBgAtlas.findRegion("00"));
                        this.logoImage.setPosition(0.0f, 0.0f);
                        BattleScene.registerParticle("logo", "p/logo.p", "p/logo.pack");
                        BattleScene.registerParticle("loading1", "p/loading1.p", "p/loading.pack");
                        setPhase((byte) -2);
                        LoadingScreen.fadeOverlay.setColor(LoadingScreen.blackColor);
                        break;
                    case -2:
                        AssetManager.update();
                        // After 0.1 s of ticking the loader, the logo scene is built.
                        if (this.phaseTime >= 0.1f) {
                            setPhase((byte) -1);
                            LoadingScreen.loadingGroup.addActor(this.logoImage);
                            // The logo particle is spawned at x 240, the horizontal center of the
                            // screen.
                            LoadingScreen.logoAnimation = BattleScene.spawnParticle("logo", LoadingScreen.loadingGroup, 240.0f, 115.0f, true);
                            Image image = new Image(UiAtlases.startAtlas.findRegion("001"));
                            // Both images start just off the left edge at x equal to minus their
                            // width, then slide in after 0.7 s and 1.3 s, each taking 0.5 s.
                            image.setPosition(-image.getWidth(), 150.0f);
                            image.addAction(slideIn(0.6999999f, 0.5f, 0.0f, 180.0f));
                            Image image2 = new Image(UiAtlases.startAtlas.findRegion("003"));
                            image2.setPosition(-image2.getWidth(), 240.0f);
                            image2.addAction(slideIn(1.3f, 0.5f, 0.0f, FlightGame.screenOffsetY - 408));
                            LoadingScreen.loadingGroup.addActor(image2);
                            // Added after image2, so this image is drawn above it.
                            LoadingScreen.loadingGroup.addActor(image);
                            LoadingScreen.loadingGroup.addAction(CallbackAction.of(new CallbackAction.Callback() {
                                float elapsed = 0.0f;

                                @Override
                                public boolean invoke(float delta, Actor actor) {
                                    boolean done;
                                    // Keeps returning false while it adds up deltas. Once 2 s have
                                    // passed it spawns the loading-bar particle and returns true.
                                    // With screenOffsetY 800 the bar sits at (384, 773).
                                    if (this.elapsed >= 2.0f) {
                                        LoadingScreen.loadingBarAnimation = BattleScene.spawnParticle("loading1", LoadingScreen.loadingGroup, 384.0f, (FlightGame.screenOffsetY - 40) + 13, true);
                                        done = true;
                                    } else {
                                        this.elapsed += delta;
                                        done = false;
                                    }
                                    return done;
                                }
                            }));
                            LoadingScreen.fadeOverlay.setColor(LoadingScreen.blackColor);
                            break;
                        }
                        break;
                    case -1:
                        AssetManager.update();
                        // Waits at least one second and until everything queued so far has loaded.
                        if (this.phaseTime >= 1.0f && AssetManager.isFinished()) {
                            // The boot sound played at the start is no longer needed once the logo
                            // stage is over.
                            AssetManager.unload("kuai.ogg");
                            setPhase((byte) 0);
                            AssetManager.loadFont("font.fnt");
                            AssetManager.loadMusic("bgm_menu.ogg");
                            // Group 2 holds every battle and boss atlas; ".pack" is appended to
                            // each base name here.
                            for (String atlasName : LoadingScreen.atlasNames[2]) {
                                AssetManager.loadAtlas(atlasName + ".pack");
                            }
                            for (String soundName : LoadingScreen.soundNames[2]) {
                                AssetManager.loadSound(soundName);
                            }
                            // The event script and the database are read through the custom
                            // loaders above when the AssetManager processes them.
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
                        // After one second the overlay is set fully black and phase 1 begins.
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
                        // Waits with no time limit for everything queued in phase -1.
                        if (AssetManager.isFinished()) {
                            setPhase((byte) 2);
                            break;
                        }
                        break;
                    case 2:
                        // Fades the overlay out before the final setup. For example, at 0.4 s
                        // alpha is 0.6.
                        if (this.phaseTime < 1.2f) {
                            LoadingScreen.fadeOverlay.setColor(0.0f, 0.0f, 0.0f, 1.0f - this.phaseTime / 1.0f);
                            break;
                        } else {
                            BulletPattern.loadUserPatterns();
                            BattleScene.loadAllParticles();
                            // Reads the event script that was queued under the same file name in
                            // phase -1.
                            Database.loadActions("eScript.json");
                            BattleScene.ensurePlayer();
                            // The font was queued in phase -1 and is ready because phase 1 waited
                            // for loading to finish.
                            Dialogs.font = AssetManager.getFont("font.fnt");
                            GiftStorage.load(0, null);
                            // Game state is initialised before the sound settings below are read
                            // from it.
                            GameState.initAll();
                            LoadingScreen.playSoundGroup(2);
                            SoundPlayer.setSoundEnabled(GameState.isSoundEnabled());
                            // Music and sound effects both follow the same sound setting.
                            SoundPlayer.setMusicEnabled(GameState.isSoundEnabled());
                            BulletPattern.loadSystemPatterns();
                            LoadingScreen.loadingGroup.remove();
                            // The splash's logo and images go with their atlas.
                            LoadingScreen.loadingGroup.clearChildren();
                            UiAtlases.unloadStart();
                            // Opens the intro story while MainMenu2 flags it as pending, and the
                            // main menu otherwise.
                            if (MainMenu2.introStoryPending) {
                                LoadingScreen.instance.changeScreen(FlightGame.createIntroStoryScreen());
                            } else {
                                LoadingScreen.instance.changeScreen(FlightGame.createMainMenuScreen());
                            }
                            // Either particle may still be null, so each is checked before it is
                            // returned to the pool.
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
                this.phaseTime += delta;
                return false;
            }
        };
        LayerManager.registerService("loadService", loadTask);
        return loadingGroup;
    }

    /**
     * Queues the resources for the given target index. Any other index queues nothing.
     */
    private static void queueTargetAssets(int target) {
        switch (target) {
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
        // Each new screen replaces the shared instance that later screen changes go through.
        instance = this;
    }

    private static void playSoundGroup(int group) {
        // Plays every name in the group in array order. An index outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        for (String soundName : soundNames[group]) {
            SoundPlayer.play(soundName);
        }
    }

    private static void switchScreen(int target) {
        // A target outside 0 to 2 changes no screen but still requests a collection.
        switch (target) {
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

    @Override
    public void init() {
        // Shows the shared loading group on the UI layer while this screen is active.
        LayerManager.addToLayer(Layer.ui, loadingGroup);
    }

    @Override
    public void update() {
    }

    @Override
    public void dispose() {
        LayerManager.clearLayer(Layer.ui);
        // Clears the shared reference, so a later switch needs a newly constructed LoadingScreen.
        instance = null;
    }

    static {
        String[] soundGroup0 = new String[6];
        soundGroup0[0] = "logo.ogg";
        soundGroup0[1] = "button.ogg";
        soundGroup0[2] = "back.ogg";
        soundGroup0[3] = "sure.ogg";
        soundGroup0[4] = "word.ogg";
        soundGroup0[5] = "laser.ogg";
        String[] soundGroup1 = new String[29];
        soundGroup1[0] = "levelmax1.ogg";
        soundGroup1[1] = "levelmax2.ogg";
        soundGroup1[2] = "boom_award.ogg";
        soundGroup1[3] = "bomb.ogg";
        soundGroup1[4] = "transform.ogg";
        soundGroup1[5] = "boom_l.ogg";
        soundGroup1[6] = "boom_m.ogg";
        soundGroup1[7] = "boom_s.ogg";
        soundGroup1[8] = "boom_user.ogg";
        soundGroup1[9] = "shield.ogg";
        soundGroup1[10] = "life.ogg";
        soundGroup1[11] = "powerup.ogg";
        soundGroup1[12] = "crystal.ogg";
        soundGroup1[13] = "warning.ogg";
        soundGroup1[14] = "rush.ogg";
        soundGroup1[15] = "boss_transform.ogg";
        soundGroup1[16] = "score.ogg";
        soundGroup1[17] = "entry.ogg";
        soundGroup1[18] = "mission_start.ogg";
        soundGroup1[19] = "mission_complete.ogg";
        soundGroup1[20] = "crash.mp3";
        soundGroup1[21] = "bullet1.ogg";
        soundGroup1[22] = "bullet2.ogg";
        soundGroup1[23] = "planebigtosmall.ogg";
        soundGroup1[24] = "select.ogg";
        soundGroup1[25] = "platrate.ogg";
        soundGroup1[26] = "pause.mp3";
        soundGroup1[27] = "count.ogg";
        soundGroup1[28] = "unlockrank.ogg";
        // Group 2 holds the names from groups 0 and 1 in a different order, except boom_award.ogg.
        soundNames = new String[][]{soundGroup0, soundGroup1, new String[]{"bomb.ogg", "transform.ogg", "boom_l.ogg", "boom_m.ogg", "boom_s.ogg", "boom_user.ogg", "shield.ogg", "life.ogg", "powerup.ogg", "crystal.ogg", "laser.ogg", "warning.ogg", "rush.ogg", "boss_transform.ogg", "score.ogg", "entry.ogg", "mission_start.ogg", "mission_complete.ogg", "crash.mp3", "levelmax1.ogg", "levelmax2.ogg", "bullet1.ogg", "bullet2.ogg", "back.ogg", "sure.ogg", "planebigtosmall.ogg", "select.ogg", "logo.ogg", "button.ogg", "platrate.ogg", "pause.mp3", "word.ogg", "count.ogg", "unlockrank.ogg"}};
        String[][] atlasGroups = new String[3][];
        String[] atlasGroup0 = new String[14];
        atlasGroup0[0] = "liaoji2";
        atlasGroup0[1] = "liaoji3";
        atlasGroup0[2] = "p/particleAtlas0";
        atlasGroup0[3] = "p/particleAtlas1";
        atlasGroup0[4] = "player1";
        atlasGroup0[5] = "player2";
        atlasGroup0[6] = "player3";
        atlasGroup0[7] = "sparks1";
        atlasGroup0[8] = "sucai";
        atlasGroup0[9] = "transform1";
        atlasGroup0[10] = "transform2";
        atlasGroup0[11] = "transform3";
        atlasGroup0[12] = "wing1";
        atlasGroup0[13] = "zuheji";
        atlasGroups[0] = atlasGroup0;
        String[] atlasGroup1 = new String[19];
        atlasGroup1[0] = "air";
        atlasGroup1[1] = "boss1";
        atlasGroup1[2] = "boss10";
        atlasGroup1[3] = "boss11";
        atlasGroup1[4] = "boss12";
        atlasGroup1[5] = "boss1-ef";
        atlasGroup1[6] = "boss2";
        atlasGroup1[7] = "boss3";
        atlasGroup1[8] = "boss4";
        atlasGroup1[9] = "boss5";
        atlasGroup1[10] = "boss6";
        atlasGroup1[11] = "boss7";
        atlasGroup1[12] = "boss8";
        atlasGroup1[13] = "boss9";
        atlasGroup1[14] = "bossair1";
        atlasGroup1[15] = "bossair10";
        atlasGroup1[16] = "bossair2";
        atlasGroup1[17] = "bossair4";
        atlasGroup1[18] = "diji02";
        atlasGroups[1] = atlasGroup1;
        String[] atlasGroup2 = new String[33];
        atlasGroup2[0] = "air";
        atlasGroup2[1] = "boss1";
        atlasGroup2[2] = "boss10";
        atlasGroup2[3] = "boss11";
        atlasGroup2[4] = "boss12";
        atlasGroup2[5] = "boss1-ef";
        atlasGroup2[6] = "boss2";
        atlasGroup2[7] = "boss3";
        atlasGroup2[8] = "boss4";
        atlasGroup2[9] = "boss5";
        atlasGroup2[10] = "boss6";
        atlasGroup2[11] = "boss7";
        atlasGroup2[12] = "boss8";
        atlasGroup2[13] = "boss9";
        atlasGroup2[14] = "bossair1";
        atlasGroup2[15] = "bossair10";
        atlasGroup2[16] = "bossair2";
        atlasGroup2[17] = "bossair4";
        atlasGroup2[18] = "diji02";
        atlasGroup2[19] = "liaoji2";
        atlasGroup2[20] = "liaoji3";
        atlasGroup2[21] = "p/particleAtlas0";
        atlasGroup2[22] = "p/particleAtlas1";
        atlasGroup2[23] = "player1";
        atlasGroup2[24] = "player2";
        atlasGroup2[25] = "player3";
        atlasGroup2[26] = "sparks1";
        atlasGroup2[27] = "sucai";
        atlasGroup2[28] = "transform1";
        atlasGroup2[29] = "transform2";
        atlasGroup2[30] = "transform3";
        atlasGroup2[31] = "wing1";
        atlasGroup2[32] = "zuheji";
        // Group 2 is group 1's entries followed by group 0's entries, 33 names in all.
        atlasGroups[2] = atlasGroup2;
        atlasNames = atlasGroups;
        // Created here so both show methods can add to it before any LoadingScreen exists.
        loadingGroup = new Group();
        blackColor = Color.BLACK;
    }
}
