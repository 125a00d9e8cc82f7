/*
 * Holds upgrade data for four slots of six upgrades each, every upgrade with five int values, five
 * names and a level from 0 to 5. loadUpgrades must run before getUpgrade, saveLevels or
 * loadLevels, since all three index the static table it builds. The two level methods walk the
 * table slot by slot in the same order, one byte per upgrade, so a saved block is 24 bytes.
 */
package com.cylaza.flight.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Upgrade {
	private String[] names = new String[5];
	private int[] values = new int[5];
	private int level = 0;

	public static Upgrade[][] upgrades;

	public static Upgrade getUpgrade(int index) {
		return upgrades[GameState.getSlot()][index];
	}

	public static void loadUpgrades(DataInputStream in) {
		try {
			// A leading short is read and dropped; each upgrade record then holds five pairs of an
			// int value followed by a short length and that many UTF-8 name bytes.
			in.readShort();
			upgrades = new Upgrade[4][6];
			for (int i = 0; i < upgrades[0].length; ++i) {
				// every plane slot gets its own level counter but shares the same values and names
				upgrades[0][i] = new Upgrade();
				upgrades[1][i] = new Upgrade();
				upgrades[2][i] = new Upgrade();
				upgrades[3][i] = new Upgrade();
				for (int j = 0; j < 5; ++j) {
					upgrades[0][i].values[j] = in.readInt();
					upgrades[1][i].values[j] = upgrades[0][i].values[j];
					upgrades[2][i].values[j] = upgrades[0][i].values[j];
					upgrades[3][i].values[j] = upgrades[0][i].values[j];
					short nameLength = in.readShort();
					byte[] buffer = new byte[nameLength];
					in.readFully(buffer);
					upgrades[0][i].names[j] = new String(buffer, "UTF-8");
					upgrades[1][i].names[j] = upgrades[0][i].names[j];
					upgrades[2][i].names[j] = upgrades[0][i].names[j];
					upgrades[3][i].names[j] = upgrades[0][i].names[j];
				}
			}
		} catch (Exception e) {
			// On a read failure the table keeps what was filled so far, and later entries stay
			// null.
			e.printStackTrace();
			System.err.println("read upgrade error!");
		}
	}

	public static void saveLevels(DataOutputStream out) {
		for (Upgrade[] slotUpgrades : upgrades)
			for (Upgrade u : slotUpgrades) {
				try {
					// A level stays within 0 to 5, so one byte holds it; a failed write is printed
					// and the loop goes on to the next upgrade.
					out.writeByte(u.level);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	public static void loadLevels(DataInputStream in) {
		for (Upgrade[] slotUpgrades : upgrades)
			for (Upgrade u : slotUpgrades) {
				try {
					u.level = in.readByte();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	public int getLevel() {
		return level;
	}

	public int getValue(int index) {
		return values[index];
	}

	/**
	 * Jumps straight to the cap and reports whether the level changed; at 5 or above it returns
	 * false and leaves the level alone.
	 */
	public boolean setMaxLevel() {
		if (level < 5) {
			level = 5;
			return true;
		}
		return false;
	}

	public boolean levelUp() {
		if (level < 5) {
			level++;
			return true;
		}
		return false;
	}
}
