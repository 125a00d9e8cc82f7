/*
 * Loads the player plane's hit boxes and shooter entry lists for each form and fire level, then
 * serves the pair that matches GameState's current slot and fire level. refresh is the step that
 * moves a changed slot or fire level onto the battle's player plane. Until it is called, the plane
 * keeps the hit box and shooters it already had.
 */
package com.cylaza.flight.data;

import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.battle.scene.BattleScene;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Player-plane data of db.dat's "user" section: for each plane form (GameState slot) and each fire
 * level (GameState fire level, 0..4) the plane's hit box and the entries of its "userN" bullet
 * pattern that fire.
 * <p>
 * Layout (big-endian):
 * <pre>
 * short formCount
 * formCount x {
 *   short levelCount
 *   levelCount x {
 *     short x, y, width, height   hit box
 *     short idCount
 *     idCount x short             entry indices into the "user" + (form + 1) pattern
 *   }
 * }
 * </pre>
 */
public class Hud {
	/**
	 * Indexed [form][level][0..3] as x, y, width, height.
	 */
	private static int[][][] hitboxes;
	/**
	 * Indexed [form][level]. The inner arrays can differ in length, and a level with no shooters
	 * has an empty one.
	 */
	private static int[][][] shooterIds;

	public static void load(DataInputStream in) throws IOException {
		int forms = in.readShort();
		hitboxes = new int[forms][][];
		shooterIds = new int[forms][][];
		for (int i = 0; i < forms; i++) {
			int levels = in.readShort();
			hitboxes[i] = new int[levels][4];
			shooterIds[i] = new int[levels][];
			for (int j = 0; j < levels; j++) {
				for (int k = 0; k < 4; k++) {
					hitboxes[i][j][k] = in.readShort();
				}
				shooterIds[i][j] = new int[in.readShort()];
				for (int k = 0; k < shooterIds[i][j].length; k++) {
					shooterIds[i][j][k] = in.readShort();
				}
			}
		}
	}

	/**
	 * The hit box of the current plane form at the current fire level.
	 */
	public static int[] getHitbox() {
		// Returns the stored array itself, not a copy. A slot or fire level beyond what the file
		// holds throws ArrayIndexOutOfBoundsException.
		return hitboxes[GameState.getSlot()][GameState.getFireLevel()];
	}

	/**
	 * The pattern entries the current plane form fires at the current fire level.
	 */
	public static int[] getShooterIds() {
		// Also the stored array, so writing into it changes the table for every later caller.
		return shooterIds[GameState.getSlot()][GameState.getFireLevel()];
	}

	/**
	 * Gives the player the hit box and shooters of the fire level just set. The plane starts them
	 * again when it rebuilds its shooter (changeShooter, startAll).
	 */
	public static void refresh() {
		UserPlane player = BattleScene.getPlayer();
		// When BattleScene has no player, nothing is changed.
		if (player != null) {
			player.setHitbox(0, getHitbox());
			player.setShooterIds(getShooterIds());
		}
	}
}
