package com.cylaza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.MainActivity;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.ScreenManager;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host here (no device, no GPU): starts MainActivity under Robolectric and plays the GL
 * thread's part, with a GL20 stand-in for the renderer, at 60 frames a second. A player's taps,
 * drags and keys go in as Android events, in screen pixels (y down). Each screen as it opens, each
 * Android dialog and each toast is printed.
 */
public class Host {
    /** The screen, in pixels: the game's 480-wide portrait design. */
    public static final int WIDTH = 480, HEIGHT = 848;
    private static final long FRAME_NANOS = 16_666_667L;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final AndroidGraphics graphics;
    private final javax.microedition.khronos.opengles.GL10 gl10 =
            (javax.microedition.khronos.opengles.GL10) standIn(javax.microedition.khronos.opengles.GL10.class);
    private Object shownScreen;
    private Dialog shownDialog;
    private int shownToasts;
    private final List<String> log = new ArrayList<>();
    /** The exchange-code server stand-in, one for the whole run. */
    public static ExchangeServer exchange;

    private Host() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        if (exchange == null) {
            // The exchange code's fixed URL reaches the stand-in server through the JVM's proxy,
            // and its certificate is trusted.
            exchange = ExchangeServer.start();
            System.setProperty("https.proxyHost", exchange.getHost());
            System.setProperty("https.proxyPort", String.valueOf(exchange.getPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(exchange.trustingSocketFactory());
        }
        // What an earlier run in this JVM showed is not this run's.
        shownToasts = ShadowToast.shownToastCount();
        shownDialog = dialog();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        GL20 gl20 = (GL20) standIn(GL20.class);
        set(graphics, "gl20", gl20);
        set(graphics, "gl", gl20);
        Gdx.gl = gl20;
        Gdx.gl20 = gl20;
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    /** Starts the app: onCreate, onStart, onResume, then the surface (the game's create()). */
    public static Host start() throws Exception {
        return new Host();
    }

    /** Plays the boot until the splash (LoadingScreen) gives way to the first screen. */
    public Host boot() throws Exception {
        return until(() -> shownScreen != null && !"LoadingScreen".equals(shownName()), 3000);
    }

    private String shownName() {
        return shownScreen == null ? null : shownScreen.getClass().getSimpleName();
    }

    /** Plays n frames; Android's main thread runs its posted work after each. */
    public Host frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            set(graphics, "lastFrameTime", System.nanoTime() - FRAME_NANOS);
            // AndroidGraphics takes each frame's delta from the time since lastFrameTime. Because
            // lastFrameTime is set one frame back just before each draw, every played frame counts
            // as about 1/60 s, however long it really took, unlike on a device, where the delta
            // follows the wall clock.
            graphics.onDrawFrame(gl10);
            shadowOf(Looper.getMainLooper()).idle();
            if (!AssetManager.isFinished()) {
                // Assets decode on libGDX's loader thread: give it time, as a frame would.
                Thread.sleep(1);
            }
            report();
        }
        return this;
    }

