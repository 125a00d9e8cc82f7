/*
 * Shows a vertically scrolling map of twelve stage nodes. Tapping any reached node opens a detail
 * popup with the boss, stars and buttons, and its confirm button either starts loading a battle or
 * shows a gift. onShow sets the order: initGroups creates fresh groups, buildStageMap fills them
 * and adds them to the UI layer, then buildHeader adds the top bar. Listeners share state through
 * the statics selectedStage, pageIndex and confirmHandled. dispose clears the UI layer and unloads
 * what loadAssets loaded.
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
import com.cylaza.flight.data.AnimationInfo;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.Database;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.StoryText;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.hud.ShapeGroup;
import com.cylaza.flight.hud.effect.OverlayPanel;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.ClipGroup;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.transition.FadeTransition;
import com.cylaza.flight.transition.TileTransition;
import com.myapp.sdkproxy.SdkProxy;

public class RankScreen extends BaseScreen {

	/**
	 * Top bar holding the back and upgrade buttons; buildHeader replaces it and slides it 73 px
	 * down from the screen top.
	 */
	Group header;

	/**
	 * Background images that move at 60% of scrollLayer's offset, both in pan and in the automatic
	 * scroll, to give parallax.
	 */
	Group backdrop;
	/**
	 * Holds each stage's path image, node image, title and touch area; it is added into
	 * scrollLayer, so it scrolls with it.
	 */
	Group stageNodes;
	Group decor;
	/**
	 * Its Y is the scroll offset, which pan clamps to between 0 and 1500 - screenOffsetY.
	 */
	Group scrollLayer;

	/**
	 * The single open detail popup, including its dimmer; showStageDetail removes the previous one
	 * before building a new one.
	 */
	private Group popupGroup;

	/**
	 * Set by the constructor and cleared in dispose.
	 */
	public static RankScreen instance;

	final int originX = 0;
	final int originY = 0;
	/**
	 * Range 0..3, first derived from the reached stage in initGroups and then stepped by fling.
	 */
	static int pageIndex;

	/**
	 * One-based stage shown in the detail popup; table lookups use selectedStage - 1, so it must
	 * stay within 1..12.
	 */
	public static int selectedStage;
	/**
	 * Reset to false in onShow; set by the first confirm on a reached stage.
	 */
	static boolean confirmHandled;

	/**
	 * Per stage {x offset, y offset, scale} for the boss animation in the popup. For stage 2, {30,
	 * -10, 0.8} places it at (140, 120) with scale 0.7.
	 */
	float[][] stageLayouts = { { 40, 0, 0.6499999f }, { 30, -10, 0.8f },
			{ 40, -3, 0.6499999f }, { 30, 10, 0.8f }, { 30, -10, 0.8f },
			{ 30, 0, 0.6499999f }, { 30, -10, 0.6499999f }, { 30, -10, 0.80f },
			{ 30, 0, 0.6499999f }, { 40, 10, 0.8f }, { 30, -10, 0.8f },
			{ 30, 0, 0.6499999f }, };

	/**
	 * Per stage, the star count for each of three rows drawn by addStars. Stage 1, {2, 3, 2},
	 * draws 7 stars.
	 */
	byte[][] starSlots = { { 2, 3, 2 }, { 2, 3, 3 }, { 4, 3, 2 }, { 4, 4, 3 },
			{ 4, 3, 4 }, { 5, 4, 3 }, { 4, 4, 5 }, { 5, 4, 4 }, { 5, 4, 5 },
			{ 5, 5, 4 }, { 4, 5, 5 }, { 5, 5, 5 }, };

	/**
	 * Node x and y offset below the screen top; the y is added to screenOffsetY and the image
	 * height is subtracted to get the bottom-left position.
	 */
	int[][] nodePositions = {
			new int[] { 321, -167 }, // 1
			new int[] { 65, -250 }, // 2
			new int[] { 304, -411 }, // 3
			new int[] { 27, -476 }, // 4
			new int[] { 213, -569 }, // 5
			new int[] { 357, -708 }, // 6
			new int[] { 90, -762 }, // 7
			new int[] { 357, -880 }, // 8
			new int[] { 214, -1010 }, // 9
			new int[] { 29, -1093 }, // 10
			new int[] { 358, -1167 }, // 11
			new int[] { 148, -1245 } // 12
	};

	/**
	 * Anchors for the path images, using the same offset-from-top convention as nodePositions.
	 */
	int[][] nodeOffsets = { new int[] { 0, 0 }, // 1
			new int[] { 133, -193 }, // 2
			new int[] { 80, -282 }, // 3
			new int[] { 97, -444 }, // 4
			new int[] { 37, -513 }, // 5
			new int[] { 282, -577 }, // 6
			new int[] { 167, -723 }, // 7
			new int[] { 146, -798 }, // 8
			new int[] { 295, -912 }, // 9
			new int[] { 91, -1039 }, // 10
			new int[] { 94, -1121 }, // 11
			new int[] { 223, -1192 } // 12
	};

	public RankScreen() {
		instance = this;
	}

	/**
	 * Static so it can run before the screen is built; dispose unloads the same boss data and rank
	 * atlases.
	 */
	public static void loadAssets() {
		Database.preloadBosses();
		UiAtlases.loadRank();
	}

	/**
	 * Pads to three digits for indexes 1..99: 5 gives "005" and 12 gives "012".
	 */
	static String formatIndex(int index) {
		return (index >= 10 ? "0" : "00") + index;
	}

	/**
	 * Removing the old header first keeps repeated calls from stacking bars.
	 */
	private void buildHeader() {
		if (header != null) {
			header.remove();
		}
		header = new Group();
		header.setPosition(0, FlightGame.screenOffsetY);
		Image bgImage = new Image(UiAtlases.rankAtlas
				.findRegion("ui90"));
		bgImage.setPosition(0, 0);
		header.addActor(bgImage);

		final Button backButton = ButtonFactory.createButton(UiAtlases.rankAtlas
				.findRegion("ui511"));
		backButton.setPosition(6, -5);
		// The tint goes gray on touchDown and back to white on touchUp as press feedback; the
		// other buttons here repeat this.
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundPlayer.playSound("back.ogg");
				// false selects the tiled transition rather than an instant switch.
				switchScreen(false);
				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				backButton.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				backButton.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}

		});

		final Button upgradeButton = ButtonFactory.createButton(UiAtlases.rankAtlas
				.findRegion("ui411"));
		upgradeButton.setPosition(395, -5);
		upgradeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundPlayer.playSound("button.ogg");
				FadeTransition trans = FadeTransition.create(0.5f, 0);
				// The UpgradeScreen2 statics are set before changeScreen so the new screen sees
				// them.
				UpgradeScreen2.selectedIndex = 0;
				UpgradeScreen2.returnToResultScreen = false;
				changeScreen(FlightGame.createUpgradeScreen(), trans);
				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				upgradeButton.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				upgradeButton.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}

		});

		header.addActor(backButton);
		header.addActor(upgradeButton);

		PopupManager.showRichButton(240, 0, header);
		header.addAction(Actions.moveBy(0, -73, .9f));
		LayerManager.addToLayer(Layer.ui, header);

	}

	/**
	 * Builds a dimmer plus a 461x315 panel centred on (240, screenOffsetY / 2). The panel starts
	 * at scale 0 and swings out to full size while fading in, then runs the scan effect. It reads
	 * selectedStage, which callers set first.
	 */
	private void showStageDetail() {
		if (popupGroup != null) {
			popupGroup.remove();
		}
		popupGroup = new Group();
		ShapeGroup dimmer = new ShapeGroup();
		dimmer.setColor(0, 0, 0, 0.7f);
		dimmer.setPosition(0, 0);
		// The rectangle extends past every edge so the dimmer covers the whole screen.
		dimmer.setRectangle(true, -300, -200, 1000, 1100);
		popupGroup.addActor(dimmer);
		popupGroup.setPosition(0, 0);
		popupGroup.setOrigin(240.0F, FlightGame.screenOffsetY / 2);
		Group detailGroup = new Group();
		detailGroup.setWidth(461);
		detailGroup.setHeight(315);
		// The panel's x is 240 - 230.5 = 9.5, which centres the 461-wide panel on x = 240.
		detailGroup.setPosition(240.0F - detailGroup.getWidth()
				/ 2, FlightGame.screenOffsetY / 2 - detailGroup.getHeight() / 2);
		detailGroup.setOrigin(detailGroup.getWidth() / 2,
				detailGroup.getHeight() / 2);
		detailGroup.setScale(0);
		detailGroup.setColor(1, 1, 1, 1);

		Image bgImage = new Image(
				UiAtlases.rankSelectAtlas.findRegion("ui600"));
		bgImage.setPosition(0, 0);
		detailGroup.addActor(bgImage);

		AnimationInfo bossInfo = AnimationInfo.getBoss(selectedStage - 1);
		ClipGroup clipGroup = new ClipGroup();
		SimpleAnimation anim = new SimpleAnimation(bossInfo.getTitle() + "_2", "g_0");
		// The scale is 0.1 below the table value: stage 1 gets 0.55 at (150, 130).
		anim.setScale(stageLayouts[selectedStage - 1][2] - 0.1f);
		anim.setPosition(
				110 + stageLayouts[selectedStage - 1][0],
				130 + stageLayouts[selectedStage - 1][1]);
		anim.setOrigin(anim.getWidth() / 2, anim.getHeight() / 2);
		anim.setTouchable(Touchable.disabled);
		// stages not reached yet show a dark silhouette of the boss
		if (selectedStage > GameState.getStage()
				&& !Achievement.getAchievement(3).isUnlocked()) {
			anim.setColor(.1f, .1f, .1f, 1);
		}

		DelayAction appearDelay = Actions.delay(0);
		OverlayPanel effectParticles = BattleScene
				.findParticleTemplate("ui_rank_scan");
		effectParticles.setActive(true);
		CallbackAction scanAction = StageSelectScreen.createScanAction(
				effectParticles, detailGroup.getWidth() / 2 + 8, 134,
				detailGroup);
		SequenceAction appearAction = Actions.sequence(appearDelay, Actions.scaleTo(1, 1,
				0.3f, Interpolation.swingOut), scanAction);
		Image levelCircle;
		Image levelTag;
		Image levelTitle;
		// Unlocking achievement 3 or reaching the stage shows the numbered circle and tag. For
		// stage 3 these are "030" and "3". Otherwise fixed locked images are used.
		if (!Achievement.getAchievement(3).isUnlocked()) {
			if (selectedStage > GameState.getStage()) {
				levelCircle = new Image(
						UiAtlases.rankSelectAtlas.findRegion("047"));
				levelTag = new Image(
						UiAtlases.rankSelectAtlas.findRegion("050"));
				levelTitle = new Image(
						UiAtlases.rankSelectAtlas.findRegion("049-1"));
			} else {
				levelCircle = new Image(
						UiAtlases.rankSelectAtlas.findRegion(formatIndex(29 + selectedStage
								- 1)));

				levelTag = new Image(
						UiAtlases.rankSelectAtlas.findRegion(selectedStage + ""));
				levelTitle = new Image(
						UiAtlases.rankSelectAtlas.findRegion("049"));
			}
		} else {
			levelCircle = new Image(
					UiAtlases.rankSelectAtlas.findRegion(formatIndex(29 + selectedStage - 1)));

			levelTag = new Image(
					UiAtlases.rankSelectAtlas.findRegion(selectedStage + ""));
			levelTitle = new Image(
					UiAtlases.rankSelectAtlas.findRegion("049"));
		}

		levelCircle.setPosition(290, 52);
		levelTag.setPosition(287, 100);
		levelTitle.setPosition(292,  175);
		detailGroup.addActor(levelCircle);
		detailGroup.addActor(levelTag);
		detailGroup.addActor(levelTitle);

		clipGroup.setWidth(433);
		clipGroup.setHeight(248);
		// Crops the boss animation to the panel's window, x 0..433 and y 8..240.
		clipGroup.setClip(0, 8, 433, 232);

		clipGroup.addActor(anim);
		detailGroup.addActor(clipGroup);

		// The panel itself ignores touches, so only its buttons respond.
		detailGroup.setTouchable(Touchable.childrenOnly);

		detailGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(.1f),appearAction)));
		// Stars are anchored on the title image, so moving levelTitle moves them too.
		addStars(detailGroup, selectedStage - 1, levelTitle.getX(),
				levelTitle.getY());
		
		
		final Button closeButton = ButtonFactory.createButton(UiAtlases.rankSelectAtlas
				.findRegion("ui621"));
		closeButton.setPosition(402, 22);
		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Removing popupGroup also removes the dimmer.
				popupGroup.remove();
				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				closeButton.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				closeButton.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}

		});
		detailGroup.addActor(closeButton);

		final Button confirmButton = ButtonFactory.createButton(
				UiAtlases.rankSelectAtlas.findRegion("ui611"));
		confirmButton.setPosition(138, 252);
		confirmButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				SoundPlayer.playSound("sure.ogg");

				// A stage unlocked only for viewing by achievement 3 is still refused here with a
				// toast.
				if (selectedStage > GameState.getStage()) {
					Dialogs.showToastShort(StoryText.locked.getText());
				} else {

					FlightStage.setMode((byte) 0);
					// confirmHandled lets only the first confirm on a reached stage start loading or
					// the gift; later taps do nothing until onShow clears the flag again.
					if(!confirmHandled) {
						confirmHandled= true;
						// The app info value must be "y", case ignored; stage 1 still skips the
						// gift and loads directly.
						if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".",
								"isPushGift"))) {
							// 礼包处理
							if (GameState.getStage() == 1) {
								GameState.markCleared();
								LoadingScreen.showLoading(0, RankScreen.this);
							} else {
								GiftManager.showGift(4,
										GiftManager.GiftType.RANK_SEL_GIFT);
							}
						} else {
							GameState.markCleared();

							LoadingScreen.showLoading(0, RankScreen.this);
						}
					}
				}

				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				confirmButton.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				confirmButton.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}

		});
		detailGroup.addActor(confirmButton);

		popupGroup.addActor(detailGroup);
		LayerManager.addToLayer(Layer.ui, popupGroup);
		// The guide for message 2 goes on top of the newly built popup.
		if (!GameState.isMessageSeen(2)) {
			showGuide(2);
		}
	}

	/**
	 * Fixes the order for the screen: initGroups must run before buildStageMap, because
	 * buildStageMap adds to the groups and spawns the particle that initGroups registers.
	 */
	@Override
	public void onShow() {
		FlightGame.setCurrentScreen(3);
		selectedStage = GameState.getStage();
		// Values beyond 12 are clamped, because every per-stage table has 12 rows; stage 13 shows
		// as 12.
		if (selectedStage > 12) {
			selectedStage = 12;
		}
		initGroups();
		buildStageMap(originX, originY);
		PopupManager.hideAll();
		PopupManager.showBottomBar();
		buildHeader();
		confirmHandled = false;
		// The stage-select tutorial comes first; the upgrade hint (13) is shown only after stage 1
		// and only if neither 13 nor 8 has been seen.
		if (!GameState.isMessageSeen(2)) {
			PopupManager.showMessage(this, 2,
					new String[] { StoryText.teach4.getText() }, null);
		} else if (GameState.getStage() > 1
				&& !(GameState.isMessageSeen(13) || GameState.isMessageSeen(8))) {
			PopupManager.showMessage(this, 13,
					new String[] { StoryText.teach12.getText() }, null);

		}
	}

	/**
	 * Stacks three background images scaled 2x at 0, 598 and 1092 px below the top, then builds
	 * each stage. Each node is "ui30" for the current stage, "ui32" shifted (5, -5) for earlier
	 * stages, or "ui31" with a "ui7" path for unreached ones.
	 */
	void buildStageMap(int originX, int originY) {
		Image bgImage = new Image(UiAtlases.rankBgAtlas.findRegion("ui0"));
		bgImage.setPosition(0, FlightGame.screenOffsetY - bgImage.getHeight());
		bgImage.setScale(2);

		backdrop.addActor(bgImage);
		bgImage = new Image(UiAtlases.rankBgAtlas.findRegion("ui20"));
		bgImage.setPosition(364, FlightGame.screenOffsetY - 598
				- bgImage.getHeight());
		bgImage.setScale(2);
		backdrop.addActor(bgImage);
		bgImage = new Image(UiAtlases.rankBgAtlas.findRegion("ui21"));
		bgImage.setPosition(0, FlightGame.screenOffsetY - 1092
				- bgImage.getHeight());
		bgImage.setScale(2);
		backdrop.addActor(bgImage);

		// Node i counts as reached when the stage is greater than i; stage 4 therefore marks i =
		// 0..3 as reached.
		for (int i = 0; i < nodePositions.length; i++) {
			Image levelBase;
			Image levelNode = null;
			if (GameState.getStage() > i) {
				if (Math.min(GameState.getStage(), 12) == i + 1) {
					levelNode = new Image(UiAtlases.rankAtlas
							.findRegion("ui30"));
					levelNode.setPosition(nodePositions[i][0],
							FlightGame.screenOffsetY + nodePositions[i][1]
									- levelNode.getHeight());
				} else {

					levelNode = new Image(UiAtlases.rankAtlas
							.findRegion("ui32"));
					levelNode.setPosition(nodePositions[i][0] + 5,
							FlightGame.screenOffsetY + nodePositions[i][1] - 5
									- levelNode.getHeight());
				}
				if (i > 0) {
					levelBase = new Image(UiAtlases.rankAtlas
							.findRegion("ui6" + (i >= 10 ? "" : "0") + i));
				} else {
					levelBase = null;
				}
			} else {
				levelNode = new Image(UiAtlases.rankAtlas
						.findRegion("ui31"));
				levelBase = new Image(UiAtlases.rankAtlas
						.findRegion("ui7" + (i >= 10 ? "" : "0") + i));
				levelNode.setPosition(nodePositions[i][0], FlightGame.screenOffsetY
						+ nodePositions[i][1] - levelNode.getHeight());
			}

			if (levelBase != null) {
				levelBase.setPosition(nodeOffsets[i][0], FlightGame.screenOffsetY
						+ nodeOffsets[i][1] - levelBase.getHeight());

			}
			// Locked stages show title "003" unless achievement 3 is unlocked; otherwise the title
			// is formatIndex(i + 4), so the first stage gets "004".
			String name = "003";
			if (Achievement.getAchievement(3).isUnlocked()) {
				name = formatIndex(i + 4);
			} else if (GameState.getStage() > i) {
				name = formatIndex(i + 4);
			}

			Image levelTitle = new Image(UiAtlases.rankAtlas
					.findRegion(name));
			// Centres the title above the node, 5 px over its top edge.
			levelTitle.setPosition(levelNode.getX() + levelNode.getWidth() / 2
					- levelTitle.getWidth() / 2, levelNode.getY()
					+ levelNode.getHeight() + 5);

			if (levelBase != null) {
				stageNodes.addActor(levelBase);
			}
			stageNodes.addActor(levelNode);
			stageNodes.addActor(levelTitle);
			// the newest reached stage blinks its path a few times
			if (GameState.getStage() == i + 1) {
				// levelBase is non-null here, because getStage() == i + 1 puts i in the reached
				// branch and i != 0.
				if (i != 0) {
					levelBase.addAction(Actions.repeat(
							3,
							Actions.sequence(Actions.delay(0.2f),
									Actions.visible(false), Actions.delay(0.2f),
									Actions.visible(true))));
				}
			}
			// Only reached stages get a touch area. It is padded 10 px on each side horizontally
			// and 20 px above and below, so a 60x60 node gets an 80x100 area.
			if (GameState.getStage() >= i + 1) {
				Actor touchNode = new Actor();
				final int stageIndex = i;
				final Image image = levelNode;
				touchNode.setPosition(levelNode.getX() - 10,
						levelNode.getY() - 20);
				touchNode.setWidth(levelNode.getWidth() + 20);
				touchNode.setHeight(levelNode.getHeight() + 40);

				touchNode.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						SoundPlayer.playSound("button.ogg");

						// selectedStage is set before showStageDetail, which reads it.
						if (selectedStage != stageIndex + 1) {
							selectedStage = stageIndex + 1;
						}
						showStageDetail();
						super.clicked(event, x, y);
					}

					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						image.setColor(Color.GRAY);
						return super.touchDown(event, x, y, pointer, button);
					}

					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {
						image.setColor(Color.WHITE);
						super.touchUp(event, x, y, pointer, button);
					}

				});
				stageNodes.addActor(touchNode);
			}
		}
		// after a short delay, spawn the "choose" particle on the current stage
		stageNodes.addAction(CallbackAction.of(new CallbackAction.Callback() {
			float elapsed = 0;

			@Override
			public boolean invoke(float delta, Actor actor) {
				if (elapsed >= 1.3) {
					BattleScene.spawnParticle("choose", stageNodes,
							nodePositions[Math.min(GameState.getStage(), 12) - 1][0] + 41,
							FlightGame.screenOffsetY + nodePositions[Math
									.min(GameState.getStage(), 12) - 1][1] - 25,
							true);
					return true;
				}
				elapsed += delta;
				return false;
			}
		}));

		scrollLayer.addActor(stageNodes);
		scrollLayer.addActor(decor);
		// Scrolls when the current node would sit below y = 250, moving it up to 250. With
		// screenOffsetY 800 and stage 9 (y -1010) the node is at -210, so scrollLayer moves to 460
		// and backdrop to 276.
		if (FlightGame.screenOffsetY + nodePositions[Math.min(GameState.getStage(),12) - 1][1] < 250) {
			scrollLayer.addAction(Actions.moveTo(
					scrollLayer.getX(),
					-(FlightGame.screenOffsetY
							+ nodePositions[Math.min(GameState.getStage(),12) - 1][1] - 250),
					0.3f));
			backdrop.addAction(Actions.moveTo(
					backdrop.getX(),
					-(FlightGame.screenOffsetY
							+ nodePositions[Math.min(GameState.getStage(),12) - 1][1] - 250)
							* 60 / 100, 0.3f));
		}
		// backdrop is added first and scrollLayer last, so scrollLayer draws on top and its touch
		// nodes are hit before dragArea.
		LayerManager.addToLayer(Layer.ui, backdrop);
		setupPanListener();
		LayerManager.addToLayer(Layer.ui, scrollLayer);
	}

	/**
	 * Row i starts 22 px higher per row, and stars sit 12 px apart, offset (38, 6) from (px, py).
	 */
	void addStars(Group group, int index, float px, float py) {
		for (int i = 0; i < starSlots[index].length; i++) {
			for (int j = 0; j < starSlots[index][i]; j++) {
				Image starImage = new Image(
						UiAtlases.rankSelectAtlas.findRegion("048"));
				starImage.setPosition(38 + px + j * 12, 6 + py + i * 22);
				group.addActor(starImage);
			}
		}

	}

	public void switchScreen(boolean instant) {
		// instant switches to the main menu without a transition.
		TileTransition trans = instant ? null : TileTransition.create(0.3f, 2,
				240, Interpolation.circleOut);
		changeScreen(FlightGame.createMainMenuScreen(), trans);
	}

	@Override
	public void onHide() {

	}

	/**
	 * Registers the "choose" particle that buildStageMap spawns later. It recreates the groups on
	 * each call. pageIndex is (stage - 1) / 3, capped at 3: stage 7 gives 2, and stage 13 gives 4,
	 * which becomes 3.
	 */
	void initGroups() {

		BattleScene.registerParticle("choose", "p/choose.p", "p/choose.pack");

		stageNodes = new Group();
		decor = new Group();
		scrollLayer = new Group();
		backdrop = new Group();

		pageIndex = ((GameState.getStage() - 1) / 3);

		if (pageIndex > 3) {
			pageIndex = 3;
		}
	}

	/**
	 * Undoes loadAssets, clears the shared UI layer and resets the current-screen id to -1.
	 */
	@Override
	public void dispose() {
		LayerManager.clearLayer(Layer.ui);
		Database.unloadBosses();
		UiAtlases.unloadRank();
		FlightGame.setCurrentScreen(-1);
		instance = null;
	}

	/**
	 * One listener serves both dragArea and scrollLayer, so drags work over empty space and over
	 * nodes alike.
	 */
	void setupPanListener() {
		final ActorGestureListener panListener = new ActorGestureListener() {

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Negative vertical velocity steps pageIndex down; both directions clamp it to
				// 0..3.
				if (velocityY < 0) {
					pageIndex--;
					if (pageIndex <= 0) {
						pageIndex = 0;
					}
				} else {
					pageIndex++;
					if (pageIndex >= 4) {
						pageIndex = 3;
					}
				}
				super.fling(event, velocityX, velocityY, button);
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// The new Y is clamped to [0, 1500 - screenOffsetY]; with screenOffsetY 800 the
				// limit is 700.
				float to = scrollLayer.getY() + deltaY;
				float top = 0;
				if (to < top) {
					to = top;
				} else if (to > 1500 - FlightGame.screenOffsetY) {
					to = 1500 - FlightGame.screenOffsetY;
				}
				scrollLayer.setY(to);
				// the backdrop scrolls slower for a parallax effect
				backdrop.setY(to * 60 / 100);

				super.pan(event, x, y, deltaX, deltaY);
			}

			@Override
			public void touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
			}

		};

		// Spans the full 480 width from y 142 up to screenOffsetY - 71, roughly the space between
		// the bottom bar area and the header.
		Actor dragArea = new Actor();
		dragArea.setPosition(0, 142);
		dragArea.setWidth(480);
		dragArea.setHeight(FlightGame.screenOffsetY - 73
				- 140);
		dragArea.addListener(panListener);

		LayerManager.addToLayer(Layer.ui, dragArea);
		scrollLayer.addListener(panListener);

	}

	/**
	 * Places the hint relative to the popup's confirm button: the panel bottom is near
	 * screenOffsetY / 2 - 157 and confirm sits 252 above it. Its click marks the message seen and
	 * loads the battle directly, without checking confirmHandled or the gift setting.
	 */
	public void showGuide(int id) {

		if (id == 2) {

			PopupManager
					.showHint(
							190,
							FlightGame.screenOffsetY / 2 - 157 + 252 + 20 - 50,
							100, 100, new ClickListener() {
								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									SoundPlayer.playSound("button.ogg");
									GameState.setMessageSeen(id, true);
									GiftStorage.save(0, null);
									FlightStage.setMode((byte) 0);
									GameState.markCleared();
									LoadingScreen.showLoading(0,
											RankScreen.this);
									super.clicked(event, x, y);
								}
							});
		}
	}

	/**
	 * Switches to the main menu with no transition.
	 */
	public void leave() {

		switchScreen(true);
	}

	/**
	 * Id 2 points at the first node and opens its popup with stage 1 selected. Id 13 points at the
	 * upgrade button and opens the upgrade screen with selectedIndex -1. Other ids do nothing.
	 */
	public void showTutorial(final int id) {

		if (id == 2) {
			PopupManager.showHint(nodePositions[0][0] - 10,
					FlightGame.screenOffsetY + nodePositions[0][1] - 60 - 20,
					100, 100,
					new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							SoundPlayer.playSound("button.ogg");
							selectedStage = 1;

							showStageDetail();
							super.clicked(event, x, y);
						}
					});

		} else if (id == 13) {
			PopupManager.showHint(
					395, FlightGame.screenOffsetY - 73 - 20, 80, 80,
					new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							SoundPlayer.playSound("button.ogg");
							GameState.setMessageSeen(id, true);
							GiftStorage.save(0, null);
							FadeTransition trans = FadeTransition.create(0.5f,
									0);
							UpgradeScreen2.selectedIndex = -1;
							UpgradeScreen2.returnToResultScreen = false;
							changeScreen(FlightGame.createUpgradeScreen(),
									trans);
							super.clicked(event, x, y);
						}
					});
		}
	}

}
