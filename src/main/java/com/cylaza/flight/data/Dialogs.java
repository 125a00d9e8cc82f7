/*
 * Builds and animates the game's scene2d pop-ups: an achievement banner, a reward purchase dialog,
 * mascot tip popups, short toasts, typed text lines and the pause menu. Most pop-ups are a Group
 * kept in a static field and placed on a LayerManager layer. Opening a reward dialog or a toast
 * first removes the previous one of that kind. Labels come from createLabel, so the static font
 * must be set before any text is built, and initBanner must run before the banner methods. Click
 * listeners close their pop-up by removing the group and clearing its field, then call
 * GiftManager, the platform or a screen switch.
 */
package com.cylaza.flight.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.MainActivity;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.hud.ShapeGroup;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.menu.MainMenu2;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.GameHud;
import com.myapp.sdkproxy.SdkProxy;

public class Dialogs {
	static String[] rewardIds = new String[]{"002",
		"005",
		"008"};
	static String[] hintIds = new String[]{"001","006","007"};
	/**
	 * The sequence currently attached to bannerGroup; updateBannerValue appends each new banner
	 * pass to it so the passes play one after another.
	 */
	static SequenceAction marqueeSequence; 
	static Image bannerImage;
	static Group bannerGroup;
	static Label bannerLabel;
	/**
	 * mascotImage and bubbleImage must be assigned before showTipDialog builds a popup, because
	 * the same two actors are moved into each new tip group.
	 */
	static Image mascotImage;
	/**
	 * Shared by every label made through createLabel, so it must be assigned before any pop-up
	 * text is built.
	 */
	public static BitmapFont font;
	/**
	 * Non-null while the pause menu is open; togglePauseMenu uses it to decide between closing and
	 * building the menu.
	 */
	static Group pauseGroup;
	static Image bubbleImage;
	/**
	 * The open reward dialog, or null; its buttons remove it and reset this field to null.
	 */
	static Group dialogGroup;
	static Group toastGroup;

	/**
	 * The label text is swapped for the achievement's title when the action is reached, not when
	 * it is built, so each queued banner pass shows its own achievement; the callback returns true
	 * after its single call.
	 */
	static Action textUpdateAction(final Label label, final int achievementId) {
		return CallbackAction.of(new CallbackAction.Callback() {
			@Override
			public boolean invoke(float delta, Actor actor) {
				label.setText(Achievement.getAchievement(achievementId).getTitle());
				return true;
			}
		});
	}

	/**
	 * Plays the sound when the action is reached, which lets a sound be timed between other
	 * actions in a sequence.
	 */
	public static Action playSoundAction(final String sound) {
		return CallbackAction.of(new CallbackAction.Callback() {
			@Override
			public boolean invoke(float delta, Actor actor) {
				SoundPlayer.playSound(sound);
				return true;
			}
		});
	}

	/**
	 * The label keeps its current text until the first character is due, then gets overwritten
	 * with growing prefixes of the given text.
	 */
	public static Action typewriterAction(String text, float rate, Label label) {
		return CallbackAction.of(new TypewriterCallback(text, rate, label));
	}

    // Reveals the text one character per elapsed rate interval, playing a tick sound for each.
    private static class TypewriterCallback implements CallbackAction.Callback {
		/**
		 * time holds elapsed seconds not yet spent on characters; offset counts the characters
		 * shown so far.
		 */
		float time;
		int offset;
		private final String text;
		private final Label label;
		private final float rate;
		
		public TypewriterCallback(String text, float rate, Label label) {
			this.text = text;
			this.rate = rate;
			this.label = label;
		}
		
		@Override
		public boolean invoke(float delta, Actor actor) {
			boolean finished = false;
			// The loop makes up to text.length() passes, so one long frame can reveal several
			// characters: with rate 0.05 and 0.12s banked, two characters appear and 0.02s stays
			// in time. With rate 0 the whole text appears on the first call.
			for (int i = 0; i < text.length(); i++) {
				if (time >= rate) {
					offset++;
					// Clamped so substring stays in range when banked time outlasts the remaining
					// characters.
					offset = Math.min(offset, text.length());
					label.setText(text.substring(0, offset));
					SoundPlayer.playSound("word.ogg");
					time -= rate;
				}
			}
			// delta is added after revealing, so a frame's time only counts on the next call and
			// the first character appears on the call after time first reaches rate.
			time += delta;
			// Empty text finishes on the first call because offset 0 already equals its length.
			if (offset >= text.length()) {
				finished = true;
			}
			return finished;
		}
	}

