/*
 * Runs the libGDX game: it fits the display into a 480-unit-wide logical viewport, installs a key
 * listener whose menu key acts according to the current screen code, then opens the splash screen.
 * The static fields hold state shared across the game: currentScreen picks the menu-key action,
 * instance points to the one game object built by the constructor, and platform is the Android
 * bridge that MainActivity assigns. On dispose, ObjectPool info is written and the overlay is
 * released before the screen manager tears down.
 */
package com.cylaza.flight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.reward.BackKeys;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.DebugRenderer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.ScreenManager;
import com.cylaza.flight.hud.effect.OverlayPanel;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.ObjectPool;
import com.cylaza.flight.menu.GameScreen;
import com.cylaza.flight.menu.HelpScreen;
import com.cylaza.flight.menu.HelpScreen2;
import com.cylaza.flight.menu.LoadingScreen;
import com.cylaza.flight.menu.MainMenu;
import com.cylaza.flight.menu.MainMenu2;
import com.cylaza.flight.menu.RankScreen;
import com.cylaza.flight.menu.ScreenListener;
import com.cylaza.flight.menu.StageSelectScreen;
import com.cylaza.flight.menu.UpgradeScreen;
import com.cylaza.flight.menu.UpgradeScreen2;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.GameHud;

public class FlightGame extends ScreenManager {

	/**
	 * Screen code that onMenu switches on. It starts at -1, which matches no case, so the menu key
	 * does nothing until a screen code is stored here.
	 */
	public static int currentScreen = -1;
	public static void setCurrentScreen(int screen) {
		FlightGame.currentScreen = screen;
	}
	
	/**
	 * Written only by layoutStage on the positive-aspect path, as the logical height rounded to
	 * the nearest int.
	 */
	public static int screenOffsetY = 0;
	public static ScreenListener platform;

	/**
	 * Each factory builds a new screen object on every call and caches nothing. Go by the returned
	 * class, not the method name, when changing which screen a route opens.
	 */
	public static BaseScreen createAchievementScreen() {
		return new UpgradeScreen();
	}

	public static BaseScreen createIntroStoryScreen() {
		return new HelpScreen();
	}

	public static BaseScreen createResultScreen() {
		return new MainMenu();
	}

	public static BaseScreen createBattleScreen() {
		return new GameScreen();
	}

	public static BaseScreen createSplashScreen() {
		return new LoadingScreen();
	}

	public static BaseScreen createMainMenuScreen() {
		return new MainMenu2();
	}

	public static BaseScreen createBossSelectScreen() {
		return new StageSelectScreen();
	}

	public static BaseScreen createStageMapScreen() {
		return new RankScreen() ;
	}

	public static BaseScreen createUpgradeScreen() {
		return new UpgradeScreen2();
	}

	public static BaseScreen createEndingStoryScreen() {
		return new HelpScreen2();
	}

	/**
	 * Keeps the logical width at 480 and derives the height from the display aspect. For example,
	 * a 1080x1920 display gives aspect 0.5625, height 480/0.5625 ≈ 853.3 and screenOffsetY
	 * (int)(853.3+0.5) = 853. A zero aspect falls back to 480x848.
	 */
	private void layoutStage() {
		boolean keepHorizontal = 0 > 1; // 竖屏
		float left = 0;
		float bottom = 0;

		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();
		float aspect = screenWidth/screenHeight;
		float width = screenWidth;
		float height = screenHeight;

		if(aspect == 0.0f) {
			width = 480.0f;
			height = 848.0f;
		} else if(keepHorizontal && aspect < 0 || !keepHorizontal && aspect < 0) {
			height = 848.0f;
			width = 848.0f * aspect;
			left = (480.0f - width/2f);
		} else if(keepHorizontal && aspect > 0 || !keepHorizontal && aspect > 0) {
			width = 480.0f;
			height = 480.0f/aspect;
			screenOffsetY = (int) (480.0f/aspect + 0.5);
		}

		final Color black = Color.BLACK;
		// Both painters fill in black. The second rectangle of each pair is anchored at the
		// 848-unit height or the 480-unit width, and the first is anchored at edge.
		LayerManager.setViewport(width, height, left, bottom, new LayerManager.ViewportPainter() {
			@Override
			public void drawTopBottomBars(SpriteBatch batch, float width, float edge) {
				DebugRenderer.drawRect(batch, black, 0, edge, width, -edge, true);
				DebugRenderer.drawRect(batch, black, 0, 848.0f, width, -edge, true);
			}
			@Override
			public void drawSideBars(SpriteBatch batch, float height, float edge) {
				DebugRenderer.drawRect(batch, black, edge, 0, -edge, height, true);
				DebugRenderer.drawRect(batch, black, 480, 0, -edge, height, true);
			}
		});
	}

	public FlightGame() {
		// The constructor publishes the single game object so that static code can reach it
		// through instance.
		instance = this;
	}
	
	public static FlightGame instance = null;
	public static boolean dataLoaded = false;

	@Override
	public void create() {
		BackKeys.setKeyListener(new BackKeys.BackKeyListener(false,true) {

			@Override
			public void onBack() {
			}

			@Override
			public void onMenu() {
				// Codes 1, 8, 7, 3, 0, 6 and 4 each send the key to their own screen's handler,
				// and any other code ignores it. Each handler goes through that screen's static
				// instance, so that screen must already exist.
				switch(currentScreen) {
				case 1:
					MainActivity.openMenu();
					break;
				case 8:
					MainMenu.instance.closeMenu();
					break;
				case 7:
					// In battle, the first menu press shows the pause popup and freezes the layers;
					// later presses toggle the pause menu.
					if(!BattleScene.isLayersFrozen()) {
						GameHud.showPausePopup();
						if(GameHud.popupGroup != null) {
							GameHud.popupGroup.addAction(Actions.scaleTo(1, 1, .3f, Interpolation.elasticOut));
							GameHud.pauseMask.setVisible(true);
							BattleScene.setLayersFrozen(true);
						}
					} else {
						Dialogs.togglePauseMenu(1);
					}
					break;
				case 3:
					RankScreen.instance.leave();
					break;
				case 0:
					UpgradeScreen.instance.goBack();
					break;
				case 6: 
					UpgradeScreen2.instance.close();
					break;
				case 4:
					StageSelectScreen.instance.exitScreen();
					break;
				}
			}
			
		});

		// The viewport is set up before the first screen is installed, so the splash screen starts
		// with the final logical size.
		layoutStage();
		this.setScreen(createSplashScreen());
		LoadingScreen.showSplash();
	}
	
	@Override
	public void dispose() {
		// Pool info is written and the overlay released while the screen manager is still intact,
		// before super.dispose.
		ObjectPool.writeInfo();
		OverlayPanel.release();
		super.dispose();
	}
}
