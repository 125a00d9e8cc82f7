/*
 * Keeps a static registry of parsed animation data keyed by directory and name joined with '@'.
 * load reads one JSON array per directory and turns each animation's frames and drawable elements
 * into AnimationData, FrameData and FrameElement objects. It also splits script strings into
 * argument arrays. unload removes the directory's entries and releases its assets through
 * AssetManager. Lookups, key listing and the callbacks go through static accessors, so all callers
 * share one registry.
 */
package com.cylaza.flight.animation;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.cylaza.flight.script.EventScriptLoader;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.AssetPaths;
import com.cylaza.flight.reward.Logger;
import com.cylaza.flight.reward.TextUtils2;

public class AnimationManager {
	
	public interface ActorCallback {
		void apply(Actor actor);
	}
	
	/**
	 * Parsed form of one animation; frames and elements are parallel arrays, so elements[j] holds
	 * what frame j draws.
	 */
	public static class AnimationData {

		float height, width;
		float originX, originY;
		String dir, name;
		FrameData[] frames;
		FrameElement[][] elements;
		String[][] scripts;

		public AnimationData(String dir, String name, float originX, float originY, float width, float height, String[][] scripts, FrameData[] frames, FrameElement[][] elements) {
			this.dir = dir;
			this.name = name;
			this.originX = originX;
			this.originY = originY;
			this.width = width;
			this.height = height;
			this.scripts = scripts;
			this.frames = frames;
			this.elements = elements;
		}

	}
	
	/**
	 * delay is a tick count taken from the JSON float with its fraction dropped; its sign is kept
	 * and later read by FrameSequencer.
	 */
	public static class FrameData {

		public FrameData(int delay, String[][] scripts) {
			this.delay = delay;
			this.scripts = scripts;
		}

		public int delay;
		public String[][] scripts;

	}
	
	public static class FrameElement {

		/**
		 * Copies every field; a null source leaves Java defaults, which parseElement then
		 * overwrites. The script array is shared, not cloned.
		 */
		public FrameElement(FrameElement copy) {
			if (copy != null) {
				resDir = copy.resDir;
				resName = copy.resName;
				resType = copy.resType;
				frameIndex = copy.frameIndex;
				transMode = copy.transMode;
				script = copy.script;
				name = copy.name;
				originX = copy.originX;
				originY = copy.originY;
				drawX = copy.drawX;
				drawY = copy.drawY;
				drawWidth = copy.drawWidth;
				drawHeight = copy.drawHeight;
				scaleX = copy.scaleX;
				scaleY = copy.scaleY;
				rotation = copy.rotation;
				argb = copy.argb;
			}
		}

		public String resDir;
		public String resName;
		public byte resType;
		public short frameIndex;
		public String[] script;
		public String name;
		public float originX, originY;
		public float drawX, drawY, drawWidth, drawHeight;
		public float scaleX, scaleY;
		public float rotation;
		/**
		 * 透明模式
		 */
		public byte transMode;
		public int argb;

	}

	public static interface ScriptCallback {
		
		public abstract void run(Actor actor, String[][] scripts);
		
	}
	
	public static interface NameResolver {
		String resolve(String dir, String animationName);
	}
	
	/**
	 * Keys come from makeKey; load never replaces an existing key, so the first definition of a
	 * name in a directory wins.
	 */
	private static ObjectMap<String, AnimationManager.AnimationData> animations = new ObjectMap();
	private static ScriptCallback scriptCallback, fallbackCallback;
	/**
	 * Set by load, which stores a new empty list per directory; unload reads it to find texture
	 * packs to release.
	 */
	private static ObjectMap<String, Array<String>> atlasNames = new ObjectMap<String, Array<String>>();
	
	public static Array<String> getAtlasNames(String dir) {
		return atlasNames.get(dir);
	}
	
	public static ScriptCallback getFallbackCallback() {
		return fallbackCallback;
	}

	private static FrameElement parseElement(String dir, JsonValue element) {
		FrameElement frameElement = new FrameElement(null);
		frameElement.resDir = element.getString("res_dir");
		frameElement.resName = element.getString("res_name");
		frameElement.resType = (byte)element.getInt("res_type");
		// 类型2的资源位于动画所在目录
		if (frameElement.resType == 2) {
			frameElement.resDir = dir;
		}
		frameElement.name = element.getString("name");
		frameElement.frameIndex = (short)element.getInt("curFrame");
		frameElement.drawX = element.getFloat("x");
		frameElement.drawY = element.getFloat("y");
		frameElement.drawWidth = element.getFloat("w");
		frameElement.drawHeight = element.getFloat("h");
		frameElement.originX = element.getFloat("originX");
		frameElement.originY = element.getFloat("originY");
		frameElement.scaleX = element.getFloat("scaleX");
		frameElement.scaleY = element.getFloat("scaleY");
		frameElement.rotation = element.getFloat("rotation");
		frameElement.transMode = (byte)element.getInt("transMode");
		frameElement.argb = element.getInt("argb");
		frameElement.script = TextUtils2.toStringArray(element.get("script"));
		return frameElement;
	}
	
