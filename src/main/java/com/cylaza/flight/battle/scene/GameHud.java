package com.cylaza.flight.battle.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.action.motion.ShakeAction;
import com.cylaza.flight.hud.NumberLabel;
import com.cylaza.flight.hud.ShapeGroup;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.ClipGroup;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.menu.RankScreen;
import com.cylaza.flight.b.a.enemy.Bomb;
import com.cylaza.flight.b.a.enemy.BossEnemy;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.myapp.sdkproxy.SdkProxy;

/**
 * HUD for the battle screen. Most fields are static and shared; lifeGroup, pauseMask and tipGroup
 * are only assigned in enter and buildTip, so the static helpers that use them need enter to have
 * run.
 */
public class GameHud {

	public static Group popupGroup;
	public static BaseScreen screenListener;
	private static GameHud instance = new GameHud();
	public static NumberLabel bombNumber, gemNumber, coinNumber, shieldNumber;
	public static byte layerFlag;
	static boolean hasBoss;
	static boolean hasEnergy;
	static Group lifeGroup;
	public static ShapeGroup pauseMask;
	static String[] codes = { "001", "002", "020", "031", "031" };
	ClipGroup progressBar;
	Group progressLayer;
	Image progressFill;
	Image progressHead;
	Image progressFrame;
	boolean bossIntroArmed;
	ClipGroup energyBar;
	Image energyIcon;
	public static Group tipGroup;
	
	/**
	 * Ends a pause after duration seconds. The mask alpha goes from .8 down to .3, for example .55
	 * at half time.
	 */
	public static CallbackAction showCountdown(final float duration, final Group popupGroup) {
		return CallbackAction.of(new CallbackAction.Callback() {
			float elapsed;

			@Override
			public boolean invoke(float delta, Actor actor) {
				// elapsed is still zero only on the first call, so the particle and sound start
				// once.
				if (elapsed == 0) {
					BattleScene.spawnParticle("ui_countdown", Layer.ui.getGroup(), 240, FlightGame.screenOffsetY / 2, false);
					SoundPlayer.playSound("count.ogg");
				}

				// the mask fades out while the countdown runs
				pauseMask.setColor(0, 0, 0, .8f - elapsed / duration / 2);
				elapsed += delta;

				if (elapsed >= duration) {
					// Restores the .6 alpha the mask is given in enter, ready for the next pause.
					pauseMask.setColor(0, 0, 0, .6f);
					pauseMask.setVisible(false);
					BattleScene.setLayersFrozen(false);
					SoundPlayer.resumeMusic();

					if (GameHud.popupGroup != null) {
						GameHud.popupGroup.remove();
						GameHud.popupGroup = null;
					}

					// Removing the actor and returning true stops the callback. popupGroup was
					// nulled so later checks see no popup open.
					actor.remove();
					return true;
				}

				return false;
			}
		});

	}