	/**
	 * Each call makes its own LabelStyle from the shared font and the given colour, and the font
	 * scale applies to this label only.
	 */
	public static Label createLabel(String text, Color color, float scale) {
		Label label = new Label(text, new Label.LabelStyle(font, color));
		label.setFontScale(scale);
		return label;
	}

	/**
	 * Requires initBanner to have run first, because bannerGroup is null until then.
	 */
	public static void showBannerTop() {
		LayerManager.addToLayer(Layer.top, bannerGroup);
	}

	public static void updateBannerValue(int achievementId) {
        // A null bannerGroup, meaning initBanner has not run, makes this a no-op.
        if (bannerGroup != null) {
        	// When the group is idle a fresh empty sequence is attached; otherwise the pass is
        	// appended to the running one, which assumes any action on bannerGroup is
        	// marqueeSequence.
        	if(bannerGroup.getActions().size == 0) {
        		marqueeSequence = Actions.sequence();
        		bannerGroup.addAction(marqueeSequence);
        	}
            marqueeSequence.addAction(playSoundAction("planebigtosmall.ogg"));
            // After the sound, each pass sets the title, slides from y -90 to 5 in 0.5s, holds 1s
            // and slides back to -90, the start position initBanner sets, with x kept at 90.
            marqueeSequence.addAction(Actions.sequence(
                    textUpdateAction(bannerLabel,achievementId),
                    Actions.moveTo(90, 5, 0.5f),
                    Actions.delay(1),
                    Actions.moveTo(90, -90, .5f)
            ));
        }
	}

