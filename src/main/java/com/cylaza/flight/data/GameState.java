/*
 * Holds the player's progress and current-run state as static fields: lives, shields, bombs, gems,
 * coins, kills, boss stars, message flags and stats derived from upgrades. load and save move this
 * state, together with fields owned by PopupManager and MainMenu2, through one fixed binary
 * layout. Counter methods call Achievement.unlock once totals cross thresholds. The init methods
 * read Upgrade levels to derive attack bonuses, wing count, starting fire level, power time, max
 * power and max health. Some setters also refresh the HUD, the tip group or the player's shield
 * display.
 */
package com.cylaza.flight.data;

import com.cylaza.flight.b.a.enemy.BossEnemy;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.menu.MainMenu2;
import com.cylaza.flight.menu.PopupManager;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.GameHud;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameState {

	/**
	 * The first byte of the save layout.
	 */
	private static byte saveVersion = 0;
	private static boolean soundEnabled;

	/**
	 * Bomb uses per slot, indexed by slot, so slot must stay within 0 to 3 whenever countBombUse
	 * runs.
	 */
	private static byte[] bombsUsedBySlot = new byte[4];
	/**
	 * bossIndex must be below 12, the length of bossStars.
	 */
	public static byte getBossStars(int bossIndex) {
		return bossStars[bossIndex];
	}

	/**
	 * Only a higher value replaces the stored star count.
	 */
	public static void setBossStars(int bossIndex, int value) {
		if (value > bossStars[bossIndex]) {
			bossStars[bossIndex] = (byte) value;
			// min starts from entry 0, and the loop visits entry 0 again without effect. Min(min,
			// 3) > 0 is just min > 0, so achievement 27 fires once all 12 bosses have a star. It
			// is called again on every later raise.
			int min = bossStars[0];
			for (int i = 0; i < bossStars.length; i++) {
				min = Math.min(bossStars[i], min);
			}
			// Every boss has at least one star
			if (0 < Math.min(min, 3)) {
				Achievement.unlock(27);
			}
		}
	}

	private static byte[] bossStars = new byte[12];

	/**
	 * One flag per message id, 0 to 31.
	 */
	private static boolean[] messageSeen = new boolean[32];

	private static boolean bossKilled;
	private static boolean stageCleared;

	public static int getMessageFlagCount() {
		return messageSeen.length;
	}

	public static boolean isMessageSeen(int messageId) {
		return messageSeen[messageId];
	}

	public static void setMessageSeen(int messageId, boolean value) {
		messageSeen[messageId] = value;
	}

	/**
	 * The read order must match save() field for field. The sizes of bossStars (12),
	 * bombsUsedBySlot (4) and messageSeen (32) are also part of the format, so resizing any of them
	 * changes the save layout.
	 */
	public static void load(DataInputStream dis) throws IOException {
		saveVersion = dis.readByte();
		soundEnabled = dis.readBoolean();
		PopupManager.lastYear = dis.readInt();
		PopupManager.lastMonth = dis.readInt();
		PopupManager.lastDay = dis.readInt();
		PopupManager.streakDay = dis.readByte();
		MainMenu2.startTime = dis.readLong();
		MainMenu2.introStoryPending = dis.readBoolean();
		stage = dis.readByte();
		// A saved stage past 12 sets gameOver. Loading still goes on and keeps that stage value.
		if (stage > 12) {
			endGame();
		}
		lives = dis.readByte();
		slot = dis.readByte();
		kills = dis.readInt();
		shields = dis.readShort();
		gems = dis.readInt();
		totalGems = dis.readInt();
		totalCoins = dis.readInt();
		bombs = dis.readShort();
		dis.read(bossStars);
		dis.read(bombsUsedBySlot);
		for (int i = 0; i < getMessageFlagCount(); i++) {
			messageSeen[i] = dis.readBoolean();
		}
		bossKilled = dis.readBoolean();
		stageCleared = dis.readBoolean();
	}

	public static void save(DataOutputStream dos) throws IOException {
		dos.writeByte(saveVersion);
		dos.writeBoolean(soundEnabled);
		dos.writeInt(PopupManager.lastYear);
		dos.writeInt(PopupManager.lastMonth);
		dos.writeInt(PopupManager.lastDay);
		dos.writeByte(PopupManager.streakDay);
		dos.writeLong(MainMenu2.startTime);
		dos.writeBoolean(MainMenu2.introStoryPending);
		// writeByte keeps only the low 8 bits, so stage, lives and slot must fit in a byte to
		// survive a save and load.
		dos.writeByte(stage);
		dos.writeByte(lives);
		dos.writeByte(slot);
		dos.writeInt(kills);
		dos.writeShort(shields);
		dos.writeInt(gems);
		dos.writeInt(totalGems);
		dos.writeInt(totalCoins);
		dos.writeShort(bombs);
		dos.write(bossStars);
		dos.write(bombsUsedBySlot);
		for (int i = 0; i < getMessageFlagCount(); i++) {
			dos.writeBoolean(messageSeen[i]);
		}
		dos.writeBoolean(bossKilled);
		dos.writeBoolean(stageCleared);
	}

	public static void setSoundEnabled(boolean enable) {
		soundEnabled = enable;
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	private static int kills;

	public static int getKills() {
		return kills;
	}

	private static int slot;

	public static void setSlot(int slotId) {
		slot = slotId;
	}

	public static int getSlot() {
		return slot;
	}

	private static int stage = 1;
	/**
	 * Not part of the save layout. In the code shown, only load and endGame ever set it.
	 */
	private static boolean gameOver = false;
	private static int bossLevel = 1;
	private static int lives = 2;
	private static int shields = 0;
	private static int gems;
	private static int totalGems;
	private static int totalCoins;
	private static int bombs = 0;

	public static void endGame() {
		gameOver = true;
	}

	public static void markCleared() {
		bossKilled = true;
		stageCleared = true;
	}

	public static void advanceStage() {
		stage++;
	}

	public static int addBomb() {
		if (GameHud.tipGroup != null) {
			GameHud.tipGroup.setVisible(false);
		}
		// Hides the HUD tip, then returns the count after the increment.
		return ++bombs;
	}

	public static void addTotalCoins(int amount) {
		totalCoins += amount;
		if (totalCoins >= 100000) {
			Achievement.unlock(16);
		}
		if (totalCoins >= 200000) {
			Achievement.unlock(17);
		}
		if (totalCoins >= 500000) {
			Achievement.unlock(18);
		}
	}

	public static void addKill() {
		kills++;
		if (kills >= 500) {
			Achievement.unlock(10);
		}
		if (kills >= 1000) {
			Achievement.unlock(11);
		}
		if (kills >= 2000) {
			Achievement.unlock(12);
		}
	}

	public static void countBombUse() {
		// The cap at 127 stops the byte counter from wrapping to a negative value.
		if (bombsUsedBySlot[slot] < 127) {
			bombsUsedBySlot[slot]++;
		}
		// 判断一下是否达成成就9
		for (int i = 0; i < bombsUsedBySlot.length; i++) {
			// The loop stops at the first slot below 3, so it reaches the last index only when all
			// 4 slots are at 3 or more. Only then is achievement 9 unlocked.
			if (bombsUsedBySlot[i] < 3) {
				break;
			}
			if (i == bombsUsedBySlot.length - 1) {
				Achievement.unlock(9);
			}
		}
	}

	/**
	 * Returns the new count. There is no lower bound, so the result can be zero or negative.
	 */
	public static int loseLife() {
		return --lives;
	}

	public static int addLife() {
		lives++;
		return lives;
	}

	public static int addShield() {
		shields++;
		// The player is refreshed only while a battle player exists. Otherwise only the counter
		// changes.
		if (BattleScene.getPlayer() != null) {
			BattleScene.getPlayer().updateShield();
		}
		return shields;
	}

	/**
	 * The fire level is capped at 4, matching setFireLevel. The HUD is refreshed only when the
	 * level actually changes.
	 */
	public static int raiseFireLevel() {
		if (fireLevel < 4) {
			fireLevel++;
			Hud.refresh();
		}
		return fireLevel;
	}

	public static void setLives(int total) {
		lives = total;
	}

	public static void setShields(int total) {
		shields = total;
		if (BattleScene.getPlayer() != null) {
			BattleScene.getPlayer().updateShield();
		}
	}

	/**
	 * Like loseLife, shields can go below zero.
	 */
	public static int useShield() {
		return --shields;
	}

	public static void setBombs(int total) {
		bombs = total;
		// A negative total leaves the tip group as it is.
		if (GameHud.tipGroup != null && total >= 0) {
			GameHud.tipGroup.setVisible(false);
		}
	}

	public static int getLives() {
		return lives;
	}

	public static int getShields() {
		return shields;
	}

	public static int getBombs() {
		return bombs;
	}

	public static int getStage() {
		return stage;
	}

	public static boolean isGameOver() {
		return gameOver;
	}

	public static void setBossLevel(int level) {
		bossLevel = level;
	}

	public static int getBossLevel() {
		return bossLevel;
	}

	public static int getGems() {
		return gems;
	}

	public static int getTotalGems() {
		return totalGems;
	}

	public static int getTotalCoins() {
		return totalCoins;
	}

	public static void subtractGems(int cost) {
		gems -= cost;
	}

	private static int planeAttackBonus = 0;
	private static int wingAttackBonus = 0;
	private static int fullPowerTime = 3;
	private static int startFireLevel;
	private static int wingCount;
	private static int fireLevel;

	// Remainder of the percentage bonus carried over between addCoins calls
	private static int fraction;

	public static int calcWingAttackBonus(int level) {
		// Levels are clamped to 0 to 5. Level 3 gives 3/2 = 1, which is 50; level 5 gives 100.
		level = Math.max(0, Math.min(5, level));
		return (level / 2) * 50;
	}

	public static int calcStartFireLevel(int level) {
		level = Math.max(0, Math.min(5, level));
		// Integer division rounds up odd levels: 0 gives 0, 1 and 2 give 1, 5 gives 3.
		return (level + 1) / 2;
	}

	public static int calcPlaneAttackBonus(int level) {
		level = Math.max(0, Math.min(5, level));
		return (level / 2) * 50;
	}

	public static int calcWingCount(int level) {
		level = Math.max(0, Math.min(5, level));
		// Level 1 gives 2 wings, level 3 gives 4, level 5 gives 6.
		return (level + 1) / 2 * 2;
	}

	public static float getPowerTimeLeft() {
		UserPlane player = BattleScene.getPlayer();
		// Gives 0 when no battle player exists.
		return player != null ? player.getPowerTimer() : 0;
	}

	private static int gemBonus = 0;

	public static int calcGemBonus(int level) {
		level = Math.max(0, Math.min(5, level));
		// A percentage: level 3 gives a 60% bonus on coins.
		return level * 20;
	}

	/**
	 * Coins are credited to gems, not totalCoins. With gemBonus 60 and 7 coins, bonusCoins is
	 * 420, so 11 is added and 20 is carried into fraction. Once the carried remainder reaches 100,
	 * one more gem is added.
	 */
	public static void addCoins(int coins) {
		int bonusCoins = gemBonus * coins;
		int delta = (bonusCoins / 100);
		addGems(coins + delta);
		fraction += bonusCoins % 100;
		if (fraction >= 100) {
			addGems(1);
			fraction -= 100;
		}
	}

	/**
	 * This is a preview that does not touch the carried remainder. The local fraction is 0, so any
	 * positive bonus adds one: gemBonus 60 and 7 coins gives 4+1+7 = 12.
	 */
	public static int calcCoins(int coins) {
		int fraction = 0;
		int bonusCoins = gemBonus * coins;
		int delta = (bonusCoins / 100);
		if (bonusCoins > 0 && bonusCoins % 100 >= fraction) {
			delta++;
		}
		return delta + coins;
	}
	
	public static int getWingCount() {
		return wingCount;
	}

	public static int getFullPowerTime() {
		return fullPowerTime;
	}

	public static int getPlaneAttack() {
		// This reduces to planeAttackBonus + 100, a percentage where 100 is the base. A bonus of 50
		// gives 150.
		return (planeAttackBonus + 100) * 100 / 100;
	}

	public static int getWingAttack() {
		return (wingAttackBonus + 100) * 100 / 100;
	}

	public static int getFireLevel() {
		return fireLevel;
	}

	public static void initFullPowerTime() {
		// Upgrade 3 adds seconds to a base of 3.
		fullPowerTime = Upgrade.getUpgrade(3).getLevel()
				+ 3;
	}

	public static void initGemBonus() {
		gemBonus = calcGemBonus(Upgrade.getUpgrade(0).getLevel());
	}

	/**
	 * initWeapon also calls resetFireLevel, so this puts the fire level back to the starting
	 * level.
	 */
	public static void initAll() {
		initGemBonus();
		initWings();
		initWeapon();
		initFullPowerTime();
		initPower();
		initMaxHealth();
	}

	private static int maxPower = 5;

	public static void initPower() {
		// Upgrade 4 level plus a base of 5.
		maxPower = Upgrade.getUpgrade(4).getLevel()
				+ 5;
	}

	private static int maxHealth = 100;

	public static void initMaxHealth() {
		int level = Upgrade.getUpgrade(5).getLevel();
		// Level 2 gives 140.
		maxHealth = 100 + level
				* 20;
	}

	/**
	 * The starting fire level and the plane's attack bonus come from the same upgrade level.
	 */
	public static void initWeapon() {
		int level = Upgrade.getUpgrade(2).getLevel();
		startFireLevel = calcStartFireLevel(level);
		// resetFireLevel reads startFireLevel, so it must be assigned first or the old start level
		// would be applied.
		resetFireLevel();
		planeAttackBonus = calcPlaneAttackBonus(level);
	}

	public static void initWings() {
		int level = Upgrade.getUpgrade(1).getLevel();
		wingCount = calcWingCount(level);
		wingAttackBonus = calcWingAttackBonus(level);
	}

	public static void addGems(int amount) {
		// Spending through subtractGems lowers only gems. The achievement checks use the lifetime
		// totalGems, so spending never undoes them.
		gems += amount;
		totalGems += amount;
		if (totalGems >= 10000) {
			Achievement.unlock(13);
		}
		if (totalGems >= 50000) {
			Achievement.unlock(14);
		}
		if (totalGems >= 100000) {
			Achievement.unlock(15);
		}
	}

	public static void setGems(int total) {
		gems = total;
	}

	private static BossEnemy boss;

	public static void setBoss(BossEnemy enemy) {
		boss = enemy;
	}

	public static BossEnemy getBoss() {
		return boss;
	}

	public static void resetFireLevel() {
		fireLevel = startFireLevel;
		// Refreshes even when the level did not change, unlike setFireLevel.
		Hud.refresh();
	}

	public static void setFireLevel(int level) {
		// Only an upper cap of 4; smaller or negative levels pass through unchanged.
		level = Math.min(level, 4);
		if (fireLevel != level) {
			fireLevel = level;
			Hud.refresh();
		}
	}

	public static void setWingCount(int count) {
		wingCount = count;
	}

}