	/**
	 * Presses while a bomb is running do nothing. With none left, the game is paused and a gift
	 * offer is shown instead.
	 */
	public static void useBomb() {
		SoundPlayer.playSound("sure.ogg");
		if (!Bomb.isBombing())
			if (GameState.getBombs() > 0) {

                // Spending the last one from stage 2 onward shows the tip; buildTip applies the
                // same rule at start.
                if (GameState.getBombs() == 1 && GameState.getStage()>1) {
                    tipGroup.setVisible(true);
                }
                GameState.setBombs(GameState.getBombs() - 1);
				Bomb.startBombing();
				GameState.countBombUse();
			} else {
				BattleScene.setLayersFrozen(true);
				SoundPlayer.pauseMusic();
				// When the app info flag isPushGift is "y", the offer is combined with the super
				// gift.
				if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".","isPushGift"))) {
					GiftManager.showGiftEx(9,GiftManager.GiftType.SUPER,
							17,GiftManager.GiftType.BOMB);
				}else{
					GiftManager.showGift(17, GiftManager.GiftType.BOMB);
				}
			}
	}

	/**
	 * Rebuilds one icon per life from scratch, so repeated calls never stack icons.
	 */
	public static void refreshLives() {

		if (lifeGroup.getChildren().size > 0)
			lifeGroup.clear();

		float beforeY = 0;
		// While a boss is present the row moves up 30 to clear the boss bar.
		if(GameState.getBoss()!=null)
			beforeY = 30;
		lifeGroup.setPosition(10, 50 + beforeY);

		for (int i = 0; i < GameState.getLives(); i++) {
			// The region name comes from the slot, for example slot 1 gives "023-2".
			Image image = new Image(UiAtlases.playAtlas.findRegion("0" + (GameState.getSlot() + 22) + "-2"));
			image.setPosition(i * (image.getWidth() + 2), 0);
			image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
			lifeGroup.addActor(image);
		}
	}

	static void buildTip() {
		tipGroup = new Group();
        if (GameState.getBombs()==0 && GameState.getStage()>1) {
            tipGroup.setVisible(true);
        }else{
            tipGroup.setVisible(false);
        }
		Image image = new Image(UiAtlases.playAtlas.findRegion("026"));
		image.setPosition(3, FlightGame.screenOffsetY-105);

		PooledEffect pooledEffect = BattleScene.findParticleTemplate("tishi").spawn(tipGroup, 33, FlightGame.screenOffsetY-32);
		pooledEffect.setContinuous(true);

		tipGroup.addActor(pooledEffect);
		tipGroup.addActor(image);

		LayerManager.addToLayer(Layer.ui, tipGroup);
	}

	/**
	 * Every call marks screen 7 as current, not only the first.
	 */
	public static GameHud getInstance() {
		FlightGame.currentScreen = 7;
		return instance;
	}

	public static void showPausePopup() {
		// Does nothing while the layers are already frozen or the player is dead; popupGroup then
		// keeps its previous value.
		if (!BattleScene.isLayersFrozen() && BattleScene.getPlayer().getHealth() > 0) {
			popupGroup = new Group();
			popupGroup.setPosition(0, 150);
			popupGroup.setWidth(480);
			popupGroup.setHeight(415);
			popupGroup.setOrigin(popupGroup.getWidth() / 2, popupGroup.getHeight() / 2);

			// Starts at zero scale and grows to full size with an elastic overshoot in .3 s.
			popupGroup.setScale(0);
			popupGroup.addAction(Actions.scaleTo(1, 1, .3f, Interpolation.elasticOut));
			pauseMask.setVisible(true);
			BattleScene.setLayersFrozen(true);
			SoundPlayer.pauseMusic();

			LayerManager.addToLayer(Layer.ui, popupGroup);

			Dialogs.togglePauseMenu(1);
		}
	}

	public static void loadResources() {
		UiAtlases.loadPlay();
		BattleScene.registerParticle("warning", "p/warning.p", "p/warning.pack");
		BattleScene.registerParticle("god", "p/god.p", "p/god.pack");
	}

	public static void showMission() {
		
		int y = FlightGame.screenOffsetY / 2 - 50;
		Group effectLayer = BattleScene.getEffectLayer();
		BattleScene.spawnParticle("mission", effectLayer, 240, y, false);

		// Mode 0 shows the stage picked on the rank screen; other modes show the boss level.
		int value = FlightStage.getMode() == 0 ? RankScreen.selectedStage : GameState.getBossLevel();

		NumberLabel numLabel = new NumberLabel(UiAtlases.playAtlas.findRegion("14"), value, -15);
		numLabel.setScale(.2f);
		numLabel.setAlign(4);
		numLabel.setColor(1, 1, 1, 0);
		numLabel.setPosition(340, y - 150);

		effectLayer.addActor(numLabel);
		// The number rises 150 into place while fading in and growing from .2. It holds, then
		// slides 300 right and is removed, about 2.2 s in all.
		SequenceAction action = Actions.sequence();
		action.addAction(Actions.delay(.1f));
		action.addAction(Actions.parallel(Actions.moveBy(0, 150, .5f, Interpolation.pow3Out), Actions.fadeIn(.5f),
				Actions.scaleTo(1, 1, .5f)));
		action.addAction(Actions.delay(1.1f));
		action.addAction(Actions.moveBy(300, 0, .5f));
		action.addAction(Actions.removeActor());
		numLabel.addAction(action);
	}

	public static void useShield() {
		SoundPlayer.playSound("shield.ogg");
		// With a shield left, the sprite layer shakes for .5 s and the plane gets a shield. Without
		// one, the game pauses for a gift offer.
		if (GameState.getShields() > 0) {
			GameState.useShield();

			ShakeAction shake = ShakeAction.shakeGroups(.5f, Layer.sprite);
			UserPlane plane = BattleScene.getPlayer();
			FlightStage.setLayersVisible(false);
			plane.addAction(shake);
			plane.setBulletClearTimer(1);
			plane.updateShield();

			BattleScene.spawnParticle("useshield", BattleScene.getCrystalLayer(), plane.getX(), plane.getY(), false);

		} else {
			BattleScene.setLayersFrozen(true);
			SoundPlayer.pauseMusic();

			if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".","isPushGift"))) {
				GiftManager.showGiftEx(8,GiftManager.GiftType.SUPER,
						15,GiftManager.GiftType.SHIELD);
			}else{
				GiftManager.showGift(15, GiftManager.GiftType.SHIELD);
			}
		}

	}

	private void buildControls() {
		Image image = new Image(UiAtlases.playAtlas.findRegion("01"));
		image.setPosition(0, 0);

		Image coinIcon = new Image(UiAtlases.playAtlas.findRegion("10"));
		Image gemIcon = new Image(UiAtlases.playAtlas.findRegion("9"));

		Button pauseButton = ButtonFactory.createButton(UiAtlases.playAtlas.findRegion("13-2"), UiAtlases.playAtlas
				.findRegion("13-4"));

		Button bombButton = ButtonFactory.createButton(UiAtlases.playAtlas.findRegion("5"));
		Button shieldButton = ButtonFactory.createButton(UiAtlases.playAtlas.findRegion("7"));

		// Both counters start from stored totals; updateProgress then shows the current stage
		// bonus and score.
		coinNumber = new NumberLabel(UiAtlases.playAtlas.findRegion("12"), GameState.getTotalCoins(), -3);
		gemNumber = new NumberLabel(UiAtlases.playAtlas.findRegion("12"), GameState.getTotalGems(), -3);
		bombNumber = new NumberLabel(UiAtlases.playAtlas.findRegion("11"), GameState.getBombs(), 0,
				(byte) 0);
		shieldNumber = new NumberLabel(UiAtlases.playAtlas.findRegion("11"), GameState.getShields(), 0,
				(byte) 6);

		coinIcon.setPosition(1, 0);
		coinNumber.setPosition(coinIcon.getX() + 95, 13);

		gemIcon.setPosition(215, 0);
		gemNumber.setPosition(gemIcon.getX() + 95, 13);

		pauseButton.setPosition(480 - 49, 3);
		bombButton.setPosition(-10, FlightGame.screenOffsetY-78);
		shieldButton.setPosition(480 - 78, FlightGame.screenOffsetY-78);

		bombNumber.setPosition(bombButton.getX() + 95, FlightGame.screenOffsetY-25);
		shieldNumber.setPosition(shieldButton.getX() - 5, FlightGame.screenOffsetY-25);

		LayerManager.addToLayer(Layer.ui, image);
		LayerManager.addToLayer(Layer.ui, coinIcon);
		LayerManager.addToLayer(Layer.ui, gemIcon);
		LayerManager.addToLayer(Layer.ui, coinNumber);
		LayerManager.addToLayer(Layer.ui, gemNumber);
		LayerManager.addToLayer(Layer.ui, pauseButton);
		LayerManager.addToLayer(Layer.ui, bombButton);
		LayerManager.addToLayer(Layer.ui, shieldButton);
		LayerManager.addToLayer(Layer.ui, bombNumber);
		LayerManager.addToLayer(Layer.ui, shieldNumber);

		PooledEffect godEffect = BattleScene.findParticleTemplate("god").setPosition(35, FlightGame.screenOffsetY-125);
		godEffect.setContinuous(true);
		// invisible touch area over the effect that opens the gift offer
		Actor actor = new Actor();
		actor.setPosition(25, FlightGame.screenOffsetY-150);
		actor.setWidth(80);
		actor.setHeight(80);

		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundPlayer.playSound("sure.ogg");
				BattleScene.setLayersFrozen(true);
				SoundPlayer.pauseMusic();
				GiftManager.showGift(3, GiftManager.GiftType.SUPER);
				super.clicked(event, x, y);
			}
		});

		LayerManager.addToLayer(Layer.ui, godEffect);
		LayerManager.addToLayer(Layer.ui, actor);

		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundPlayer.playSound("pause.mp3");

				showPausePopup();
				// Runs whenever popupGroup is non-null after the call, whether or not
				// showPausePopup just built it.
				if (popupGroup != null) {
					popupGroup.addAction(Actions.scaleTo(1, 1, .3f, Interpolation.elasticOut));
					pauseMask.setVisible(true);
					BattleScene.setLayersFrozen(true);
					SoundPlayer.pauseMusic();
				}
				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Greys the button while pressed; touchUp restores white.
				pauseButton.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				pauseButton.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}
		});

		bombButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				useBomb();
				return true;

			}
		});
		

		shieldButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				useShield();
				return true;
			}
		});

	}

	// Fills the boss bar over the first half, then reveals the fill over the second half.
	CallbackAction showProgressAnimation(final float duration, final ClipGroup clip) {
		return CallbackAction.of(new CallbackAction.Callback() {

			float elapsed;

			@Override
			public boolean invoke(float delta, Actor actor) {
				elapsed += delta;

				boolean complete = false;
				// First half: the head rides inside the clip while the visible width grows from 0
				// to full. With duration 2, elapsed .5 gives half width.
				if (elapsed <= duration / 2) {
					if (progressHead.getParent() != clip) {
						progressFrame.setVisible(true);
						progressHead.setVisible(true);
						progressHead.setPosition(0, 0);
						refreshLives();

						clip.addActor(progressHead);
					}

					clip.setClip(0, 0, elapsed * clip.getWidth() / (duration / 2), clip.getHeight());
				} else {

					// Second half, done once: the head returns to the layer at its rest position
					// and the fill goes into the clip. The swap keeps the clip drawn above the
					// head.
					if (progressHead.getParent() == clip) {
						progressHead.setPosition(66, 47);
						progressLayer.addActor(progressHead);

						clip.addActor(progressFill);
						progressLayer.swapActor(progressHead, clip);
					}

					// The fill is revealed from at least 1 pixel up to full width.
					float width = Math.max((elapsed - duration / 2) * clip.getWidth() / (duration / 2), 1);

					clip.setClip(0, 0, width, clip.getHeight());
				}

				if (elapsed >= duration) {
					complete = true;
					// Resetting elapsed lets the same action run again. The offer only appears
					// while the game is not paused and no pause popup is open.
					elapsed = 0;

					if (BattleScene.isLayersFrozen() == false && GameHud.popupGroup == null) {
						if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".","isPushGift"))) {
							BattleScene.setLayersFrozen(true);
							SoundPlayer.pauseMusic();
							GiftManager.showGift(4, GiftManager.GiftType.SUPER);
						}
					}
				}

				return complete;
			}
		});
	}

	/**
	 * Order matters: lifeGroup must exist before refreshLives, and pauseMask is added after the
	 * other ui actors so it draws over them.
	 */
	public void enter(BaseScreen screen) {
		UiAtlases.loadPlay();
		// true arms the one-time boss bar intro in updateProgress.
		this.bossIntroArmed = true;

		lifeGroup = new Group();

		BattleScene.setLayersFrozen(false);

		GameHud.screenListener = screen;
		buildControls();

		pauseMask = new ShapeGroup();
		pauseMask.setRectangle(true, 0, 0, 480, FlightGame.screenOffsetY);
		pauseMask.setColor(0, 0, 0, .6f);
		pauseMask.setVisible(false);

		buildProgress();
		refreshLives();
		LayerManager.addToLayer(Layer.ui, progressLayer);
		LayerManager.addToLayer(Layer.ui, lifeGroup);
		buildTip();
		LayerManager.addToLayer(Layer.ui, pauseMask);

		Dialogs.showBannerTop();

	}

	public void exit() {
		LayerManager.clearLayer(Layer.ui);
		UiAtlases.unloadPlay();
		AssetManager.releaseAll();
		// With no boss set, refreshLives places the life row at its lower position.
		GameState.setBoss((BossEnemy) null);
		FlightGame.setCurrentScreen(-1);
	}

	/**
	 * The head and the bar share position 66,47. The head starts in progressLayer and is moved in
	 * and out of progressBar by the intro animation and updateProgress.
	 */
	void buildProgress() {
		progressLayer = new Group();

		progressFrame = new Image(UiAtlases.playAtlas.findRegion("1"));
		progressFrame.setPosition(11, 46);
		progressFrame.setVisible(false);

		progressFill = new Image(UiAtlases.playAtlas.findRegion("2-2"));
		progressHead = new Image(UiAtlases.playAtlas.findRegion("2"));
		progressHead.setPosition(66, 47);
		progressHead.setVisible(false);

		progressBar = new ClipGroup();
		progressBar.setPosition(66, 47);
		progressBar.setWidth(progressFill.getWidth());
		progressBar.setHeight(progressFill.getHeight());
		progressBar.setVisible(false);

		progressLayer.addActor(progressHead);
		progressLayer.addActor(progressBar);

		LayerManager.addToLayer(Layer.ui, progressFrame);

		energyIcon = new Image(UiAtlases.playAtlas.findRegion("3"));
		energyIcon.setPosition(110, FlightGame.screenOffsetY-30);

		Image image = new Image(UiAtlases.playAtlas.findRegion("4"));

		energyBar = new ClipGroup();
		energyBar.setVisible(false);
		energyBar.setPosition(163, FlightGame.screenOffsetY-27);
		energyBar.setWidth(image.getWidth());
		energyBar.setHeight(image.getHeight());
		energyBar.addActor(image);

		LayerManager.addToLayer(Layer.ui, energyIcon);
		LayerManager.addToLayer(Layer.ui, energyBar);

	}

	/**
	 * Puts the head back at rest, hidden, and takes the fill out of the bar. addActor also takes
	 * the head out of progressBar if it was there.
	 */
	void resetProgress() {
		progressHead.setPosition(66, 47);
		progressHead.setVisible(false);
		progressLayer.addActor(progressHead);

		progressBar.removeActor(progressFill);
	}

	public void updateProgress() {

		coinNumber.setValue(FlightStage.getBonus());
		gemNumber.setValue(FlightStage.getScore());
		bombNumber.setValue(GameState.getBombs());
		shieldNumber.setValue(GameState.getShields());

		hasBoss = GameState.getBoss() != null;
		hasEnergy = GameState.getPowerTimeLeft() > 0;
		
		// Energy width is the power time left over the full-power time, at least 1. For example,
		// 3 left of a full-power time of 10 with width 100 gives 30.
		float energyWidth = GameState.getPowerTimeLeft() * energyBar.getWidth() / GameState.getFullPowerTime();
		if(energyWidth<1)energyWidth = 1;

		if (hasBoss) {

			// Runs once per boss: the intro waits 4 s, then animates for 2 s. bossIntroArmed stays
			// false until the boss is gone.
			if (bossIntroArmed == true) {
				resetProgress();

				DelayAction delay = Actions.delay(4);
				CallbackAction anim = showProgressAnimation(2, progressBar);

				progressBar.addAction(Actions.sequence(delay, anim));
				 GameHud.refreshLives();
				bossIntroArmed = false;
			}

			progressBar.setVisible(true);

			BossEnemy boss = GameState.getBoss();
			 // Above the phase threshold, the bar spans only the hp left down to that threshold.
			 // For example, max 1000, threshold 400 and hp 700 give half width.
			 if (boss.getHealth() > boss.getPhaseThreshold()) {
			 float width = (boss.getHealth() - boss.getPhaseThreshold())
			 * progressBar.getWidth()
			 / (boss.getMaxHealth() - boss.getPhaseThreshold());

			 if(width<1)width = 1;
			 progressBar.setClip(0, 0, width,
			 progressBar.getHeight());
			
			 } else {

				// At or below the threshold, the bar measures hp against the threshold, with the
				// head drawn inside the bar.
				float width = boss.getHealth() * progressBar.getWidth() / boss.getPhaseThreshold();

				if (width < 1)
					width = 1;

				if (progressHead.getParent() != progressBar) {
					progressHead.setPosition(0, 0);
					progressBar.addActor(progressHead);
				}

				progressBar.setClip(0, 0, width, progressBar.getHeight());
			}

		} else {

			// Runs once after a boss leaves, moving the life row back down.
			if (bossIntroArmed == false) {
				refreshLives();
			}

			progressFrame.setVisible(false);
			progressBar.setVisible(false);

			bossIntroArmed = true;
		}

		if (hasEnergy) {
			energyIcon.setVisible(true);
			energyBar.setClip(0, 0,energyWidth, energyBar.getHeight());
			energyBar.setVisible(true);
			
		} else {
			energyIcon.setVisible(false);
			energyBar.setVisible(false);
		}

	}
}
