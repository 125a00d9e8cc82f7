/*
 * Runs the shipped assets through the game's own readers under Robolectric. Before each test,
 * Gdx.files is pointed at the app's assets and files dir and the database is loaded. The tests
 * then check that the database sections are complete and that every map, pattern and animation
 * name leads to something that loads. They also cover two animation edge cases and a save to slot
 * 0 that must read back.
 */
package com.cylaza.flight.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.cylaza.flight.animation.AnimationManager;
import com.cylaza.flight.animation.FrameSequencer;
import com.cylaza.flight.animation.SimpleAnimation;
import com.cylaza.flight.reward.AssetPaths;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.flight.script.EventScriptLoader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped data files through the game's own readers, and the save; no libGDX natives needed. */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {

    @Before
    public void readDatabase() {
        // Internal files come from the Robolectric application's assets and local ones from its
        // files dir, with a trailing slash so the local root ends in a separator; this is set
        // before loadDatabase and before any test calls Gdx.files.internal.
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication().getAssets(),
                RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/");
        Database.loadDatabase();
    }

    @Test
    public void databaseSectionsReadInFull() {
        // Twelve bosses, indices 0 to 11: each boss animation's title must equal the database's
        // boss name at the same index.
        for (int i = 0; i < 12; i++) {
            assertEquals(Database.bossNames[i], AnimationInfo.getBoss(i).getTitle());
        }
        assertTrue(Achievement.getCount() >= 28);
        for (int i = 0; i < 6; i++) {
            // Upgrades 0 to 5 must grow: the value at index 4 is greater than the value at index
            // 0.
            assertTrue(Upgrade.getUpgrade(i).getValue(4) > Upgrade.getUpgrade(i).getValue(0));
        }
        // The player's hitbox is four ints, and the shooter list must not be empty.
        assertEquals(4, Hud.getHitbox().length);
        assertTrue(Hud.getShooterIds().length > 0);
    }

    @Test
    public void mapsPatternsAndAnimationsNameWhatExists() {
        EventScriptLoader script = new EventScriptLoader(Gdx.files.internal(AssetPaths.resolve("eScript.json")));
        // The empty suffix is a stage's base map; with %02d, stage 3 and "hard" give 03hard.map,
        // and stage 12 and "" give 12.map.
        String[] modes = { "", "easy", "normal", "hard" };
        for (int stage = 1; stage <= 12; stage++) {
            for (String mode : modes) {
                ActionStep[] waves = ActionStep.parseSteps(Gdx.files.internal(AssetPaths.mapPath(String.format("%02d%s.map", stage, mode))));
                for (ActionStep wave : waves) {
                    // Every wave's action must exist in the event script; the action name is the
                    // failure message.
                    assertNotNull(wave.getAction(), script.getAction(wave.getAction()));
                    if (EnemyData.get(wave.getModel()).isBoss()) {
                        // A boss wave's model must show this stage's boss, appearance stage - 1,
                        // so stage 1 uses boss 0.
                        assertEquals(stage - 1, EnemyData.get(wave.getModel()).getAppearance());
                    }
                }
                // The last wave of every map is a boss; a map with no waves fails here with an
                // index error.
                assertTrue(EnemyData.get(waves[waves.length - 1].getModel()).isBoss());
            }
        }
        // list.txt names the pattern files; each pattern's model must be a known bullet id, with
        // the file name as the failure message.
        for (String file : Database.readLines(AssetPaths.resolve("list.txt"))) {
            for (BulletPattern pattern : BulletPattern.parsePatternFile(Gdx.files.internal(AssetPaths.resolve(file)))) {
                assertNotNull(file, BulletData.forId(pattern.getModel()));
            }
        }
        for (String dir : Database.resourceGroups[2]) {
            AnimationManager.load(dir);
            assertTrue(dir, AnimationManager.isDirLoaded(dir));
        }
    }

    /** Unloading "boss" keeps "boss_2", whose name begins with it; an unknown name leaves the actor empty. */
    @Test
    public void animationsUnloadByDirAndSkipUnknownNames() {
        AnimationManager.load("boss");
        AnimationManager.load("boss_2");
        AnimationManager.unload("boss");
        assertFalse(AnimationManager.isDirLoaded("boss"));
        assertTrue(AnimationManager.isDirLoaded("boss_2"));

        SimpleAnimation anim = new SimpleAnimation("boss_2", "g_9");
        anim.act(1f);
        assertNull(anim.getName());
    }

    /** A looping animation of two one-tick frames still alternates past 32767 ticks. */
    @Test
    public void loopRunsPastShortTickRange() {
        FrameSequencer loop = new FrameSequencer(1f, new AnimationManager.FrameData[] {
                new AnimationManager.FrameData(1, null), new AnimationManager.FrameData(1, null) }, (byte) 2);
        // 32769 lies just past 32767, the largest short, so a tick count kept in that range would
        // have wrapped before the next read.
        loop.updateFrame(32769f);
        assertEquals(2, loop.updateFrame(0f));
    }

    @Test
    public void saveRoundTrip() {
        GameState.addGems(1234);
        GameState.setBossStars(2, 3);
        Upgrade.getUpgrade(1).setMaxLevel();
        GiftManager.claimed[GiftManager.GiftType.OPENRANK.getTypeId()] = true;
        // Saved after the changes; memory is then reset, so the checks below can only pass through
        // the load.
        GiftStorage.save(0, null);

        GameState.setGems(0);
        GameState.setBossStars(2, 0);
        GiftManager.claimed[GiftManager.GiftType.OPENRANK.getTypeId()] = false;
        Database.loadDatabase();
        GiftStorage.load(0, null);

        assertEquals(1234, GameState.getGems());
        assertEquals(3, GameState.getBossStars(2));
        // setMaxLevel above left upgrade 1 at level 5, and that level must come back from the
        // save.
        assertEquals(5, Upgrade.getUpgrade(1).getLevel());
        assertTrue(GiftManager.claimed[GiftManager.GiftType.OPENRANK.getTypeId()]);
    }
}
