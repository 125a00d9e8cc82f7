/*
 * Builds and removes the game's scene2d overlays: a bottom bar of buy buttons with gem, bomb and
 * shield counters, a VIP panel, a daily reward panel, tutorial hints, story popups and message
 * boxes. All state is static, and most show methods first remove the group they last built, then
 * build a new one and add it to the ui layer through LayerManager. showTip makes no group of its
 * own; it draws into the shared popup that showStory or showPopup has just created. The daily
 * reward flow runs from showVipPanel through checkDailyReward, which compares the stored last date
 * via daysSinceLast to set streakDay and signedToday. The gift button opens showGiftPanel, whose
 * reward button grants the day's items, records today, shows showBoomAward and then calls
 * closeGiftPanel. refreshCounters adds to bottomBar, so showBottomBar must run before any path
 * that reaches it.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.action.motion.CallbackAction.Callback;
import com.cylaza.flight.hud.NumberLabel;
import com.cylaza.flight.hud.ShapeGroup;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.GiftManager.GiftType;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.transition.FadeTransition;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.StoryText;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.GameHud;
import com.myapp.sdkproxy.SdkProxy;

import java.util.Calendar;

/**
 * The Popup Manager handles all popup windows.
 */
public class PopupManager {

	/**
	 * Each field holds the group last shown for its overlay, so the next show call or hideAll can
	 * take it off the stage.
	 */
	private static Group bottomBar;
	private static Group vipPanel;
	private static Group giftPanel;
	private static ShapeGroup dimmer;
	private static Group boomEffect;
	private static NumberLabel gemCounter;
	private static NumberLabel bombCounter;
	private static NumberLabel shieldCounter;
	/**
	 * Set by checkDailyReward and by the reward button; while true, the reward button grants
	 * nothing and the current day's tile is stamped.
	 */
	public static boolean signedToday;
	/**
	 * Index of the reward due next, from 0 to 7; checkDailyReward keeps it there by folding values
	 * of 6 and above onto 6 or 7.
	 */
	public static int streakDay = 0;
	/**
	 * Only the length is read: it sets the number of day tiles that showGiftPanel draws, seven
	 * here.
	 */
	private static String[] rewardDays = { "005", "006", "007", "008", "009", "010",
			"011" };

	/**
	 * The index drawn in the day-6 reward picks the text from here and the item granted, so the
	 * order must match that switch.
	 */
	private static String[] randomItemNames = { StoryText.shield1.getText(),
			StoryText.bomb1.getText(), StoryText.life1.getText() };
	/**
	 * Date of the last reward taken, with a 1-based month as Calendar gives +1. The reward button
	 * overwrites it.
	 */
	public static int lastYear = 2014;
	public static int lastMonth = 2;
	public static int lastDay = 17;
	/**
	 * Non-null only between showVipPanel, when the day's reward was still unclaimed, and the first
	 * closeGiftPanel.
	 */
	private static Group giftBadge;
	private static Group achievementBadge;
	/**
	 * Shared by showStory, showTip, showPopup and showMessage, so opening one of them replaces
	 * whatever the others last built.
	 */
	private static Group popup;
	/**
	 * Kept apart from popup, so a hint can sit over a story or message popup without removing it.
	 */
	private static Group hintOverlay;

	/**
	 * Returns how many days have passed since the given date, or 100 when
	 * it lies too far back.
	 */
	private static int daysSinceLast(Calendar now, int yearLast,
			int monthLast, int dayLast) {
		// Calendar months are 0-based, so the +1 below puts the current month on the same 1-based
		// scale as lastMonth.
		int yearNow = now.get(Calendar.YEAR);
		int monthNow = now.get(Calendar.MONTH) + 1;
		int dayNow = now.get(Calendar.DAY_OF_MONTH);
		int daysSince = 100;

		// Gaps of two years or more, or two months or more, skip both branches and keep 100, which
		// checkDailyReward reads as a broken streak.
		if (yearNow - yearLast < 2) {
			if ((yearNow - yearLast) * 12 + monthNow - monthLast < 2) {
				// Every whole month between the two dates counts as the length of the last month.
				// For example, a last date of 2014-2-17 and a current date of 2014-3-18 take the
				// 28-day branch and give 1 * 28 + 18 - 17 = 29.
				if (monthLast == 1 || monthLast == 3 || monthLast == 5
						|| monthLast == 7 || monthLast == 8 || monthLast == 10
						|| monthLast == 12) {
					// Across a month end, a last date of Jan 31 and a current date of Feb 1 give 1
					// * 31 + 1 - 31 = 1, so the streak goes on.
					daysSince = ((yearNow - yearLast) * 12 + monthNow - monthLast)
							* 31 + dayNow - dayLast;
				} else if (monthLast == 4 || monthLast == 6 || monthLast == 9
						|| monthLast == 11) {
					daysSince = ((yearNow - yearLast) * 12 + monthNow - monthLast)
							* 30 + dayNow - dayLast;

				} else {
					daysSince = ((yearNow - yearLast) * 12 + monthNow - monthLast)
							* 28 + dayNow - dayLast;

				}
			}
		}

		return daysSince;
	}