	/**
	 * The buy listener passes rewardId to FlightGame.platform.onSelect, and the back listener runs
	 * GiftManager.applyGift. Both remove the dialog and unload the pay atlas before the base click
	 * handling.
	 */
	public static void showRewardDialog(final int rewardId, int giftTypeId) {
        buildDialog(giftTypeId, true, new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				FlightGame.platform.onSelect(rewardId);
				if (Dialogs.dialogGroup != null) {
					Dialogs.dialogGroup.remove();
					Dialogs.dialogGroup = null;
				}
				// The pay atlas is loaded each time buildDialog runs and is unloaded when either
				// button closes the dialog.
				UiAtlases.unloadPay();
				super.clicked(event, x, y);
			}
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
			}
		}
		,
		new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (Dialogs.dialogGroup != null) {
					Dialogs.dialogGroup.remove();
					Dialogs.dialogGroup = null;
				}
				UiAtlases.unloadPay();
				GiftManager.applyGift();
				super.clicked(event, x, y);
			}
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
			}
		}
        );
	}
	
	/**
	 * clickListener goes on the buy button and listener on the back button; any earlier dialog is
	 * removed first so only one is shown.
	 */
	private static void buildDialog(int giftTypeId, boolean isReward, ClickListener clickListener, ClickListener listener) {
		if (Dialogs.dialogGroup != null) {
			Dialogs.dialogGroup.remove();
		}
		Dialogs.dialogGroup = new Group();
		// Must run before any findRegion below, since it assigns payAtlas.
		UiAtlases.loadPay();
		ShapeGroup shapeGroup = new ShapeGroup();
		shapeGroup.setColor(0f, 0f, 0f, 0.5f);
		shapeGroup.setPosition(0, 0);
		// Half-transparent black backdrop, added first so everything else draws above it.
		shapeGroup.setRectangle(true, -300, -200, 1000, 1100);
		dialogGroup.addActor(shapeGroup);
		dialogGroup.setPosition(0, 0);
		// Origin at x 240 and half of screenOffsetY, so the scale-in grows from the middle of the
		// layout.
		dialogGroup.setOrigin(240, FlightGame.screenOffsetY / 2);
		Image panel = new Image(UiAtlases.payAtlas.findRegion("100"));
		// Centred on x 240 and on half of screenOffsetY, then lowered by 20.
		panel.setPosition(240 - panel.getWidth() / 2, FlightGame.screenOffsetY / 2 - panel.getHeight() / 2 - 20);
		dialogGroup.addActor(panel);
		
        // giftTypeId is padded to two digits to build region names, so 7 gives "207", "307" and
        // "407", and 12 gives "212".
        String regionSuffix = (giftTypeId < 10 ? "0" : "") + String.valueOf(giftTypeId);
		Image giftPicture = new Image(UiAtlases.payAtlas.findRegion("2" + regionSuffix));
		Image giftName = new Image(UiAtlases.payAtlas.findRegion("3" + regionSuffix));
		giftName.setPosition(panel.getX() + 35, panel.getY() + 251);
		giftPicture.setPosition(240 - giftPicture.getWidth() / 2, panel.getY() + panel.getHeight() / 2 - giftPicture.getHeight() / 2);
		dialogGroup.addActor(giftPicture);
		dialogGroup.addActor(giftName);
		
		// Only reward dialogs add the extra region with prefix "4" for the same gift type.
		if (isReward) {
			Image rewardBanner = new Image(UiAtlases.payAtlas.findRegion("4" + regionSuffix));
			rewardBanner.setPosition(panel.getX() + 40, panel.getY() + 293);
			dialogGroup.addActor(rewardBanner);
		}
		
		Button buyButton = ButtonFactory.createButton(UiAtlases.payAtlas.findRegion("102"), UiAtlases.payAtlas.findRegion("103"));
		buyButton.setPosition(240 - buyButton.getWidth() / 2, panel.getY() + 328);
		buyButton.addListener(clickListener);
		
		Button backButton = ButtonFactory.createButton(UiAtlases.payAtlas.findRegion("104"), UiAtlases.payAtlas.findRegion("105"));
		backButton.setPosition(panel.getX() + 413, panel.getY() + 44);
		backButton.addListener(listener);
		dialogGroup.addActor(backButton);
		
		// buyButton goes in after backButton so it draws on top, and the hand effect is added after
		// it so it draws above both.
		dialogGroup.addActor(buyButton);
		showEffectAtActor(buyButton, "hand", dialogGroup, 1f, 1f);
		
		// Starts invisible at zero scale; the two actions run together, so scale and fade both
		// finish at 0.3s.
		dialogGroup.setScale(0);
		dialogGroup.setColor(1, 1, 1, 0);
		dialogGroup.addAction(Actions.scaleTo(1, 1, 0.3f));
		dialogGroup.addAction(Actions.fadeIn(0.3f));
		
		LayerManager.addToLayer(Layer.ui, dialogGroup);
	}

	/**
	 * The effect is centred from the actor's x, y, width and height, which are in its parent's
	 * space, so it lines up when parent is the actor's own parent. Continuous mode and the given
	 * scale are set before it is added.
	 */
	public static void showEffectAtActor(Actor actor, String effectName, Group parent, float scaleX, float scaleY) {
		PooledEffect pooledEffect = BattleScene.findParticleTemplate(effectName).obtain(parent, actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
		pooledEffect.setContinuous(true);
		pooledEffect.setScaleX(scaleX);
		pooledEffect.setScaleY(scaleY);
		parent.addActor(pooledEffect);
	}
	/**
	 * Starts the continuous effect at (x, y) in parent space and moves it over 0.7s to the actor's
	 * centre, read once when this is called.
	 */
	public static void showEffectMoveToActor(final Actor actor, String effectName, Group parent, float x, float y, float scaleX, float scaleY) {
		PooledEffect pooledEffect = BattleScene.findParticleTemplate(effectName).obtain(parent, x, y);
		pooledEffect.setContinuous(true);
		pooledEffect.setScaleX(scaleX);
		pooledEffect.setScaleY(scaleY);
		pooledEffect.addAction(Actions.moveTo(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2, 0.7f));
		parent.addActor(pooledEffect);
		
		
	}

	/**
	 * A null or empty text does nothing. For types 0 to 3 the action runs at once with no tip
	 * shown, and only other type values build the tip popup.
	 */
	public static void showTipDialog(String text, final byte type) {
		if (text == null || text.equals("")) {
		}
		else if (type == 1) MainMenu2.instance.refreshPlaneButton();
		else if (type == 0) GiftManager.grantOpenRankBonus();
		else if (type == 2) GiftManager.clearPauseFlags();
		else if (type == 3) GameHud.screenListener.enter(FlightGame.createMainMenuScreen());
        else {
            // The popup group starts at x 480 and y screenOffsetY - 300, then slides to x 15 and y
            // screenOffsetY - 600 over 0.3s.
            final Group group = new Group();
            ShapeGroup shapeGroup = new ShapeGroup();
            // Black backdrop at 80% opacity, reaching far left of and below the group's origin.
            shapeGroup.setRectangle(true, -480, -400, 1000, 1500);
            shapeGroup.setColor(0, 0, 0, 0.8f);
            group.addActor(shapeGroup);

            // Empty actor giving the popup a 480 by screenOffsetY touch area, so taps over it
            // reach the group's click listener.
            Actor hitArea = new Actor();
            hitArea.setWidth(480);
            hitArea.setHeight(FlightGame.screenOffsetY);
            hitArea.setPosition(0, -200);
            group.addActor(hitArea);
            
            group.setPosition(480, FlightGame.screenOffsetY - 300);

            // The mascot scales up from its top-right corner after 0.1s; its scale is reset to 0
            // here because the same actor is reused for every popup.
            mascotImage.setOrigin(mascotImage.getWidth(), mascotImage.getHeight());
            mascotImage.setScale(0);
            mascotImage.addAction(Actions.sequence(
                    Actions.delay(0.1f),
                    Actions.scaleTo(1, 1, 0.2f)
            ));
            bubbleImage.setPosition(170, 0);
            // Adding the shared bubble and mascot takes them out of any earlier tip group; the
            // mascot goes in last so it draws over the bubble.
            group.addActor(bubbleImage);
            group.addActor(mascotImage);

            final Label label = createLabel(text, Color.WHITE, 1f);
            label.setPosition(25, 48);
            // The text starts transparent and fades in after 0.3s, once the slide-in has ended.
            label.setColor(1, 1, 1, 0);
            label.addAction(Actions.sequence(
                    Actions.delay(0.3f),
                    Actions.fadeIn(0.1f)
            ));

            group.addActor(label);

            Action action = Actions.sequence(
                    Actions.moveTo(15, FlightGame.screenOffsetY - 600, 0.3f)
            );

            group.addAction(action);
            LayerManager.addToLayer(Layer.ui, group);

            group.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Any tap closes the popup and plays the button sound before the per-type
                    // action.
                    group.remove();
                    SoundPlayer.playSound("button.ogg");
                    switch (type) {
                        case 0:
                            GiftManager.unusedCount = (FlightGame.currentScreen == 5 ? 1 : 0);
                            GiftManager.grantOpenRankBonus();
                            break;
                        case 1:
                            MainMenu2.instance.refreshPlaneButton();
                            break;
                        case 2:
                            GiftManager.unusedCount = (FlightGame.currentScreen == 5 ? 1 : 1);
                            GiftManager.clearPauseFlags();
                            break;
                        case 3:
                            GameHud.screenListener.enter(FlightGame.createMainMenuScreen());
                            break;
                    }
                    super.clicked(event, x, y);
                }
            });
        }
	}

    public static void showToast(String text, float delay) {
        // Any current toast is removed first, even when the new text is empty, so an empty text
        // only clears the shown toast.
        if (Dialogs.toastGroup != null) {
			Dialogs.toastGroup.remove();
		}
		if (text == null || text.equals("")) {
		}
		else {
			float stretch = 1f;
			// The background is stretched for long text. 25 characters gives stretch = 2.5, and x
			// is shifted by half the scaled width to stay centred.
			if (text.length() > 10) {
				stretch = text.length() / 10f;
			}
			Dialogs.toastGroup = new Group();
			// Centred on x 240 at five sixths of screenOffsetY.
			Dialogs.toastGroup.setPosition(240, FlightGame.screenOffsetY * 5 / 6);
			Image img = new Image(UiAtlases.publicAtlas.findRegion("7"));
			img.setScale(stretch);
			img.setX(-img.getWidth() * stretch / 2);
			Dialogs.toastGroup.addActor(img);
			// The whole toast starts transparent; the sequence fades in over 0.2s, holds for delay
			// seconds, fades out over 0.2s and removes the group.
			Dialogs.toastGroup.setColor(1, 1, 1, 0);
			final Label label = createLabel(text, Color.WHITE, 1f);
			// Centred on the group's x by half the label's width.
			label.setPosition(-label.getWidth() / 2, 5);
			Dialogs.toastGroup.addActor(label);
			
			SequenceAction action = Actions.sequence(
					Actions.fadeIn(0.2f),
					Actions.delay(delay),
					Actions.fadeOut(.2f),
					Actions.removeActor());
			
			Dialogs.toastGroup.addAction(action);
			LayerManager.addToLayer(Layer.ui, Dialogs.toastGroup);
		}
	}

    /**
     * All labels are created empty at once, spaced height apart from (x, y), and one sequence on
     * container types them in order, so each line starts only after the one before it finishes; a
     * negative height stacks lines downward.
     */
    public static void typeTextLines(String[] lines, Color color, float rate, Group container, int x, int y, int height, float offset) {
		SequenceAction seq = Actions.sequence();
		for (int i = 0; i < lines.length; i++) {
			final Label label = createLabel("", color, 1.2f);
			label.setPosition(x, y + height * i);
			seq.addAction(Dialogs.typewriterAction(lines[i], rate, label));
			container.addActor(label);
		}
		container.addAction(seq);
	}
	
	/**
	 * Must run before showBannerTop or updateBannerValue. The group rests at (90, -90), the point
	 * each marquee pass returns to, and uses regions "1" and "2" of publicAtlas.
	 */
	public static void initBanner() {
		bannerGroup = new Group();
		Image img = new Image(UiAtlases.publicAtlas.findRegion("1"));
		bannerImage = new Image(UiAtlases.publicAtlas.findRegion("2"));
		bannerImage.setPosition(260, 24);
		bannerGroup.addActor(img);
		bannerGroup.addActor(bannerImage);
		bannerGroup.setPosition(90, -90);
		bannerLabel = createLabel("", Color.WHITE, 1f);
		bannerLabel.setPosition(66, 30);
		bannerGroup.addActor(bannerLabel);
	}
	
	

	/**
	 * Closes the pause menu if it is open, otherwise builds it. Type 1 is the in-battle variant:
	 * closing it runs the popup's 3s countdown, or unfreezes the layers and resumes sound when there
	 * is no popup.
	 */
	public static void togglePauseMenu(final int type) {
		if (pauseGroup != null) {
			pauseGroup.remove();
			pauseGroup = null;
			if (type == 1) {
				if (GameHud.popupGroup != null) {
					GameHud.popupGroup.addAction(Actions.sequence(
							Actions.scaleTo(0, 0, 0.3f, Interpolation.elasticOut),
							GameHud.showCountdown(3f, GameHud.popupGroup)
							));
				}else {
					BattleScene.setLayersFrozen(false);
					SoundPlayer.resume();
				}
			}
		}
		else {
			// A 412 by 456 panel centred on x 240 and half of screenOffsetY, with its origin at
			// its own centre for the scale-in.
			pauseGroup = new Group();
			pauseGroup.setWidth(412);
			pauseGroup.setHeight(456);
			pauseGroup.setOrigin(pauseGroup.getWidth() / 2, pauseGroup.getHeight() / 2);
			pauseGroup.setPosition(240 - pauseGroup.getWidth() / 2, FlightGame.screenOffsetY / 2 - pauseGroup.getHeight() / 2);

			ShapeGroup shapeGroup = new ShapeGroup();
			shapeGroup.setColor(0, 0, 0, 0.5f);
			// Offset by the group's negative position so the dim rectangle starts at the parent's
			// origin and spans 480 by 855 wherever the panel sits.
			shapeGroup.setRectangle(true, -pauseGroup.getX(), -pauseGroup.getY(), 480, 855);
			pauseGroup.addActor(shapeGroup);
			
			Image panel = new Image(UiAtlases.pauseAtlas.findRegion("00"));
			pauseGroup.addActor(panel);
			
			// Title, message and quit regions each pick their variant by type 1 versus any other
			// type.
			Image title = new Image(UiAtlases.pauseAtlas.findRegion(type == 1 ? "01" : "02"));
			title.setPosition(202, 3);
			pauseGroup.addActor(title);
			
			Image message = new Image(UiAtlases.pauseAtlas.findRegion(type == 1 ? "10" : "11"));
			message.setPosition(0, 104);
			pauseGroup.addActor(message);
			
			Button shownGiftButton = null;

			
			// The gift button exists only when the SDK app info "isPauseGift" is "y" in any case;
			// otherwise shownGiftButton stays null and no hand effect is added.
			if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isPauseGift")))
			{
			Button giftButton = ButtonFactory.createButton(UiAtlases.pauseAtlas.findRegion("20"));
			giftButton.setPosition(141, 284);
			shownGiftButton = giftButton;
			giftButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Type 1 opens gift 23 as a pause gift and other types open gift 24 as an exit
					// gift; the menu then closes.
					if (type == 1) GiftManager.showGift(23, GiftManager.GiftType.PAUSE_GIFT);
					else GiftManager.showGift(24, GiftManager.GiftType.EXIT_GIFT);
					pauseGroup.remove();
					pauseGroup = null;
					super.clicked(event, x, y);
				}
				
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Grey while pressed and white again on release, as with the quit and resume
					// buttons.
					giftButton.setColor(Color.GRAY);
					return super.touchDown(event, x, y, pointer, button);
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					giftButton.setColor(Color.WHITE);
					super.touchUp(event, x, y, pointer, button);
				}
				
			});
			}
			
			Button quitButton = ButtonFactory.createButton(UiAtlases.pauseAtlas.findRegion(type == 1 ? "32" : "33"));
			quitButton.setPosition(10, 397);
			quitButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					pauseGroup.remove();
					pauseGroup = null;
					// For type 1 this calls GiftStorage.load before opening the main menu. For any
					// other type it exits the game.
					if (type == 1) {
						GiftStorage.load(0, null);
                        GameHud.screenListener.enter(FlightGame.createMainMenuScreen());
					}else {
						MainActivity.exitGame();
					}
					super.clicked(event, x, y);
				}
				
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					quitButton.setColor(Color.GRAY);
					return super.touchDown(event, x, y, pointer, button);
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					quitButton.setColor(Color.WHITE);
					super.touchUp(event, x, y, pointer, button);
				}
			});
			
			Button resumeButton = ButtonFactory.createButton(UiAtlases.pauseAtlas.findRegion("31"));
			resumeButton.setPosition(265, 397);
			resumeButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					pauseGroup.remove();
					pauseGroup = null;
					// Same resume path as closing the menu through togglePauseMenu.
					if (type == 1) {
						if (GameHud.popupGroup != null) {
							GameHud.popupGroup.addAction(Actions.sequence(
									Actions.scaleTo(0, 0, 0.3f, Interpolation.elasticOut),
									GameHud.showCountdown(3f, GameHud.popupGroup)
									));
						}else {
							BattleScene.setLayersFrozen(false);
							SoundPlayer.resume();
						}
					}
					super.clicked(event, x, y);
				}
				
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					resumeButton.setColor(Color.GRAY);
					return super.touchDown(event, x, y, pointer, button);
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					resumeButton.setColor(Color.WHITE);
					super.touchUp(event, x, y, pointer, button);
				}
			});
			
			// Buttons go in after the backdrop and panel so they draw on top; the hand effect is
			// added last to draw above the gift button.
			if (shownGiftButton != null) pauseGroup.addActor(shownGiftButton);
			pauseGroup.addActor(quitButton);
			pauseGroup.addActor(resumeButton);
			pauseGroup.setScale(0);
			if (shownGiftButton != null) showEffectAtActor(shownGiftButton, "hand", pauseGroup, 1f, 1f);
			// Grows from scale 0 to 1 in 0.2s around the centre origin.
			pauseGroup.addAction(Actions.scaleTo(1, 1, 0.2f, Interpolation.elasticIn));
			
			LayerManager.addToLayer(Layer.ui, pauseGroup);
		}
	}

	public static void showToastShort(String text) {
		// A toast held for 2 seconds between its fade-in and fade-out.
		Dialogs.showToast(text, 2f);
	}
}