	protected static String makeKey(String dir, String name) {
		return dir + "@" + name;
	}
	
	private static String[][] parseScripts(String[] scripts) {
		// Returns null for a null or empty input; entries for which splitArgs returns null are
		// dropped, so the result may be shorter than the input or empty.
		String[][] parsedScripts = null;
		if (scripts != null && scripts.length != 0) {
			Array repackScripts = new Array();
			for (int i = 0; i < scripts.length; i++) {
				String[] result = EventScriptLoader.splitArgs(scripts[i]);
				if (result != null) {
					repackScripts.add(result);
				}
			}
			parsedScripts = (String[][])repackScripts.toArray(String[].class);
		}
		return parsedScripts;
	}
	
	protected static AnimationData getAnimation(String key) {
		return animations.get(key);
	}
	
	protected static AnimationData getAnimation(String dir, String name) {
		return getAnimation(makeKey(dir, name));
	}
	
	/**
	 * Returns a fresh array, which lets unload remove entries while looping over the keys.
	 */
	public static String[] getAnimationKeys() {
		return animations.keys().toArray().toArray(String.class);
	}
	
	public static ScriptCallback getScriptCallback() {
		return scriptCallback;
	}
	
	public static boolean hasAnimation(String key) {
		return animations.containsKey(key);
	}
	
	public static boolean isDirLoaded(String dir) {
		for (AnimationData animation: animations.values()) {
			if (animation.dir.equals(dir)) {
				return true;
			}
		}
		return false;
	}
	
	public static void load(String dir) {
		// A directory counts as loaded as soon as one of its animations is stored, found by a
		// linear scan, so calling load again never completes a partly loaded directory.
		if (isDirLoaded(dir)) return;
		JsonReader reader = new JsonReader();
		// The file is the directory's resolved path plus .json and must hold an array of animation
		// objects, each with frames that list elements.
		JsonValue json = reader.parse(AssetPaths.open(AssetPaths.getPath(dir) + ".json"));
		int animationCount = json.size;
		for (int i = 0; i < animationCount; i++) {
			JsonValue animation = json.get(i);
			String animationName = animation.getString("name");
			if (hasAnimation(makeKey(dir, animationName))) continue;
			float originX = animation.getFloat("originX");
			float originY = animation.getFloat("originY");
			float width = animation.getFloat("w");
			float height = animation.getFloat("h");
			String[] scripts = TextUtils2.toStringArray(animation.get("script"));
			JsonValue framesJson = animation.get("frames");
			int frameCount = framesJson.size;
			FrameData[] frames = new FrameData[frameCount];
			FrameElement[][] elements = new FrameElement[frameCount][];
			for (int j = 0; j < frameCount; j++) {
				JsonValue frame = framesJson.get(j);
				// The delay is read as a float and cast to int, so 2.7 becomes 2 and -1.5 becomes
				// -1.
				float delay = frame.getFloat("delay");
				JsonValue elementsJson = frame.get("elements");
				elements[j] = new FrameElement[elementsJson.size];
				for (int k = 0; k < elementsJson.size; k++) {
					JsonValue element = elementsJson.get(k);
					elements[j][k] = parseElement(dir, element);
				}
				String[] frameScripts = TextUtils2.toStringArray(frame.get("script"));
				frames[j] = new FrameData((int)delay, parseScripts(frameScripts));
			}
			// Top-level scripts and per-frame scripts are split the same way through parseScripts.
			animations.put(makeKey(dir, animationName), new AnimationData(dir, animationName, originX, originY, width, height, parseScripts(scripts), frames, elements));
			// Runs for every stored animation, replacing the directory's atlas list with a new
			// empty array each time.
			atlasNames.put(dir, new Array());
		}
	}
	
	public static void unload(String dir) {
		for (String key: getAnimationKeys()) {
			// The prefix includes the separator, so unloading "boss" leaves keys such as "boss2@idle".
			if (key.startsWith(dir + "@")) {
				animations.remove(key);
			}
		}
		
		// getAtlasNames is null for a directory that load never stored, so unload expects a prior
		// load.
		Array<String> animationPacks = getAtlasNames(dir);
		for (String pack : animationPacks) {
			// Each recorded atlas name is released as name plus .pack before the directory's
			// remaining assets are unloaded.
			AssetManager.unload(pack + ".pack");
			Logger.log("GAnimationManager", "animation unload texture _____________ " + pack + ".pack");
		}
		
		Logger.log("GAnimationManager", "animation unload _____________ " + AssetPaths.getPath(dir));
		AssetManager.unloadDir(dir);
	}
	
}
