/*
 * Runs the game's single stage as static state. setViewport builds the stage with one group per
 * layer and fits a y-down camera to the design area. Each frame, update clamps the delta, runs the
 * named tasks and lets the stage act; draw then renders the stage and the painter's bars.
 * setViewport has to run before anything else here, because the stage is null until it does.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Owns the stage and its layers (one {@link PausableGroup} per {@link Layer}, bottom first), the
 * named per-frame tasks, and the frame's delta time. y counts downwards from the top of the screen. All static: there is one stage per game.
 */
public class LayerManager {

	/** Paints what lies outside the 480 by 848 design area. */
	public interface ViewportPainter {
		void drawTopBottomBars(SpriteBatch batch, float width, float edge);

		void drawSideBars(SpriteBatch batch, float height, float edge);
	}

	/**
	 * Runs once a frame until it reports done by returning true; then it is removed. Subclasses
	 * override update or act.
	 */
	public static class Task {
		/**
		 * By default update returns act's result, so a subclass that overrides only act still
		 * works.
		 */
		public boolean update(float delta) {
			return act(delta);
		}

		public boolean act(float delta) {
			return false;
		}
	}

	/** Longest frame the game advances by, in seconds. */
	private static final float MAX_DELTA = 1 / 20f;
	/** One animation tick: maps and animations count frames at 60 per second. */
	private static final float TICK = 1 / 60f;

	private static Stage stage;
	private static ViewportPainter painter;
	/**
	 * The design area's size and lower left corner, kept for resize.
	 */
	private static float viewWidth, viewHeight, viewLeft, viewBottom;
	private static float delta;
	/**
	 * Maps a name to its task, so each name holds at most one task.
	 */
	private static final ObjectMap<String, Task> tasks = new ObjectMap<String, Task>();
	/** The task names of the frame being run. */
	private static final Array<String> names = new Array<String>();

	/**
	 * Creates the stage with one group per layer, and shows the area of the given size
	 * whose lower left corner is at (left, bottom).
	 */
	public static void setViewport(float width, float height, float left, float bottom, ViewportPainter p) {
		viewWidth = width;
		viewHeight = height;
		viewLeft = left;
		viewBottom = bottom;
		painter = p;
		// true keeps the aspect ratio when the stage is stretched to fit the screen.
		stage = new Stage(width, height, true);
		// Groups are added in Layer order, so later layers draw above earlier ones.
		for (Layer layer : Layer.values()) {
			layer.attach(new PausableGroup());
			stage.addActor(layer.getGroup());
		}
		// resize needs the stage that was just built, and it sets up the camera for the first
		// time.
		resize();
	}

	/**
	 * Fits the viewport to the current screen size, keeping the aspect ratio. The game counts y
	 * downwards from the top, as its screens are laid out: the camera looks at the stage that way.
	 */
	public static void resize() {
		stage.setViewport(viewWidth, viewHeight, true);
		OrthographicCamera camera = (OrthographicCamera) stage.getCamera();
		// true turns y downwards. setToOrtho also re-centres the camera, so the position has to be
		// set after it.
		camera.setToOrtho(true, stage.getWidth(), stage.getHeight());
		// Centres the camera on the design area: a 480 by 848 area at (0, 0) puts it at (240,
		// 424).
		camera.position.set(viewLeft + viewWidth / 2, viewBottom + viewHeight / 2, 0);
	}

	public static Stage getStage() {
		return stage;
	}

	public static PausableGroup getLayer(Layer layer) {
		return layer.getGroup();
	}

	public static PausableGroup getGroup(Layer layer) { return getLayer(layer); }
	public static PausableGroup getPausable(Layer layer) { return getLayer(layer); }
	public static Actor findActor(Layer layer) { return getLayer(layer); }

	public static void addToLayer(Layer layer, Actor actor) {
		layer.getGroup().addActor(actor);
	}

	public static void add(Layer layer, Actor actor) { addToLayer(layer, actor); }

	public static void clearLayer(Layer layer) {
		layer.getGroup().clear();
	}

	public static void clear(Layer layer) { clearLayer(layer); }

	/** Adds a task under a name; a task already under that name is replaced. */
	public static void addTask(String name, Task task) {
		tasks.put(name, task);
	}

	public static void registerService(String name, Task task) { addTask(name, task); }

	/** Runs the tasks, then lets the stage act: the first half of a frame. */
	public static void update() {
		// A 0.2 second stall advances the game by only MAX_DELTA, which is 0.05 seconds.
		delta = Math.min(Gdx.graphics.getDeltaTime(), MAX_DELTA);
		// Walks a copy of the names, so a task may add or replace tasks while it runs.
		for (ObjectMap.Entry<String, Task> entry : tasks.entries()) {
			names.add(entry.key);
		}
		for (String name : names) {
			Task task = tasks.get(name);
			// A task is removed only if it is still the one under its name, so a task that
			// replaced itself during update keeps its successor. A name that another task removed
			// earlier in the frame is skipped.
			if (task != null && task.update(delta) && tasks.get(name) == task) {
				tasks.remove(name);
			}
		}
		// Emptied for the next frame; the same array is reused, so no new one is allocated each
		// frame.
		names.clear();
		// The stage acts with the same clamped delta that the tasks received.
		stage.act(delta);
	}

	/** Clears the screen, draws the stage and the bars around the design area. */
	public static void draw() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		stage.draw();
		if (painter != null) {
			SpriteBatch batch = stage.getSpriteBatch();
			// The painter draws in the same camera space as the stage.
			batch.setProjectionMatrix(stage.getCamera().combined);
			batch.begin();
			// Negative edges: the bars run from the design area outwards to the stage's gutters.
			painter.drawTopBottomBars(batch, viewWidth, -stage.getGutterHeight());
			painter.drawSideBars(batch, viewHeight, -stage.getGutterWidth());
			batch.end();
		}
	}

	public static float getDeltaTime() {
		// The clamped delta of the last update, the same value that tasks and actors received.
		return delta;
	}

	public static float getDelta() { return getDeltaTime(); }

	public static float getMaxDelta() {
		return MAX_DELTA;
	}

	/** Seconds an animation tick lasts. */
	public static float getTimeSource() {
		return TICK;
	}

	/** Full length of a laser beam: the diagonal of the 680-wide play field. */
	public static float getLaserLength() {
		// With the 848 design height this is hypot(680, 848), about 1087.
		return (float) Math.hypot(680, viewHeight);
	}
}