	/**
	 * Takes every panel and popup this manager shows off the stage. The fields keep their groups,
	 * as closeGiftPanel keeps the removed dimmer; the show methods replace them.
	 */
	public static void hideAll() {
		// Null entries are skipped, so this is harmless before any panel has been shown.
		Group[] groups = { bottomBar, vipPanel, giftPanel, dimmer, boomEffect, popup, hintOverlay };
		for (Group g : groups) {
			if (g != null) {
				g.remove();
			}
		}
	}

	public static void showBackground() {
		// Added on each call without keeping a reference, so hideAll cannot remove this image.
		Image img = new Image(UiAtlases.publicBgAtlas.findRegion("ui0"));
		img.setPosition(0, 0);
		LayerManager.addToLayer(Layer.ui, img);
	}

	/**
	 * Displays a highlight box.
	 */
	public static void showHint(final float x, final float y, final float w,
			final float h, final float delay, final ClickListener listener) {
		if (hintOverlay != null) {
			hintOverlay.remove();
		}
		hintOverlay = new Group();
		ShapeGroup sg = new ShapeGroup();
		// The rectangle reaches well past the 480-wide layout on every side, so the tint and the
		// overlay cover the whole screen.
		sg.setRectangle(true, -480, -248, 1000, 1500);
		sg.setColor(0, 0, 0, 0.4f);
		hintOverlay.addActor(sg);
		final Actor hitArea = new Actor();
		hitArea.setPosition(x, y);
		hitArea.setWidth(w);
		hitArea.setHeight(h);
		// Only this small actor has a listener, so the overlay closes only when the highlighted
		// area is clicked.
		hitArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				// The field is cleared before the caller's listener runs, so a listener that opens
				// a new hint is not undone by this removal.
				hintOverlay.remove();
				hintOverlay = null;
				if (listener != null) {
					listener.clicked(e, x, y);
				}
			}
		});
		hintOverlay.addActor(hitArea);
		// invoke returns false while it waits and true once the hand effect has been placed.
		hintOverlay.addAction(CallbackAction.of(new Callback() {
			float elapsed = 0;

			@Override
			public boolean invoke(float delta, Actor actor) {
				// elapsed sums frame deltas until it reaches delay. With delay 0 the hand appears
				// on the first invoke.
				if (elapsed >= delay) {
					// The hand is scaled by the larger side over 100 on both axes. For example, w
					// 200 and h 50 give a scale of 2 for x and for y.
					float scaleX = Math.max((w / 100), (h / 100));
					float scaleY = Math.max((w / 100), (h / 100));
					Dialogs.showEffectMoveToActor(hitArea, "hand", hintOverlay,
							240,
							FlightGame.screenOffsetY - 200, scaleX, scaleY);
					return true;
				} else {
					elapsed += delta;
					return false;
				}
			}
		}));
		LayerManager.addToLayer(Layer.ui, hintOverlay);
	}

	public static void showHint(float x, float y, float w, float h,
			ClickListener listener) {
		showHint(x, y, w, h, 0, listener);
	}

	/**
	 * Displays story.
	 */
	public static void showStory(int id) {
		// if story already seen or stage has not reached
		if (GameState.isMessageSeen(id)
				|| ((id == 3 || id == 9) && GameState.getStage() != RankScreen.selectedStage)) {
			return;
		}

		// The old popup is not removed first, unlike in showPopup and showMessage.
		popup = new Group();
		ShapeGroup sg = new ShapeGroup();
		sg.setRectangle(true, -480, -200, 1000, 1500);
		sg.setColor(0, 0, 0, 0.5f);
		popup.addActor(sg);
		String[] lines = null;
		switch (id) {
		case 3:
			// The stage number picks the text, for example storyBegin2, and each newline in it
			// becomes one label.
			lines = StoryText.valueOf("storyBegin" + RankScreen.selectedStage)
					.getText().split("\\n");
			// Layers stay frozen until the player touches the popup, which unfreezes them and
			// removes it.
			BattleScene.setLayersFrozen(true);
			popup.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					BattleScene.setLayersFrozen(false);
					popup.remove();
					return super.touchDown(event, x, y, pointer, button);
				}
			});
			break;
		case 4:
			lines = new String[] { StoryText.teach9.getText() };
			GameState.addShield();
			BattleScene.setLayersFrozen(true);
			// These two stories are marked seen at once, so they show only once. Ids 3 and 9 are
			// not marked seen here.
			GameState.setMessageSeen(id, true);
			// The tip is drawn into the popup built above, with a hit area that uses the shield or
			// the bomb when tapped.
			showTip(448, FlightGame.screenOffsetY - 32, 4, null);
			break;

		case 5:
			lines = new String[] { StoryText.teach8.getText() };
			GameState.addBomb();
			BattleScene.setLayersFrozen(true);
			GameState.setMessageSeen(id, true);
			showTip(33, FlightGame.screenOffsetY - 32, 5, null);
			break;
		case 6:
		case 7:
		case 8:
			// These stories have no text, so nothing is shown.
			return;
		case 9:
			lines = StoryText.valueOf("storyEnd" + RankScreen.selectedStage)
					.getText().split("\\n");
			BattleScene.setLayersFrozen(true);
			popup.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					BattleScene.setLayersFrozen(false);
					popup.remove();
					return super.touchDown(event, x, y, pointer, button);
				}
			});
			break;
		}

		Image img = new Image(UiAtlases.publicAtlas.findRegion("01"));
		// The panel starts just below the bottom edge and slides up to y 30 in 0.3 seconds. The
		// labels become visible after the same 0.3 seconds, so they appear once it lands.
		img.setPosition(240 - img.getWidth() / 2, -img.getHeight() - 30);
		img.addAction(Actions.moveTo(240 - img.getWidth() / 2, 30, 0.3f));
		popup.addActor(img);

		int y = 70;
		for (int i = 0; i < lines.length; i++) {
			Label label = Dialogs.createLabel(lines[i], Color.WHITE, 1);
			// Scene2d y grows upward, so each line sits 25 pixels above the one before, starting
			// at y 70.
			label.setPosition(166, y + i * 25);
			label.setVisible(false);
			label.addAction(Actions.sequence(Actions.delay(0.3f),
					Actions.visible(true)));
			popup.addActor(label);
		}

		Image arrow = new Image(UiAtlases.publicAtlas.findRegion("04"));
		arrow.setPosition(img.getX() + 393, 140);
		// The arrow blinks on a cycle of 0.6 seconds, hidden for 0.3 and shown for 0.3, for as
		// long as the popup lives.
		arrow.addAction(Actions.forever(Actions.sequence(Actions.visible(false),
				Actions.delay(0.3f), Actions.visible(true), Actions.delay(0.3f))));
		popup.addActor(arrow);
		LayerManager.addToLayer(Layer.ui, popup);
	}

	/**
	 * Displays tip.
	 */
	static void showTip(final int x, final int y, final int popupType,
			final Group targetGroup) {
		// The popup field must already hold a group, as set up by showStory or showPopup, because
		// the effect and hit area go into it.
		PooledEffect effect = null;

		// Only types 4, 5, 7, 8, 9 and 12 spawn an effect; types 4 and 5 loop it, and 8 and 9
		// nudge its position by a few pixels.
		if (popupType == 4 || popupType == 5) {
			effect = BattleScene.findParticleTemplate("tishi").spawn(popup, x, y);
			effect.setContinuous(true);
		} else if (popupType == 7) {
			effect = BattleScene.findParticleTemplate("ui_tishi2")
					.spawn(popup, x, y);
		} else if (popupType == 8) {
			effect = BattleScene.findParticleTemplate("ui_tishi1").spawn(popup, x + 3,
					y + 10);
		} else if (popupType == 9 || popupType == 12) {
			effect = BattleScene.findParticleTemplate("ui_tishi3").spawn(popup, x + 8,
					y);
		}
		Actor hitArea = new Actor();
		hitArea.setWidth(92);
		hitArea.setHeight(64);
		// The 92 by 64 hit area is centred on (x, y). For example, x 448 spans 402 to 494.
		hitArea.setPosition(x - hitArea.getWidth() / 2, y - hitArea.getHeight() / 2);
		hitArea.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Type 8 selects slot 1 and opens popup type 9, whose tip buys upgrade 1, so the
				// upgrade tutorial runs as 8 then 9. Types 7 and 8 leave the popup in place: 7
				// changes screen and 8 replaces it through showPopup.
				switch (popupType) {
				case 4:
					GameHud.useShield();
					BattleScene.setLayersFrozen(false);
					popup.remove();
					break;
				case 5:
					GameHud.useBomb();
					BattleScene.setLayersFrozen(false);
					popup.remove();
					break;

				case 9:
					UpgradeScreen2.instance.purchaseUpgrade(1);
					popup.remove();
					break;
				case 7:
					UpgradeScreen2.returnToResultScreen = true;
					MainMenu.instance.changeScreen(FlightGame.createUpgradeScreen());
					break;
				case 12:
					MainMenu.animateCounters = false;
					UpgradeScreen2.instance
							.changeScreen(FlightGame.createResultScreen());
					popup.remove();
					// Marking message 12 seen stops this step from running again.
					GameState.setMessageSeen(12, true);
					break;
				case 8:
					UpgradeScreen2.instance.selectSlot(1);
					showPopup(9, targetGroup);
					break;
				}
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		popup.addActor(hitArea);
		popup.addActor(effect);
		LayerManager.addToLayer(Layer.ui, popup);

	}

	/**
	 * Displays prize.
	 */
	public static void showRichButton(int x, int y, Group targetGroup) {
		Actor hitArea = new Actor();
		// A 120 by 120 click area is centred on the particle spawned at (x, y).
		hitArea.setBounds(x - 60, y - 60, 120, 120);
		BattleScene.spawnParticle("tuhaojin", targetGroup, x, y, true);
		hitArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundPlayer.playSound("sure.ogg");
				GiftManager.showGift(10, GiftType.TUHAOJIN);
				super.clicked(event, x, y);
			}
		});
		targetGroup.addActor(hitArea);
	}

	/**
	 * Displays pop up window.
	 */
	static void showPopup(final int popupType, final Group targetGroup) {
		// The previous popup is removed, so only one tip popup is on stage at a time.
		if (popup != null) {
			popup.remove();
		}
		popup = new Group();
		ShapeGroup sg = new ShapeGroup();
		sg.setRectangle(true, -480, -200, 1000, 1500);
		sg.setColor(0, 0, 0, 0.5f);
		popup.addActor(sg);
		switch (popupType) {
		case 4:
			BattleScene.setLayersFrozen(true);
			showTip(340, 140, 4, targetGroup);
			
			break;
		case 5:
			BattleScene.setLayersFrozen(true);
			showTip(391, FlightGame.screenOffsetY - 42, 5, targetGroup);
			break;
		case 7:
			// Types 7 and 8 move targetGroup into the popup, above the dimming rectangle, so the
			// control being taught stays bright and reachable.
			popup.addActor(targetGroup);
			showTip(95, FlightGame.screenOffsetY - 50, 7, targetGroup);
			break;

		case 9:
			showTip(264, 409, 9, targetGroup);
			break;
		case 8:
			popup.addActor(targetGroup);
			// The tip is placed over slot 1: 35 pixels right of its x, and its y shifted by
			// screenOffsetY - 279 + 50.
			showTip((int) (UpgradeScreen2.slotGroups[1].getX() + 35),
					(int) (FlightGame.screenOffsetY - 279 + UpgradeScreen2.slotGroups[1]
							.getY() + 50), 8, targetGroup);
			break;
		case 12:
			// The continue button here is only drawn; the tap is handled by the type 12 tip hit
			// area that showTip places over it.
			Button continueButton = ButtonFactory
					.createButton(UiAtlases.upgradeAtlas.findRegion("521"),
							UiAtlases.upgradeAtlas.findRegion("522"));
			continueButton.setPosition(3, FlightGame.screenOffsetY - 81);
			popup.addActor(continueButton);
			showTip(67, FlightGame.screenOffsetY - 55, 12, targetGroup);
			break;
		}

		LayerManager.addToLayer(Layer.ui, popup);
	}

	/**
	 * Displays text guide.
	 * @param screen the current screen
	 * @param id the info id
	 * @param lines the message lines
	 * @param targetGroup target group
	 */
	public static void showMessage(final Screen screen, final int id, final String[] lines,
			final Group targetGroup) {
		// Removed before the checks below, so a seen or null message still closes the current
		// popup.
		if (popup != null) {
			popup.remove();
		}

		// Nothing here marks the id as seen; that is left to the code reached through the click
		// handlers below.
		if (GameState.isMessageSeen(id)) {
			return;
		}

		if (lines == null) {
			return;
		}

		popup = new Group();
		ShapeGroup sg = new ShapeGroup();
		sg.setRectangle(true, -480, -248, 1000, 1500);
		sg.setColor(0, 0, 0, 0.3f);
		popup.addActor(sg);
		final Group messageBox = new Group();
		messageBox.setWidth(480);
		messageBox.setHeight(250);
		// The box is 250 pixels high and is placed 375 pixels below screenOffsetY.
		messageBox.setPosition(0, FlightGame.screenOffsetY - 250 - 125);
		messageBox.setOrigin(messageBox.getWidth() / 2, messageBox.getHeight() / 2);
		Image half1 = new Image(UiAtlases.publicAtlas.findRegion("02"));
		half1.setPosition(30, 88);
		messageBox.addActor(half1);
		Image half2 = new Image(UiAtlases.publicAtlas.findRegion("03"));
		half2.setPosition(277, 0);
		messageBox.addActor(half2);

		// Lines stack upward 30 pixels apart from y 137, so the second line sits at 167. Each one
		// fades in over 1 second after 0.3 seconds.
		int y = 137;
		for (int i = 0; i < lines.length; i++) {
			Label label = Dialogs.createLabel(lines[i], Color.WHITE, 1);
			label.setPosition(73, y + i * 30);
			label.setColor(1, 1, 1, 0);
			label.addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeIn(1)));
			messageBox.addActor(label);
		}

		Image arrow = new Image(UiAtlases.publicAtlas.findRegion("04"));
		arrow.setPosition(half1.getX() + 43, half1.getY() + 124);
		// The arrow stays hidden for 1 second, until the text has faded in, and then blinks every
		// 0.6 seconds.
		arrow.addAction(Actions.sequence(Actions.visible(false),
				Actions.delay(1), 
				Actions.forever(Actions.sequence(Actions.visible(false),
				Actions.delay(0.3f), Actions.visible(true), Actions.delay(0.3f)))));
		messageBox.addActor(arrow);
		messageBox.addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
		popup.addActor(messageBox);

		// A click anywhere on the popup closes it and then hands the id to the screen that shows
		// the next tutorial step.
		popup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				popup.remove();
				switch (id) {
				case 1:
					MainMenu2.instance.showPlayHint(id);
					break;
				case 20:
				case 7:
					MainMenu.instance.showTutorial(id);
					break;
				case 2:
				case 13:
					RankScreen.instance.showTutorial(id);
					break;
				case 8:
					UpgradeScreen2.instance.showTutorial(id);
					break;
				case 0:
					if (!GameState.isMessageSeen(13)) {
						if (GameState.getStage() >= 2) {

						}
					}
					break;
				case 22:
				case 23:
					MainMenu2.instance.showPlayHint(id);
					break;
				}
				SoundPlayer.playSound("button.ogg");
				super.clicked(e, x, y);
			}
		});
		LayerManager.addToLayer(Layer.ui, popup);
	}

	public static void showBoomAward(String boomText) {
		if (boomEffect != null) {
			boomEffect.remove();
		}
		boomEffect = new Group();
		// Particle and text are both centred on (240, screenOffsetY / 2), and the text is centred
		// using its preferred size.
		BattleScene.spawnParticle("boom1", boomEffect, 240,
				FlightGame.screenOffsetY / 2, false);
		Label text = Dialogs.createLabel(boomText, Color.WHITE, 1);
		text.setPosition(240 - text.getPrefWidth() / 2, FlightGame.screenOffsetY / 2 - text.getPrefHeight() / 2);
		boomEffect.addActor(text);

		// The award removes itself after about 3.4 seconds: a 0.2 second fade in, 3 seconds held,
		// then a 0.2 second fade out.
		boomEffect.addAction(Actions.sequence(Actions.fadeIn(0.2f),
				Actions.delay(3), Actions.fadeOut(0.2f), Actions.removeActor()));
		SoundPlayer.playSound("boom_award.ogg");
		LayerManager.addToLayer(Layer.ui, boomEffect);
	}

	public static void showBottomBar() {
		if (bottomBar != null) {
			bottomBar.remove();
		}
		bottomBar = new Group();
		// The bar starts 46 pixels below y 0 and slides up 46 pixels over 0.9 seconds, ending at y
		// 0.
		bottomBar.setPosition(0, -46);
		Image bar = new Image(UiAtlases.publicAtlas.findRegion("ui101"));
		bar.setPosition(0, 0);
		bottomBar.addActor(bar);
		final Button gemButton = ButtonFactory.createButton(UiAtlases.publicAtlas
				.findRegion("ui103"));
		gemButton.setPosition(193, 12);
		// Each buy button turns gray while pressed and white again on release.
		gemButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				SoundPlayer.playSound("button.ogg");

				// When the SdkProxy flag isPushGift reads y, in any case, showGiftEx is called
				// with a SUPER gift and the crystal gift; otherwise the crystal gift is shown
				// alone.
				if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isPushGift")))  {
					GiftManager.showGiftEx(7, GiftType.SUPER, 12, GiftType.CRYSTAL);
				} else {
					GiftManager.showGift(12, GiftType.CRYSTAL);
				}				
				super.clicked(e, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				gemButton.setColor(Color.GRAY);

				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {

				gemButton.setColor(Color.WHITE);

				super.touchUp(event, x, y, pointer, button);
			}
		});
		final Button bombButton = ButtonFactory.createButton(UiAtlases.publicAtlas
				.findRegion("ui103"));
		bombButton.setPosition(319, 12);
		bombButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				SoundPlayer.playSound("button.ogg");
				if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isPushGift")))  {
					GiftManager.showGiftEx(9, GiftType.SUPER, 16, GiftType.BOMB);
				} else {
					GiftManager.showGift(16, GiftType.BOMB);
				}
				super.clicked(e, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				bombButton.setColor(Color.GRAY);

				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {

				bombButton.setColor(Color.WHITE);

				super.touchUp(event, x, y, pointer, button);
			}
		});
		final Button shieldButton = ButtonFactory.createButton(UiAtlases.publicAtlas
				.findRegion("ui103"));
		shieldButton.setPosition(444, 12);
		shieldButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				SoundPlayer.playSound("button.ogg");
				if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isPushGift")))  {
					GiftManager.showGiftEx(8, GiftType.SUPER, 14, GiftType.SHIELD);
				} else {
					GiftManager.showGift(14, GiftType.SHIELD);
				}
				super.clicked(e, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				shieldButton.setColor(Color.GRAY);

				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {

				shieldButton.setColor(Color.WHITE);

				super.touchUp(event, x, y, pointer, button);
			}
		});
		bottomBar.addActor(gemButton);
		bottomBar.addActor(bombButton);
		bottomBar.addActor(shieldButton);
		bottomBar.addAction(Actions.moveBy(0, 46, 0.9f));
		LayerManager.addToLayer(Layer.ui, bottomBar);
		// The counters are built last because refreshCounters adds them to the bottomBar just
		// created.
		refreshCounters();
	}

	public static void showVipPanel() {
		if (vipPanel != null) {
			vipPanel.remove();
		}
		vipPanel = new Group();
		// The panel starts 124 pixels low and slides up by 124 pixels over 0.9 seconds.
		vipPanel.setPosition(0, -124);
		Image img = new Image(UiAtlases.publicAtlas.findRegion("ui201"));
		img.setPosition(0, 46);
		vipPanel.addActor(img);
		final Button achievementButton = ButtonFactory.createButton(UiAtlases.publicAtlas
				.findRegion("ui202"));
		achievementButton.setPosition(24, 38);
		achievementButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				SoundPlayer.playSound("button.ogg");
				FadeTransition transition = FadeTransition.create(0.5f, 0);
				// The return screen is set from the current screen code before the fade. Screen
				// codes other than 8, 1, 3, 4 and 6 start no transition.
				UpgradeScreen.setReturnScreen(FlightGame.currentScreen);
				switch (FlightGame.currentScreen) {
				case 8:
					MainMenu.instance.fadeToScreen(FlightGame.createAchievementScreen(), transition);
					break;
				case 1:
					MainMenu2.instance.fadeToScreen(FlightGame.createAchievementScreen(), transition);
					break;
				case 3:
					RankScreen.instance.fadeToScreen(FlightGame.createAchievementScreen(), transition);
					break;
				case 4:
					StageSelectScreen.instance.fadeToScreen(FlightGame.createAchievementScreen(), transition);
					break;
				case 6:
					UpgradeScreen2.instance.fadeToScreen(FlightGame.createAchievementScreen(), transition);
					break;
				}
				super.clicked(e, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				achievementButton.setColor(Color.GRAY);

				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {

				achievementButton.setColor(Color.WHITE);

				super.touchUp(event, x, y, pointer, button);
			}
		});
		final Button giftButton = ButtonFactory.createButton(UiAtlases.publicAtlas
				.findRegion("ui203"));
		giftButton.setPosition(124, 38);
		giftButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				SoundPlayer.playSound("button.ogg");
				showGiftPanel();
				super.clicked(e, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				giftButton.setColor(Color.GRAY);

				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				giftButton.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}
		});
		// The particle is registered again on each call, before spawning it into the new panel.
		BattleScene.registerParticle("vip", "p/vip.p", "p/vip.pack");
		final PooledEffect vipEffect = BattleScene.spawnParticle("vip", vipPanel, 289, 88, true);
		vipEffect.setContinuous(true);
		Actor hitArea = new Actor();
		// The 100 by 100 hit area is centred on the VIP effect at (289, 88), since 239 + 50 = 289
		// and 38 + 50 = 88.
		hitArea.setPosition(239, 38);
		hitArea.setWidth(100);
		hitArea.setHeight(100);
		hitArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundPlayer.playSound("sure.ogg");
				GiftManager.showGift(2, GiftType.VIP);
				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				vipEffect.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				vipEffect.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}
		});

		vipPanel.addActor(hitArea);
		final Button moreButton = ButtonFactory.createButton(UiAtlases.publicAtlas
				.findRegion("ui205"));
		moreButton.setPosition(360, 64);
		moreButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				SoundPlayer.playSound("button.ogg");
				if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isMore")))  {
					FlightGame.platform.showMoreGames();
				}
				super.clicked(e, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				moreButton.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				moreButton.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}
		});
		vipPanel.addActor(achievementButton);
		vipPanel.addActor(giftButton);
		vipPanel.addActor(moreButton);
		vipPanel.addAction(Actions.moveBy(0, 124, 0.9f));
		LayerManager.addToLayer(Layer.ui, vipPanel);
		// The badges are added to vipPanel, so they must come after it is built. checkDailyReward
		// runs before the signedToday test because it resets that flag.
		showAchievementBadge();
		checkDailyReward();
		// The badge marks an unclaimed reward. closeGiftPanel treats a non-null giftBadge as the
		// first claim of this panel.
		if (!PopupManager.signedToday) {
			showGiftBadge();
		}
	}

	/**
	 * Displays current day rewards.
	 */
	public static void showGiftPanel() {		
		if (giftPanel != null) {
			giftPanel.remove();
		}
		giftPanel = new Group();
		// The size and centre origin let the scale animation below grow the panel from the middle
		// of the screen.
		giftPanel.setWidth(480);
		giftPanel.setHeight(FlightGame.screenOffsetY);
		giftPanel.setOrigin(giftPanel.getWidth() / 2, giftPanel.getHeight() / 2);
		giftPanel.setPosition(0, 0);

		if (dimmer != null) {
			dimmer.remove();
		}
		// The dimmer goes into the ui layer on its own, outside giftPanel, so closeGiftPanel can
		// remove it at once while the panel animates out.
		dimmer = new ShapeGroup();
		dimmer.setColor(0, 0, 0, 0.7f);
		dimmer.setPosition(0, 0);
		dimmer.setRectangle(true, -300, -200, 1000, 1100);
		LayerManager.addToLayer(Layer.ui, dimmer);
		Image img = new Image(UiAtlases.getAtlas.findRegion("000"));
		img.setPosition(240 - img.getWidth() / 2, FlightGame.screenOffsetY / 2
				- img.getHeight() / 2);
		giftPanel.addActor(img);

		for (int i = 0; i < rewardDays.length; i++) {
			Image tile = new Image(UiAtlases.getAtlas.findRegion("00" + (i + 1)));
			// Tiles are laid out four to a row, 94 pixels apart, with rows 134 pixels apart. For
			// example, i 5 lands in column 1 of row 1.
			tile.setPosition(img.getX() + 30 + i % 4 * 94, img.getY() + 78 + i
					/ 4 * 134);
			giftPanel.addActor(tile);
			// Days before streakDay are stamped, and the current day is stamped too once claimed.
			// At streakDay 7 all seven tiles are stamped and none is highlighted.
			if ((i < streakDay) || ((i == streakDay) && (signedToday))) {
				Image stamp = new Image(UiAtlases.getAtlas.findRegion("009"));
				stamp.setPosition(tile.getX(), tile.getY());
				giftPanel.addActor(stamp);
			}
			if (i == streakDay) {
				final Image highlight = new Image(UiAtlases.getAtlas.findRegion("008"));
				highlight.setPosition(tile.getX(), tile.getY());
				highlight.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(
						0.5f, Interpolation.bounceIn), Actions.delay(0.3f),
						Actions.fadeOut(0.3f, Interpolation.bounceOut))));
				giftPanel.addActor(highlight);
			}
		}

		final Button rewardButton = ButtonFactory
				.createButton(UiAtlases.getAtlas.findRegion("010"));
		rewardButton.setPosition(img.getX() + 125, img.getY() + 333);
		rewardButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				SoundPlayer.playSound("sure.ogg");		
				// Repeat clicks on a claimed day only close the panel.
				if (!signedToday) {
					signedToday = true;
					// Storing today's date means the next check measures from this reward.
					Calendar now = Calendar.getInstance();
					lastYear = now.get(Calendar.YEAR);
					lastMonth = now.get(Calendar.MONTH) + 1;
					lastDay = now.get(Calendar.DAY_OF_MONTH);
					String[] rewardLines = null;
					// streakDay picks the reward. Days 0, 2, 4 and 5 give rising gem amounts, and
					// days 1 and 3 give item bundles.
					switch (streakDay) {
					case 0:
						GameState.addGems(500);
						rewardLines = new String[] { StoryText.gift1.getText() + "X500" };
						break;
					case 1:
						GameState.addBomb();
						GameState.addShield();
						rewardLines = new String[] { StoryText.gift2.getText(),
								StoryText.gift3.getText() };
						break;
					case 2:
						GameState.addGems(1000);
						rewardLines = new String[] { StoryText.gift1.getText() + "X1000" };
						break;
					case 3:
						GameState.addBomb();
						GameState.addShield();
						GameState.addLife();
						rewardLines = new String[] { StoryText.gift4.getText(),
								StoryText.gift3.getText(), StoryText.life1.getText() };
						break;
					case 4:
						GameState.addGems(1500);
						rewardLines = new String[] { StoryText.gift1.getText() + "X1500" };
						break;
					case 5:
						GameState.addGems(2000);
						rewardLines = new String[] { StoryText.gift1.getText() + "X2000" };
						break;
					case 6:
						// MathUtils.random(int, int) includes both ends, so itemIndex is 0, 1 or 2.
						int itemIndex = MathUtils.random(0, 2);
						rewardLines = new String[] { StoryText.gift5.getText() + randomItemNames[itemIndex]
								};
						switch (itemIndex) {
						case 0:
							GameState.addShield();
							break;
						case 1:
							GameState.addBomb();
							break;
						case 2:
							GameState.addLife();
							break;
						}
						break;
					case 7:
						// Day 7 grants a random number of gems from 500 to 1000, both ends included.
						int randomGems = MathUtils.random(500, 1000);
						rewardLines = new String[] { StoryText.gift1.getText() + "X" + randomGems };
						GameState.addGems(randomGems);
						break;
					}					

					if (FlightGame.currentScreen == 1) {
					}

					String info = "";
					// The lines are joined with newlines. For example, day 1 gives the gift2 text,
					// a newline, then the gift3 text.
					for (String s : rewardLines) {
						if (info.length() > 0) {
							info += "\n";
						}
						info += s;
					}
					showBoomAward(info);
					GiftStorage.save(0, null);
				}
				closeGiftPanel();
				super.clicked(e, x, y);
			}
		});
		giftPanel.setScale(0);
		giftPanel.addActor(rewardButton);
		giftPanel.addAction(Actions.scaleTo(1, 1, 0.5f));
		LayerManager.addToLayer(Layer.ui, giftPanel);
	}

	public static void pushVipGift() {
		// shows the VIP gift when the SDK enables it
		if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isPushVip"))) {
			GiftManager.showGift(25, GiftType.TUHAOJIN);
		}
	}

	/**
	 * Rebuilds the gem, bomb and shield counters on the bottom bar.
	 */
	public static void refreshCounters() {
		// Old counters are removed first, so repeated calls do not stack labels on the bar.
		if (gemCounter != null) {
			gemCounter.remove();
		}
		if (bombCounter != null) {
			bombCounter.remove();
		}
		if (shieldCounter != null) {
			shieldCounter.remove();
		}
		// Counters sit over the buy buttons at x 193, 319 and 444. They show gems, bombs and
		// shields in that order.
		gemCounter = new NumberLabel(UiAtlases.publicAtlas.findRegion("002"),
				GameState.getGems(), -3, (byte)4);
		// Each counter is centred over its button, then shifted 5 pixels left.
		gemCounter.setPosition(193 - gemCounter.getWidth() / 2 - 5, 23);
		bombCounter = new NumberLabel(UiAtlases.publicAtlas.findRegion("002"),
				GameState.getBombs(), -3, (byte)4);
		bombCounter.setPosition(319 - bombCounter.getWidth() / 2 - 5, 23);
		shieldCounter = new NumberLabel(UiAtlases.publicAtlas.findRegion("002"),
				GameState.getShields(), -3, (byte)4);
		shieldCounter.setPosition(444 - shieldCounter.getWidth() / 2 - 5, 23);
		bottomBar.addActor(gemCounter);
		bottomBar.addActor(bombCounter);
		bottomBar.addActor(shieldCounter);
	}

	/**
	 * Checks whether today's prize has been taken and updates the streak.
	 */
	public static void checkDailyReward() {
		// The flag is cleared first, so only a gap of 0 days marks today as claimed.
		signedToday = false;
		Calendar now = Calendar.getInstance();
		// A gap of 1 day extends the streak, a gap of 0 means already claimed today, and any other
		// value, including 100 or a negative gap, resets it to 0.
		if (1 == daysSinceLast(now, lastYear, lastMonth, lastDay)) {
			streakDay++;
			if (streakDay >= 6) {
				// Past day 6 the streak alternates. For example, 5 becomes 6, 6 becomes 7, and 7
				// becomes 8, which folds back to 6.
				streakDay = 6 + (streakDay) % 2;
			}
		} else if (daysSinceLast(now, lastYear, lastMonth, lastDay) == 0) {
			signedToday = true;
		} else {
			streakDay = 0;
		}
	}

	
	private static void closeGiftPanel() {
		// The panel shrinks and fades over 0.5 seconds but stays attached with scale 0, until the
		// next showGiftPanel or hideAll removes it.
		final AlphaAction alphaAction = Actions.alpha(0, 0.5f);
		giftPanel.addAction(Actions.parallel(Actions.scaleTo(0, 0, 0.5f), alphaAction));
		dimmer.remove();
		// giftBadge exists only when the reward was unclaimed as the VIP panel opened. Clearing it
		// makes the follow-up steps below run at most once per panel.
		if (giftBadge != null) {
			giftBadge.remove();
			giftBadge = null;
			// The counters are rebuilt because the reward just granted may have changed gems,
			// bombs or shields.
			refreshCounters();
			if (FlightGame.currentScreen == 1) {
				MainMenu2.instance.showTeachHints();
				pushVipGift();
			}
		}
	}

	private static void showGiftBadge() {
		if (giftBadge != null) {
			giftBadge.remove();
			giftBadge = null;
		}
		giftBadge = new Group();
		// The badge sits 54 pixels right of the gift button at x 124, and the achievement badge
		// sits the same distance from its button at x 24.
		giftBadge.setPosition(178, 53);
		Image badgeImage = new Image(UiAtlases.publicAtlas.findRegion("001"));
		giftBadge.addActor(badgeImage);
		vipPanel.addActor(giftBadge);
	}

	private static void showAchievementBadge() {
		// With nothing to claim, no badge is built.
		if (Achievement.countClaimable() == 0) {
			return;
		}
		if (achievementBadge != null) {
			achievementBadge.remove();
			achievementBadge = null;
		}
		achievementBadge = new Group();
		achievementBadge.setPosition(78, 53);
		Image badgeImage = new Image(UiAtlases.publicAtlas.findRegion("001"));
		achievementBadge.addActor(badgeImage);
		NumberLabel countLabel = new NumberLabel(UiAtlases.publicAtlas.findRegion("002"),
				Achievement.countClaimable(), -3, (byte)4);
		countLabel.setPosition(10, 10);
		achievementBadge.addActor(countLabel);
		// The badge blinks three times, each blink 0.2 seconds hidden and 0.2 seconds shown, then
		// pauses 3 seconds, giving a 4.2 second cycle that repeats forever.
		achievementBadge.addAction(Actions.forever(Actions.sequence(Actions.repeat(3,
				Actions.sequence(Actions.sequence(Actions.visible(false),
						Actions.delay(0.2f), Actions.visible(true),
						Actions.delay(0.2f)))), Actions.delay(3))));
		vipPanel.addActor(achievementBadge);
	}

}
