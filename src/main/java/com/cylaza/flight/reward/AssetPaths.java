/*
 * Maps asset names to their paths under the assets folder, and builds sub-regions of atlas
 * regions.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Where each kind of asset lies under the assets folder. Atlases, particles and the font lie where
 * the code names them; data files under data/, animations under anim/, sounds and music under
 * sound/.
 */
public class AssetPaths {

	/** A data file: eScript.json, the bullet pattern lists and files. */
	public static String resolve(String name) {
		return "data/" + name;
	}

	public static String resolveData(String name) { return resolve(name); }

	/** The game database, db.dat. */
	public static String resolveDatabase(String name) {
		// For example, resolveDatabase("db") gives data/db.dat.
		return resolve(name + ".dat");
	}

	public static String mapPath(String mapFile) {
		// A map file keeps its own extension; only data/map/ is put in front.
		return resolve("map/" + mapFile);
	}

	public static String pointsPath(String name) {
		return resolve("points/" + name + ".json");
	}

	public static String decorPath(String name) {
		return resolve("decor/" + name + ".json");
	}

	/** An animation folder's file, without the .json ending. */
	public static String getPath(String dir) {
		return "anim/" + dir;
	}

	/** Sounds and music sit in sound/; every other asset where its name says. */
	public static FileHandle resolveInternal(String name) {
		// Only the two audio endings are redirected. AssetManager uses this as its resolver, so a
		// sound queued as hit.ogg loads from sound/hit.ogg.
		if (name.endsWith(".ogg") || name.endsWith(".mp3")) {
			name = "sound/" + name;
		}
		return Gdx.files.internal(name);
	}

	public static FileHandle open(String path) { return resolveInternal(path); }

	public static String readText(FileHandle file) {
		return file.readString("UTF-8");
	}

	/** A region that covers part of another region's area, in the same texture, flipped as it is. */
	public static TextureAtlas.AtlasRegion createSubRegion(TextureAtlas.AtlasRegion region, int x, int y, int width, int height) {
		TextureAtlas.AtlasRegion sub = new TextureAtlas.AtlasRegion(region);
		// Unflipping first makes the region's top-left texel the origin that setRegion adds x and
		// y to. A region at texel (100, 50) with x 10 and y 20 yields one at (110, 70).
		sub.flip(false, region.isFlipY());
		sub.setRegion(sub, x, y, width, height);
		// Flips back so the sub-region is oriented like its parent.
		sub.flip(false, region.isFlipY());
		// Clears the trim data, so the sub-region counts as a whole, untrimmed image of the given
		// size.
		sub.offsetX = 0;
		sub.offsetY = 0;
		sub.packedWidth = width;
		sub.packedHeight = height;
		sub.originalWidth = width;
		sub.originalHeight = height;
		return sub;
	}
}
