/*
 * Gives every screen a shared frame loop, input routing and lifecycle on top of libGDX's Screen.
 * Input goes to the stage first and falls through to this screen's touch and key hooks, with touch
 * points converted into stage coordinates. Each frame runs LayerManager's tasks and stage actions,
 * then the screen's update, then drawing, in that order.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.cylaza.flight.transition.Transition;

/**
 * Base of every screen that a {@link ScreenManager} shows. show() runs the enter hooks (init,
 * onEnter, onShow) and hands input to the stage first and then to this screen; hide() runs onHide
 * and dispose. render() runs one frame of {@link LayerManager}, with the screen's update() between
 * the tasks and the stage.
 */
public abstract class BaseScreen implements Screen {

	/**
	 * Must be set before any changeScreen call; with none set, changeScreen throws
	 * NullPointerException.
	 */
	private ScreenManager screenManager;

	/** Touches reach the screen in stage coordinates (y up) when no stage listener handled them. */
	private final InputAdapter input = new InputAdapter() {
		// One vector is reused for every touch, so handling a touch allocates nothing.
		private final Vector2 point = new Vector2();

		private Vector2 toStage(int x, int y) {
			// screenToStageCoordinates writes into point and returns it, which is why the handlers
			// read point after calling this.
			return LayerManager.getStage().screenToStageCoordinates(point.set(x, y));
		}

		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			toStage(x, y);
			// Only touchDown passes on the screen's answer; drag and release always report the
			// event as handled.
			return BaseScreen.this.touchDown((int) point.x, (int) point.y, pointer, button);
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			toStage(x, y);
			BaseScreen.this.touchDragged((int) point.x, (int) point.y, pointer);
			return true;
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			toStage(x, y);
			BaseScreen.this.touchUp((int) point.x, (int) point.y, pointer, button);
			return true;
		}

		@Override
		public boolean keyDown(int keycode) {
			return BaseScreen.this.keyDown(keycode);
		}

		@Override
		public boolean keyUp(int keycode) {
			return BaseScreen.this.keyUp(keycode);
		}
	};

	public static boolean isKeyDown(int key) {
		// Polls the key's state at this moment instead of waiting for an event.
		return Gdx.input.isKeyPressed(key);
	}

	public void setScreenManager(ScreenManager screenManager) {
		this.screenManager = screenManager;
	}

	/** Switches the game to another screen, with a transition or none (null). */
	public void changeScreen(BaseScreen screen, Transition transition) {
		screenManager.setScreen(screen, transition);
	}

	public void changeScreen(BaseScreen screen) {
		changeScreen(screen, null);
	}

	// The same switch under the other names the screens call it by.
	public void switchScreen(BaseScreen screen, Transition transition) { changeScreen(screen, transition); }
	public void switchTo(BaseScreen screen, Transition transition) { changeScreen(screen, transition); }
	public void switchTo(BaseScreen screen) { changeScreen(screen); }
	public void transitionTo(BaseScreen screen, Transition transition) { changeScreen(screen, transition); }
	public void fadeToScreen(BaseScreen screen, Transition transition) { changeScreen(screen, transition); }
	public void setScreen(BaseScreen screen) { changeScreen(screen); }
	public void enter(BaseScreen screen) { changeScreen(screen); }

	/** Enter hooks, in this order, when the screen is shown. */
	public void init() {
	}

	public void onEnter() {
	}

	public void onShow() {
	}

	/** Leave hook, before dispose, when the screen is hidden. */
	public void onHide() {
	}

	/** Runs every frame after the tasks and before the stage acts. */
	public void update() {
	}

	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	public void touchDragged(int x, int y, int pointer) {
	}

	public void touchUp(int x, int y, int pointer, int button) {
	}

	public boolean keyDown(int keycode) {
		return false;
	}

	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public void show() {
		// A fresh multiplexer replaces whatever processor the previous screen set, and the stage
		// sees each event before this screen does.
		Gdx.input.setInputProcessor(new InputMultiplexer(LayerManager.getStage(), input));
		init();
		onEnter();
		onShow();
	}

	@Override
	public void hide() {
		onHide();
		// The screen disposes itself when hidden. Showing the same instance again runs init on a
		// disposed screen.
		dispose();
	}

	@Override
	public void render(float delta) {
		LayerManager.update();
		// The screen's update runs after the tasks and the stage's act, and before anything is
		// drawn.
		update();
		LayerManager.draw();
	}

	@Override
	public void resize(int width, int height) {
		// The new size is not used here; LayerManager refits the stored design size to the current
		// screen.
		LayerManager.resize();
	}

	@Override
	public void pause() {
		SoundPlayer.pauseMusic();
	}

	@Override
	public void resume() {
		SoundPlayer.resumeMusic();
	}

	@Override
	public abstract void dispose();
}