    /** Plays frames until the condition holds; fails after max frames. */
    public Host until(BooleanSupplier condition, int max) throws Exception {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == max) {
                throw new AssertionError("not reached in " + max + " frames; log: " + log);
            }
            frames(1);
        }
        return this;
    }

    public Host tap(float x, float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        return frames(2);
    }

    /**
     * Presses at (x1, y1), moves to (x2, y2) over the given number of frames, lets go. The moves
     * come a frame's time apart, as a finger's do, so flings get their real speed.
     */
    public Host drag(float x1, float y1, float x2, float y2, int steps) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int i = 1; i <= steps; i++) {
            Thread.sleep(FRAME_NANOS / 1_000_000);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        return frames(2);
    }

    /** Presses and releases a key (KeyEvent.KEYCODE_MENU, ...). */
    public Host key(int keyCode) throws Exception {
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frames(2);
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return frames(2);
    }

    /** Taps the middle of the topmost shown actor drawn with the atlas region of that name. */
    public Host tap(String region) throws Exception {
        Actor actor = find(region);
        if (actor == null) {
            throw new AssertionError("no " + region + " on " + screen());
        }
        return tap(actor);
    }

    /** Taps the middle of an actor on the stage. */
    public Host tap(Actor actor) throws Exception {
        Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Vector2 pixel = LayerManager.getStage().stageToScreenCoordinates(middle);
        return tap(pixel.x, pixel.y);
    }

    /** The topmost shown actor drawn with the atlas region of that name (a button's up image). */
    public Actor find(String region) {
        return find(LayerManager.getStage().getRoot(), region);
    }

    private static Actor find(Actor actor, String region) {
        if (!actor.isVisible()) {
            return null;
        }
        if (actor instanceof Group) {
            SnapshotArray<Actor> children = ((Group) actor).getChildren();
            for (int i = children.size - 1; i >= 0; i--) {
                Actor found = find(children.get(i), region);
                if (found != null) {
                    return found;
                }
            }
        }
        Drawable drawable = actor instanceof Button ? ((Button) actor).getStyle().up
                : actor instanceof Image ? ((Image) actor).getDrawable() : null;
        if (drawable instanceof TextureRegionDrawable) {
            TextureRegion shown = ((TextureRegionDrawable) drawable).getRegion();
            if (shown instanceof TextureAtlas.AtlasRegion && region.equals(((TextureAtlas.AtlasRegion) shown).name)) {
                return actor;
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The screen the game shows. */
    public Object screen() {
        try {
            Field field = ScreenManager.class.getDeclaredField("screen");
            field.setAccessible(true);
            return field.get(FlightGame.instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the game shows a screen of that class. */
    public boolean on(Class<?> screen) {
        return screen.isInstance(screen());
    }

    /** Plays frames until the game shows a screen of that class; fails after max frames. */
    public Host untilOn(Class<?> screen, int max) throws Exception {
        return until(() -> on(screen), max);
    }

    /** The last line printed: a screen, a dialog or a toast. */
    public String lastLog() {
        return log.get(log.size() - 1);
    }

    /** The Android dialog on top, if one shows. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks the button with this text on the dialog on top. */
    public Host press(String text) throws Exception {
        android.widget.Button button = find(dialog().getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text + " on " + describe(dialog()));
        }
        button.performClick();
        return frames(2);
    }

    private static android.widget.Button find(View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
            return (android.widget.Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.Button b = find(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** What was printed so far: screens, dialogs, toasts. */
    public List<String> log() {
        return log;
    }

    private void report() throws Exception {
        Object screen = screen();
        if (screen != shownScreen) {
            shownScreen = screen;
            print("screen: " + (screen == null ? null : screen.getClass().getSimpleName()));
        }
        Dialog dialog = dialog();
        if (dialog != null && dialog != shownDialog) {
            print("dialog: " + describe(dialog));
        }
        shownDialog = dialog;
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void print(String line) {
        log.add(line);
        System.out.println("[host] " + line);
    }

    private static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        if (dialog instanceof AlertDialog) {
            text.append(shadowOf((AlertDialog) dialog).getTitle()).append(" | ")
                    .append(shadowOf((AlertDialog) dialog).getMessage()).append(" |");
        }
        texts(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof android.widget.Button) {
            out.append(" [").append(((android.widget.Button) view).getText()).append("]");
        } else if (view instanceof android.widget.ImageView) {
            out.append(" [image]");
        } else if (view instanceof TextView && view.isShown()) {
            out.append(" ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static final AtomicInteger ids = new AtomicInteger(1);

    /**
     * Renderer stand-in for an OpenGL interface: calls do nothing, except that objects get fresh
     * ids and shaders and programs report that they compiled and linked.
     */
    private static Object standIn(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "toString": return type.getSimpleName() + " stand-in";
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                // Real GL answers with the driver's vendor, renderer, version or extension string;
                // here every name gets the same fixed text.
                case "glGetString": return "stand-in";
                case "glCreateShader": case "glCreateProgram": return ids.getAndIncrement();
                // Every framebuffer reports complete here, whereas real GL checks its attachments.
                case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetShaderInfoLog": case "glGetProgramInfoLog": return "";
                case "glGetShaderiv": case "glGetProgramiv": {
                    int name = (Integer) args[1];
                    IntBuffer out = (IntBuffer) args[2];
                    // Queries other than compile and link status, such as the info-log length,
                    // read 0 here, whereas real GL reports the actual value.
                    out.put(out.position(), name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                }
                default:
                    if (method.getName().startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                        IntBuffer out = (IntBuffer) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            // Names for buffers, textures and the like come from the same counter
                            // as shaders and programs. Since delete calls do nothing, a name is
                            // never handed out twice, whereas real GL may reuse a deleted one.
                            out.put(out.position() + i, ids.getAndIncrement());
                        }
                        return null;
                    }
            }
            Class<?> r = method.getReturnType();
            // Every other call draws nothing and answers false, 0, 0f or null. So glGetError
            // always reports no error, and glGetUniformLocation and glGetAttribLocation give 0 for
            // any name, where real GL gives -1 for a name the program lacks.
            return r == boolean.class ? false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
        });
    }
}
