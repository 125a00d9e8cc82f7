/*
 * Holds the texture atlases of the UI screens in static fields and loads or releases them through
 * AssetManager by pack path. The public, public_bg, get and pause atlases load during class
 * initialisation, and every other atlas is assigned only by its screen's load method. Each unload
 * method releases the same paths its load method opened but leaves the fields assigned, so a field
 * should be read only between the matching load and unload calls.
 */
package com.cylaza.flight.data;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.cylaza.flight.reward.AssetManager;

public class UiAtlases {
	/**
	 * Null until loadCg runs.
	 */
	public static TextureAtlas cgAtlas;
	public static TextureAtlas cgButtonAtlas;

	/**
	 * Loaded eagerly, so the first use of UiAtlases triggers these loads along with get and pause.
	 */
	public static TextureAtlas publicAtlas = AssetManager.loadAtlas("ui/public.pack");
	public static TextureAtlas publicBgAtlas = AssetManager.loadAtlas("ui/public_bg.pack");
	public static TextureAtlas menuAtlas;
	public static TextureAtlas aboutAtlas;
	public static TextureAtlas achievementAtlas;
	public static TextureAtlas achievementBgAtlas;
	public static TextureAtlas evaluationAtlas;
	public static TextureAtlas evaluationBgAtlas;
	public static TextureAtlas upgradeAtlas;
	public static TextureAtlas getAtlas = AssetManager.loadAtlas("ui/get.pack");
	public static TextureAtlas rankAtlas;
	public static TextureAtlas rankBgAtlas;
	public static TextureAtlas rankSelectAtlas;
	public static TextureAtlas playAtlas;
	/**
	 * Assigned by loadPay, which Dialogs calls each time it builds a reward dialog.
	 */
	public static TextureAtlas payAtlas;
	public static TextureAtlas startAtlas;
	public static TextureAtlas startBgAtlas;
	public static TextureAtlas pauseAtlas = AssetManager.loadAtlas("ui/pause.pack");

	public static void loadCg() {
		cgAtlas = AssetManager.loadAtlas("ui/cg.pack");
		cgButtonAtlas = AssetManager.loadAtlas("ui/cgbutton.pack");
	}

	public static void unloadCg() {
		AssetManager.unloadAtlas("ui/cg.pack");
		AssetManager.unloadAtlas("ui/cgbutton.pack");
	}

	public static void loadMenu() {
		menuAtlas = AssetManager.loadAtlas("ui/menu.pack");
		aboutAtlas = AssetManager.loadAtlas("ui/about.pack");
	}

	public static void unloadMenu() {
		AssetManager.unloadAtlas("ui/menu.pack");
		AssetManager.unloadAtlas("ui/about.pack");
	}

	public static void loadAchievement() {
		achievementAtlas = AssetManager.loadAtlas("ui/achievement.pack");
		achievementBgAtlas = AssetManager.loadAtlas("ui/achievement_bg.pack");
	}

	public static void unloadAchievement() {
		AssetManager.unloadAtlas("ui/achievement.pack");
		AssetManager.unloadAtlas("ui/achievement_bg.pack");
	}

	public static void loadEvaluation() {
		evaluationAtlas = AssetManager.loadAtlas("ui/evaluation.pack");
		evaluationBgAtlas = AssetManager.loadAtlas("ui/evaluation_bg.pack");
	}
	
	public static void unloadEvaluation() {
		AssetManager.unloadAtlas("ui/evaluation.pack");
		AssetManager.unloadAtlas("ui/evaluation_bg.pack");
	}

	public static void loadUpgrade() {
		upgradeAtlas = AssetManager.loadAtlas("ui/upgrade.pack");
	}

	public static void unloadUpgrade() {
		AssetManager.unloadAtlas("ui/upgrade.pack");
	}
	/**
	 * Rank screens use three atlases that are loaded and released together.
	 */
	public static void loadRank() {
		rankAtlas = AssetManager.loadAtlas("ui/rank.pack");
		rankBgAtlas = AssetManager.loadAtlas("ui/rank_bg.pack");
		rankSelectAtlas = AssetManager.loadAtlas("ui/rank_select.pack");
	}

	public static void unloadRank() {
		AssetManager.unloadAtlas("ui/rank.pack");
		AssetManager.unloadAtlas("ui/rank_bg.pack");
		AssetManager.unloadAtlas("ui/rank_select.pack");
	}

	public static void loadPlay() {
		playAtlas = AssetManager.loadAtlas("ui/play.pack");
	}

	public static void unloadPlay() {
		AssetManager.unloadAtlas("ui/play.pack");
	}

	/**
	 * Runs again for every reward dialog and reassigns payAtlas from whatever
	 * AssetManager.loadAtlas returns for the same path.
	 */
	public static void loadPay() {
		payAtlas = AssetManager.loadAtlas("ui/pay.pack");
	}

	/**
	 * Releases the pay pack when a reward dialog closes; payAtlas keeps its old value until the
	 * next loadPay.
	 */
	public static void unloadPay() {
		AssetManager.unloadAtlas("ui/pay.pack");
	}

	public static void loadStart() {
		startAtlas = AssetManager.loadAtlas("ui/start.pack");
		startBgAtlas = AssetManager.loadAtlas("ui/start_bg.pack");
	}

	public static void unloadStart() {
		AssetManager.unloadAtlas("ui/start.pack");
		AssetManager.unloadAtlas("ui/start_bg.pack");
	}
}
