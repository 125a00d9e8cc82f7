/*
 * Wraps a single libGDX AssetManager that is created on first use. Its resolver is
 * AssetPaths.resolveInternal, and it routes Object-typed loads to the game's own loaders. queue
 * only adds to the load queue and counts what it added. now and the get methods call
 * finishLoading, which drains the whole pending queue at once. getProgress compares that count
 * with what is still pending, and clear restarts the count before a new round of loading.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * Loads the game's assets through libGDX's asset manager: queued loads (load, loadFont, loadMusic,
 * loadSound, loadParticle, loadCustom, preload) complete over the frames in which update() is
 * called, with progress for the loading screen; atlases and on-demand gets load at once. The
 * game's own files go through an {@link AssetLoader}. Names are resolved by {@link AssetPaths}.
 * Atlases and fonts load flipped, for the stage's y-down view (see {@link LayerManager}).
 */
public class AssetManager {

	/** Reads one of the game's own files into the object the game keeps. */
	public interface AssetLoader {
		Object load(String fileName, FileHandle file);
	}

	/**
	 * Carries a game loader through libGDX's queue to CustomLoader.
	 */
	static class CustomParameter extends AssetLoaderParameters<Object> {
		final AssetLoader loader;

		CustomParameter(AssetLoader loader) {
			this.loader = loader;
		}
	}

	/** Runs a game loader on the render thread, in queue order. */
	static class CustomLoader extends SynchronousAssetLoader<Object, CustomParameter> {
		CustomLoader(FileHandleResolver resolver) {
			super(resolver);
		}

		@Override
		public Object load(com.badlogic.gdx.assets.AssetManager manager, String fileName, FileHandle file, CustomParameter parameter) {
			// The loader is synchronous, so it runs on the thread that calls update or
			// finishLoading.
			return parameter.loader.load(fileName, file);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, CustomParameter parameter) {
			// No dependencies, so a game file loads without waiting for any other asset.
			return null;
		}
	}

	/**
	 * Created by manager(). Methods that read the field directly do so only after a manager() call
	 * earlier in the same method.
	 */
	private static com.badlogic.gdx.assets.AssetManager manager;
	/** Assets queued since the last clear(); the loading bar's progress counts against them. */
	private static int queued;

	private static com.badlogic.gdx.assets.AssetManager manager() {
		if (manager == null) {
			FileHandleResolver resolver = new FileHandleResolver() {
				@Override
				public FileHandle resolve(String fileName) {
					return AssetPaths.resolveInternal(fileName);
				}
			};
			manager = new com.badlogic.gdx.assets.AssetManager(resolver);
			// Every load typed Object goes to CustomLoader; this is how load(name, loader) and get
			// reach the game's loaders.
			manager.setLoader(Object.class, new CustomLoader(resolver));
		}
		return manager;
	}

	private static <T> void queue(String name, Class<T> type, AssetLoaderParameters<T> parameter) {
		// An asset that is already loaded is neither queued again nor counted.
		if (!manager().isLoaded(name)) {
			manager.load(name, type, parameter);
			queued++;
		}
	}

	/** Gets an asset, loading it (and whatever is queued before it) first if need be. */
	private static <T> T now(String name, Class<T> type, AssetLoaderParameters<T> parameter) {
		if (!manager().isLoaded(name)) {
			manager.load(name, type, parameter);
			// finishLoading loads everything queued, not just this asset, so this call can stall
			// for the whole pending queue.
			manager.finishLoading();
		}
		return manager.get(name, type);
	}

	public static TextureAtlas loadAtlas(String name) {
		// true flips the atlas regions for the y-down camera.
		return now(name, TextureAtlas.class, new TextureAtlasLoader.TextureAtlasParameter(true));
	}

	public static TextureAtlas getAtlas(String name) { return loadAtlas(name); }

	/** Queues an atlas. */
	public static void load(String name) {
		queue(name, TextureAtlas.class, new TextureAtlasLoader.TextureAtlasParameter(true));
	}

	public static void load(String name, AssetLoader loader) {
		queue(name, Object.class, new CustomParameter(loader));
	}

