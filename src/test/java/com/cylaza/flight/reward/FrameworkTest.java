/*
 * Checks the framework the reward package gives the game, starting from a running main menu each
 * time. It covers the screen lifecycle and the fading transition, the LayerManager task loop,
 * AssetManager's loading progress, SoundPlayer's on/off switch and the particle-effect pools.
 * Recorder is a BaseScreen that only logs each lifecycle call, so the order of calls can be
 * compared as plain lists. Where the game keeps its state out of reach, the tests read private
 * fields by reflection (the SoundPool behind a sound, the emitter inside a PooledEffect), so
 * renaming those fields breaks these tests.
 */
package com.cylaza.flight.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cylaza.flight.AppTestBase;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.hud.effect.OverlayPanel;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.transition.Transition;
import com.cylaza.host.Host;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The rules the screens, the loading bar, the sounds and the effects rest on. */
public class FrameworkTest extends AppTestBase {

    /**
     * No override calls super, so whatever BaseScreen does in these methods is skipped for
     * Recorder screens; only the order of calls is observed.
     */
    static class Recorder extends BaseScreen {
        final List<String> calls = new ArrayList<>();

        @Override public void init() { calls.add("init"); }
        @Override public void onEnter() { calls.add("enter"); }
        @Override public void onShow() { calls.add("show"); }
        @Override public void onHide() { calls.add("hide"); }
        @Override public void update() { calls.add("update"); }
        @Override public void dispose() { calls.add("dispose"); }
    }

    @Test
    public void screensSwitchAtOnceOrThroughTheTransition() throws Exception {
        Host host = mainMenu();
        Recorder first = new Recorder();
        FlightGame.instance.setScreen(first);
        assertSame(first, host.screen());
        host.frames(1);
        // setScreen makes the screen current before any frame runs. The first frame then runs
        // init, enter and show, followed by the first update.
        assertEquals(List.of("init", "enter", "show", "update"), first.calls);

        final List<Float> alphas = new ArrayList<>();
        Transition fade = new Transition() {
            @Override
            public void render(SpriteBatch batch, Texture from, Texture to, float alpha) {
                alphas.add(alpha);
            }
        };
        fade.duration = 0.5f;
        Recorder second = new Recorder();
        // changeScreen with a transition hides and disposes the old screen at once and brings up
        // the new one before any frame; only the drawing fades from one to the other.
        first.changeScreen(second, fade);
        assertEquals(List.of("hide", "dispose"), first.calls.subList(first.calls.size() - 2, first.calls.size()));
        assertEquals(List.of("init", "enter", "show"), second.calls);
        host.frames(40);
        // Half a second at 60 frames a second, alpha rising below 1; the new screen runs meanwhile.
        assertTrue(alphas.size() > 25 && alphas.size() <= 30);
        // Each render call must pass a larger alpha than the one before, and none may reach 1, so
        // the fade never draws its final state through render.
        for (int i = 1; i < alphas.size(); i++) {
            assertTrue(alphas.get(i) > alphas.get(i - 1) && alphas.get(i) < 1);
        }
        // The new screen updates on more frames than the fade renders, so it keeps running during
        // and after the fade rather than waiting for it to end.
        assertTrue(second.calls.stream().filter("update"::equals).count() > alphas.size());
    }

    @Test
    public void aTaskRunsEachFrameUntilItReportsDone() throws Exception {
        Host host = mainMenu();
        final int[] runs = new int[1];
        LayerManager.addTask("test", new LayerManager.Task() {
            @Override
            public boolean act(float delta) {
                // act returns true on its third call. A task that reports done must not run again,
                // so ten frames leave runs at exactly 3 rather than 10.
                return ++runs[0] == 3;
            }
        });
        host.frames(10);
        assertEquals(3, runs[0]);
    }

