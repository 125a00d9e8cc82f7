/*
 * Shows an achievement list screen with a stats panel, a clipped list of achievement rows and a
 * bar holding back and confirm buttons. onEnter first calls initGroups, which loads the
 * achievement atlas and reads the total and unlocked counts, and then builds the parts that depend
 * on them. The list scrolls by pan and fling, and update turns the fling speed into motion each
 * frame and refreshes the gem count. Back leaves through leave, whose target is the static
 * returnScreen. Confirm either offers the gift for a locked plane slot or starts loading mode 1 or
 * 2.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.hud.NumberLabel;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.ClipGroup;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.transition.TileTransition;

public class UpgradeScreen extends BaseScreen {
	/**
	 * Set by the constructor and cleared in dispose, so it is null once the screen has been
	 * disposed.
	 */
	public static UpgradeScreen instance;
	/**
	 * Screen code of the screen that opened this one, where leave() goes back. Codes 1 and unknown
	 * values go to the main menu, 3 loads with 2, 4 loads with 1, and 6 goes to the upgrade screen.
	 */
	private static int returnScreen;

	/**
	 * Filled in initGroups from Achievement.getCount; buildScrollPanel sizes itemImages to it.
	 */
	int itemCount;
	Image[] itemImages;

	Group infoGroup;
	Group topGroup;
	Group bottomGroup;
	Group itemGroup;
	private Group buttonGroup;
	ClipGroup scrollPanel;

	/**
	 * Unlocked count, read once in initGroups and shown as progress over itemCount.
	 */
	int progress;
	/**
	 * Row pitch used by the scroll bounds; buildItems places rows with a literal 70, so the two
	 * values must stay equal.
	 */
	int rowHeight=70;
	NumberLabel labelGems;
	/**
	 * Set by fling in px per second; update moves the list by it and decays it.
	 */
	float scrollVelocity;


	public static void setReturnScreen(int screen) {
		UpgradeScreen.returnScreen = screen;
	}

	public UpgradeScreen() {
		instance = this;
	}
	
	private void buildButtons(){
		// Removing the old group lets the bar be rebuilt without leaving a stale copy in the
		// layer.
		if(buttonGroup!=null) buttonGroup.remove();
		buttonGroup=new Group();
		// The bar starts at screenOffsetY, and the moveBy below slides it 73 px down over 0.9 s.
		buttonGroup.setPosition(0, FlightGame.screenOffsetY);
		Image img = new Image(UiAtlases.achievementAtlas.findRegion("ui501"));
		img.setPosition(0, 0);
		buttonGroup.addActor(img);
		
		final Button btnBack = ButtonFactory.createButton(UiAtlases.achievementAtlas.findRegion("411"));
		btnBack.setPosition(6, -5);
		btnBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundPlayer.play("back.ogg");
				leave(false);
				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				btnBack.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				btnBack.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}

		});
		final Button btnConfirm = ButtonFactory.createButton(UiAtlases.achievementAtlas.findRegion("412"));
		btnConfirm.setPosition(394, -5);
		btnConfirm.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundPlayer.play("button.ogg");
				int slot = GameState.getSlot();
				// Slot 0 always passes canUse; for slots 1 to 3 the matching gift (19, 20, 21 for
				// PLANE_2, PLANE_3, PLANE_4) is offered until it has been claimed.
				if ((slot == 3 || slot == 2 || slot == 1) && !canUse(slot)) {
					switch (slot) {
					case 1:
						GiftManager.showGift(19, GiftManager.GiftType.PLANE_2);
						break;
					case 2:
						GiftManager.showGift(20, GiftManager.GiftType.PLANE_3);
						break;
					case 3:
						GiftManager.showGift(21, GiftManager.GiftType.PLANE_4);
						break;
					default:
						break;
					}
				}else{
					// Mode 1 loads with code 1 and every other mode with code 2, the same pair of
					// codes that leave uses for return screens 4 and 3.
					if (FlightStage.getMode() == 1) {
						LoadingScreen.showLoading(1, UpgradeScreen.this);
					} else {
						LoadingScreen.showLoading(2, UpgradeScreen.this);
					}
					// super.clicked runs only on the loading path, not when a gift is offered.
					super.clicked(event, x, y);
				}
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				btnConfirm.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				btnConfirm.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, button);
			}

		});
		buttonGroup.addActor(btnBack);
		buttonGroup.addActor(btnConfirm);
		PopupManager.showRichButton(240, 0, buttonGroup);
		buttonGroup.addAction(Actions.moveBy(0, -73, 0.9f));
		LayerManager.addToLayer(Layer.ui, buttonGroup);
	}
	
	@Override
	public void onEnter() {
		FlightGame.setCurrentScreen(0);
		// initGroups must come first, since the later builders use its groups, atlas and counts.
		initGroups();
		buildBackground();
		PopupManager.showBottomBar();
		buildInfo();
		buildScrollPanel();
		buildButtons();
        Dialogs.showBannerTop();
	}

	public void leave(boolean instant) {
		TileTransition transition = null;
		// An instant leave passes a null transition; cases 3 and 4 go through LoadingScreen and do
		// not use the transition.
		if (!instant)
			transition = TileTransition.create(0.3f, 2, 240, Interpolation.circleOut);
		switch (returnScreen) {
		case 1:
			changeScreen(FlightGame.createMainMenuScreen(), transition);
			break;
		case 3:
			LoadingScreen.showLoading(2, this);
			break;
		case 4:
			LoadingScreen.showLoading(1, this);
			break;
		case 6:
			changeScreen(FlightGame.createUpgradeScreen(), transition);
			break;
		default:
			changeScreen(FlightGame.createMainMenuScreen(), transition);
			break;

		}
	}

	@Override
	public void update() {
		// Moves the list by velocity times frame time, then keeps 90% of the speed, so a fling of
		// 1000 px/s is near 349 px/s after ten frames.
		itemGroup.translate(0, scrollVelocity * Gdx.graphics.getDeltaTime());
		scrollVelocity = scrollVelocity * 9f / 10;
		// Past the bounds only the velocity is zeroed and the list is not moved back; with
		// itemCount 10 the lower bound is 255 - 4*70 = -25.
		if (itemGroup.getY() > 200) {
			scrollVelocity = 0;
		} else if (itemGroup.getY() < 255-(itemCount-6)*rowHeight) {
			scrollVelocity = 0;
		}
		// labelGems shows the total gems and is refreshed every frame.
		labelGems.setValue(GameState.getTotalGems());
	}

	/**
	 * Row i sits at y = i*70 + 6 inside itemGroup, so row 0 is lowest. A claim button appears only
	 * on unlocked rows not yet rewarded, a marker image on rewarded ones, and locked rows get
	 * neither.
	 */
	void buildItems() {
		for (int i = 0; i < itemCount; i++) {
			itemImages[i] = new Image(
					UiAtlases.achievementAtlas.findRegion("3"));
			itemImages[i].setPosition(0, i * 70+6);
			Label desc = Dialogs.createLabel(Achievement.getAchievement(i)
					.getDescription(), Color.WHITE, 0.8f);
			desc.setPosition(70, i * 70 + 33+6);
			Label title = Dialogs.createLabel(Achievement.getAchievement(i)
					.getTitle(), Color.WHITE, 1f);
			title.setPosition(65, i * 70 + 8+6);
			Label reward = Dialogs.createLabel(
					"("+Achievement.getAchievement(i).rewardText()+")", Color.ORANGE, 0.8f);
			reward.setPosition(175, i * 70 + 8+6);

			itemGroup.addActor(itemImages[i]);
			itemGroup.addActor(desc);
			itemGroup.addActor(title);
			itemGroup.addActor(reward);
			System.out.println("index="+i+", "+Achievement.getAchievement(i).isUnlocked());
			// button
			if (Achievement.getAchievement(i).isUnlocked()) {
				if (!Achievement.getAchievement(i).isRewarded()) {
					final Button button = ButtonFactory
							.createButton(UiAtlases.achievementAtlas
									.findRegion("31"));
					button.setPosition(290, i * 70 + 10+6);
					// A final copy of i lets the listener grant the reward for its own row.
					final int index = i;
					button.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							// In libGDX, Group.clear also drops the group's listeners, so the rows
							// are rebuilt and the scroll listener is added again below; itemGroup
							// keeps its position.
							itemGroup.clear();
							SoundPlayer.play("crystal.ogg");
							// The reward text is read before grantReward so the popup can name it.
							String text = Achievement.getAchievement(index).rewardText();
							Achievement.getAchievement(index).grantReward();
							buildItems();
							addScrollListener();
							PopupManager.showBoomAward("恭喜获得，"+text+"！");
							GiftStorage.save(0, null);
							PopupManager.refreshCounters();
							super.clicked(event, x, y);
						}

						@Override
						public boolean touchDown(InputEvent event, float x,
								float y, int pointer, int buttonCode) {
							button.setColor(Color.GRAY);
							return super.touchDown(event, x, y, pointer, buttonCode);
						}

						@Override
						public void touchUp(InputEvent event, float x, float y,
								int pointer, int buttonCode) {
							button.setColor(Color.WHITE);
							super.touchUp(event, x, y, pointer, buttonCode);
						}

					});

					itemGroup.addActor(button);
				} else {
					Image img = new Image(
							UiAtlases.achievementAtlas.findRegion("32"));
					img.setPosition(290, i * 70);
					itemGroup.addActor(img);
				}
			}
		}
	}

	void buildScrollPanel() {
		// The list starts at (44, 248), the top rest position that the touchUp snap returns to.
		scrollPanel.setClip(44, 245, 385, 415);
		itemGroup.setPosition(44, 248);
		itemGroup.setHeight(425);
		itemGroup.setWidth(430);
		itemImages = new Image[itemCount];
		buildItems();
		scrollPanel.addActor(itemGroup);

		addScrollListener();

		LayerManager.addToLayer(Layer.ui, scrollPanel);
	}

	@Override
	public void dispose() {
		LayerManager.clearLayer(Layer.ui);
		FlightGame.setCurrentScreen(-1);
		instance = null;
		UiAtlases.unloadAchievement();
	}

	void buildBackground() {
		Image img = new Image(UiAtlases.achievementBgAtlas.findRegion("00"));
		img.setPosition(0, 0);
		LayerManager.addToLayer(Layer.ui, img);
	}

	/**
	 * Slot 0 is always usable; slots 1, 2 and 3 need the PLANE_2, PLANE_3 and PLANE_4 gift
	 * claimed, and any other slot returns false.
	 */
	boolean canUse(int slot) {
		return slot==3&&GiftManager.claimed[GiftManager.GiftType.PLANE_4.getTypeId()]
				|| slot==2&&GiftManager.claimed[GiftManager.GiftType.PLANE_3.getTypeId()]
				|| slot==1&&GiftManager.claimed[GiftManager.GiftType.PLANE_2.getTypeId()]
				|| slot==0;
	}

	void buildInfo() {
		infoGroup = new Group();
		Image img = new Image(UiAtlases.achievementAtlas.findRegion("2"));
		img.setPosition(12, 75);
		infoGroup.addActor(img);
		img = new Image(UiAtlases.achievementAtlas.findRegion("21"));
		img.setPosition(71, 121);
		infoGroup.addActor(img);
		Image imgProgress = new Image(UiAtlases.achievementAtlas.findRegion("24"));
		imgProgress.setPosition(79, 203);
		infoGroup.addActor(imgProgress);
		img = new Image(UiAtlases.achievementAtlas.findRegion("22"));
		img.setPosition(215, 128);
		infoGroup.addActor(img);

		NumberLabel labelProgress = new NumberLabel(
				UiAtlases.achievementAtlas.findRegion("003"), progress + "/"
						+ itemCount, "/", -10, 0);
		// The label text is built as "progress/itemCount", such as "3/12", and placed just right
		// of the progress image.
		labelProgress.setPosition(79+imgProgress.getWidth(), 200);
		// Kills and coins are read once here; only the gem label is refreshed later, by update.
		int kills = GameState.getKills();
		int gems = GameState.getTotalGems();
		int coin = GameState.getTotalCoins();
		NumberLabel labelKills = new NumberLabel(
				UiAtlases.achievementAtlas.findRegion("004"), kills, "",
				0, 0);
		// Kept as a field so update can refresh it every frame.
		labelGems = new NumberLabel(
				UiAtlases.achievementAtlas.findRegion("004"), gems, "", 0,
				0);
		NumberLabel labelCoin = new NumberLabel(
				UiAtlases.achievementAtlas.findRegion("004"), coin, "", 0,
				0);
		// Kills, gems and coins are stacked 33 px and then 32 px above one another, right of
		// image "22".
		labelKills.setPosition(220+img.getWidth(), 128);
		labelGems.setPosition(220+img.getWidth(), 128 + 33);
		labelCoin.setPosition(220+img.getWidth(), 128+33 + 32);

		infoGroup.addActor(labelProgress);
		infoGroup.addActor(labelKills);
		infoGroup.addActor(labelGems);
		infoGroup.addActor(labelCoin);
		LayerManager.addToLayer(Layer.ui, infoGroup);
	}

	void initGroups() {
		topGroup = new Group();
		bottomGroup = new Group();
		scrollPanel = new ClipGroup();
		itemGroup = new Group();

		UiAtlases.loadAchievement();
		itemCount = Achievement.getCount();
		progress = Achievement.countUnlocked();
	}

	public void goBack() {
		// Leaves without a transition, unlike the back button.
		leave(true);
	}

	void addScrollListener() {
		itemGroup.addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);

			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// snap the list back inside its scroll range
				if(itemGroup.getY()>248){
					// With itemCount 8 the rest range is 108 to 248, and each snap takes 0.3 s.
					itemGroup.addAction(Actions.moveTo(44, 248, 0.3f));
				}else if(itemGroup.getY()<=248-(itemCount-6)*rowHeight){
					itemGroup.addAction(Actions.moveTo(44, 248-(itemCount-6)*rowHeight, 0.3f));
				}
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// The list follows the finger one to one, with no bounds applied while dragging.
				itemGroup.setY(itemGroup.getY() + deltaY);
				super.pan(event, x, y, deltaX, deltaY);
			}

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Only the vertical speed is kept; update applies and decays it.
				scrollVelocity = velocityY;
			}
		});
	}
}