	public static void loadCustom(String name, AssetLoader loader) { load(name, loader); }
	public static void preload(String name, AssetLoader loader) { load(name, loader); }

	/** The object a game loader made; with a loader, it is loaded now if it is not yet. */
	public static Object get(String name, AssetLoader loader) {
		// Without a loader nothing is loaded here, and libGDX throws when get asks for an asset
		// that is not loaded.
		if (loader != null && !manager().isLoaded(name)) {
			load(name, loader);
			manager.finishLoading();
		}
		return manager().get(name, Object.class);
	}

	public static void loadFont(String name) {
		queue(name, BitmapFont.class, fontParameter());
	}

	public static BitmapFont getFont(String name) {
		return now(name, BitmapFont.class, fontParameter());
	}

	private static BitmapFontLoader.BitmapFontParameter fontParameter() {
		BitmapFontLoader.BitmapFontParameter parameter = new BitmapFontLoader.BitmapFontParameter();
		// Flipped to match the y-down camera, like the atlases.
		parameter.flip = true;
		return parameter;
	}

	public static void loadMusic(String name) {
		queue(name, Music.class, null);
	}

	public static Music getMusic(String name) {
		return now(name, Music.class, null);
	}

	public static void loadSound(String name) {
		queue(name, Sound.class, null);
	}

	public static Sound getSound(String name) {
		return now(name, Sound.class, null);
	}

	/** Queues a particle effect whose images are regions of the given atlas (queued first, flipped). */
	public static void loadParticle(String name, String atlasName) {
		// The atlas enters the queue ahead of the effect that uses it, with the same flipped
		// parameter as every other atlas.
		load(atlasName);
		ParticleEffectLoader.ParticleEffectParameter parameter = new ParticleEffectLoader.ParticleEffectParameter();
		parameter.atlasFile = atlasName;
		queue(name, ParticleEffect.class, parameter);
	}

	/** A particle effect, loaded now if it is not yet (releaseAll unloads them between battles). */
	public static ParticleEffect getParticle(String name, String atlasName) {
		if (!manager().isLoaded(name)) {
			loadParticle(name, atlasName);
			manager.finishLoading();
		}
		return manager.get(name, ParticleEffect.class);
	}

	/** Unloads a particle effect the manager holds; a copy of one is not the manager's. */
	public static void release(ParticleEffect effect) {
		// getAssetFileName gives null for an object the manager did not load, so such an effect is
		// skipped.
		String name = manager().getAssetFileName(effect);
		if (name != null) {
			manager.unload(name);
		}
	}

	/** Unloads every particle effect. */
	public static void releaseAll() {
		// getAssetNames builds a new array, so unloading inside the loop does not disturb the
		// iteration.
		for (String name : manager().getAssetNames()) {
			if (manager.isLoaded(name) && manager.getAssetType(name) == ParticleEffect.class) {
				manager.unload(name);
			}
		}
	}

	public static void unload(String name) {
		if (manager().isLoaded(name)) {
			manager.unload(name);
		}
	}

	public static void unloadAtlas(String name) { unload(name); }
	public static void unloadDir(String dir) { unload(dir); }

	/** Loads a little more of the queue; call once a frame while loading. */
	public static void update() {
		// The manager's done flag is ignored here; isFinished reports that state instead.
		manager().update();
	}

	public static void finishLoading() {
		manager().finishLoading();
	}

	public static boolean isFinished() {
		// Counts assets waiting or being loaded, so it is zero once the queue is drained.
		return manager().getQueuedAssets() == 0;
	}

	/** Percent of the assets queued since the last clear() that are loaded. */
	public static float getProgress() {
		// When nothing was counted, there is nothing to wait for.
		if (queued == 0) {
			return 100;
		}
		// Example: queued is 10 and 4 are still pending, giving 100 * (10 - 4) / 10 = 60. The min
		// keeps the result at 0 or above when more assets are pending than were counted.
		return 100f * (queued - Math.min(queued, manager().getQueuedAssets())) / queued;
	}

	/** Starts counting progress afresh, for the next load. */
	public static void clear() {
		// Assets still pending stay in the count: with 2 pending at clear and 8 queued afterwards,
		// progress runs over 10.
		queued = manager().getQueuedAssets();
	}
}