    @Test
    public void progressCountsTheQueueSinceClear() throws Exception {
        Host host = mainMenu();
        AssetManager.clear();
        assertEquals(100, AssetManager.getProgress(), 0);
        // Progress counts only what was queued since clear(). Two queued items pull it below 100
        // until both have loaded.
        AssetManager.loadMusic("bgm_game.ogg");
        AssetManager.load("ui/tips.pack");
        assertFalse(AssetManager.isFinished());
        assertTrue(AssetManager.getProgress() < 100);
        // The condition itself calls update() each frame to move loading forward, and gives up
        // after 100 frames.
        host.until(() -> { AssetManager.update(); return AssetManager.isFinished(); }, 100);
        assertEquals(100, AssetManager.getProgress(), 0);
        assertNotNull(AssetManager.getMusic("bgm_game.ogg"));
    }

    @Test
    public void soundOffPlaysNothing() throws Exception {
        mainMenu();
        // The SoundPool behind the game's sound, as Robolectric's shadow records its plays.
        Field pool = AssetManager.getSound("bomb.ogg").getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        Object shadow = shadowOf((android.media.SoundPool) pool.get(AssetManager.getSound("bomb.ogg")));
        Field played = shadow.getClass().getDeclaredField("playedSounds");
        played.setAccessible(true);
        // plays is the shadow's own list object, so reading its size again after each call shows
        // the new plays.
        List<?> plays = (List<?>) played.get(shadow);

        SoundPlayer.setEnabled(true);
        int before = plays.size();
        SoundPlayer.play("bomb.ogg");
        assertEquals(before + 1, plays.size());
        // With sound off, neither play nor playLoop reaches the pool, so the count stays at before
        // + 1.
        SoundPlayer.setEnabled(false);
        SoundPlayer.play("bomb.ogg");
        SoundPlayer.playLoop("laser.ogg");
        assertEquals(before + 1, plays.size());
    }

    @Test
    public void anEffectGoesBackToItsPoolOnceItHasPlayedUnlessThePoolLoops() throws Exception {
        Host host = mainMenu();
        Group group = new Group();
        LayerManager.addToLayer(Layer.top, group);
        OverlayPanel pool = BattleScene.findParticleTemplate("boom_s");
        // free can be 0 when the pool has no spare effect, hence the max() bounds. With free 0 the
        // count is 0 after the spawn and 1 once the new effect has played and gone back; with free
        // 3 it is 2, then 3.
        int free = pool.getFree();
        PooledEffect effect = BattleScene.spawnParticle("boom_s", group, 10, 20, false);
        assertSame(group, effect.getParent());
        assertEquals(Math.max(free - 1, 0), pool.getFree());
        // A non-looping effect leaves its parent by itself once it has played; the test allows up
        // to 120 frames for that.
        host.until(() -> effect.getParent() == null, 120);
        assertEquals(Math.max(free, 1), pool.getFree());

        // The template is shared with every later spawn of boom_s. Looping keeps an effect on its
        // parent after 120 frames until returnToPool, and the flag is cleared at the end so other
        // code sees the pool as before.
        pool.setLooping(true);
        PooledEffect looping = pool.obtain(group, 10, 20);
        host.frames(120);
        assertSame(group, looping.getParent());
        looping.returnToPool();
        assertNull(looping.getParent());
        pool.setLooping(false);
    }

    @Test
    public void aBattleEffectInABlendGroupIsDrawnWhereTheGameMovesIt() throws Exception {
        Host host = mainMenu();
        PooledEffect effect = BattleScene.spawnParticle("hited", BattleScene.getForegroundLayer(), 30, 40, true);
        LayerManager.addToLayer(Layer.top, BattleScene.getForegroundLayer());
        Field inner = PooledEffect.class.getDeclaredField("actor");
        inner.setAccessible(true);
        // The private field actor of PooledEffect holds an object whose private field effect is
        // the libGDX ParticleEffect. Its first emitter's position shows where the particles are
        // drawn.
        Field particles = inner.getType().getDeclaredField("effect");
        particles.setAccessible(true);
        ParticleEmitter emitter = ((ParticleEffect) particles.get(inner.get(effect))).getEmitters().get(0);
        host.frames(1);
        assertEquals(30, emitter.getX(), 0);
        // A move of the PooledEffect must reach the emitter by the next frame: the emitter goes
        // from x 30 to (200, 300).
        effect.setPosition(200, 300);
        host.frames(1);
        assertEquals(200, emitter.getX(), 0);
        assertEquals(300, emitter.getY(), 0);
    }
}
