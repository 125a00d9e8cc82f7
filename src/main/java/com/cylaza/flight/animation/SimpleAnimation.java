/*
 * Plays a layered frame animation from AnimationManager as a scene2d actor that can be pooled.
 * load builds a grid of Frame objects, one row per animation frame and one Frame per layer, and
 * starts a FrameSequencer over the frame data. Each Frame holds either an atlas region or child
 * Frames taken from a frame of another animation. act advances the sequencer and runs frame
 * scripts when the frame changes; draw uses combineFrames to place each layer of the current row
 * into the actor's space, then draws it through one flipped copy of its region. The scratch
 * elements, the flip region and the atlas cache are static, so all instances share them and each
 * result must be used before the next call overwrites it.
 */
package com.cylaza.flight.animation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.cylaza.flight.animation.AnimationManager.ActorCallback;
import com.cylaza.flight.animation.AnimationManager.AnimationData;
import com.cylaza.flight.animation.AnimationManager.FrameData;
import com.cylaza.flight.animation.AnimationManager.FrameElement;
import com.cylaza.flight.animation.AnimationManager.NameResolver;
import com.cylaza.flight.animation.AnimationManager.ScriptCallback;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.DebugRenderer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.Logger;

public class SimpleAnimation extends Actor implements Pool.Poolable {
    /**
     * Static, so it turns the green bounds outline on or off for every instance at once.
     */
    public static boolean debugDraw = false;
    /**
     * Scratch elements shared by all instances: captureState refills actorState and combineFrames
     * refills tempFrame on each call, so a returned element stays valid only until the next such
     * call.
     */
    private static final FrameElement actorState = new FrameElement(null);
    private static final FrameElement tempFrame = new FrameElement(null);
    /**
     * Maps a resolved atlas directory to its loaded atlas, so layers that name the same directory
     * during one load share one loadAtlas call.
     */
    private static final ObjectMap<String, TextureAtlas> atlasCache = new ObjectMap<String, TextureAtlas>();
    /**
     * One region reused for every draw, so the source atlas regions are never flipped themselves.
     */
    private static TextureAtlas.AtlasRegion flipRegion;
    /**
     * When true, child layers are placed in their parent layer's space once, while frames are
     * built, and then copied; when false, they keep the source animation's elements and drawFrames
     * places them on every draw.
     */
    public boolean relativeFrames = false;
    /**
     * Bit 0x01 flips horizontally and bit 0x02 vertically, the same codes that applyFlip and
     * combineFrames use for transMode.
     */
    private byte flipMask;
    private String group;
    /**
     * Indexed as frames[frameSlot][layer]; each row is built from one row of
     * AnimationData.elements.
     */
    private Frame[][] frames;
    private FrameData[] frameData;
    private byte playMode = 2;
    private FrameSequencer playback;
    private NameResolver resolver;
    private ActorCallback listener;
    /**
     * The sign of frameIndex decides whether the frame is drawn, and its magnitude minus one is
     * frameSlot: -3 gives slot 2 but draw skips it, while 3 gives slot 2 and it is drawn.
     */
    private short frameIndex = 1, frameSlot = 0;
    private boolean timeBased = true;

    public SimpleAnimation() {
    }

    /**
     * Field initializers run before this body, so the load uses play mode 2, no resolver, no
     * listener and relativeFrames false.
     */
    public SimpleAnimation(String group, String name) {
        load(group, name, playMode, resolver, listener, relativeFrames);
    }

    /**
     * The region is made with the AtlasRegion copy constructor on first use and refilled by
     * copyRegion after that. Any mode other than 1 to 3 leaves it unflipped. drawFrame reads
     * flipRegion directly, not the return value.
     */
    private TextureAtlas.AtlasRegion applyFlip(TextureAtlas.AtlasRegion sourceRegion, int flipMode) {
        if (flipRegion == null) flipRegion = new TextureAtlas.AtlasRegion(sourceRegion);
        else copyRegion(sourceRegion);
        switch (flipMode) {
            case 1:
                flipRegion.flip(true, false);
                break;
            case 2:
                flipRegion.flip(false, true);
                break;
            case 3:
                flipRegion.flip(true, true);
                break;
        }
        return flipRegion;
    }

    // Places inner into the space of outer; the result is the shared tempFrame.
    private FrameElement combineFrames(FrameElement outer, FrameElement inner) {
        // inner may be tempFrame itself, as in drawFrames; this works because every field of inner
        // is read before the first write to tempFrame, and the resource fields and argb are then
        // copied onto themselves.
        float layerPosX = inner.drawX;
        float layerPosY = inner.drawY;
        float layerRotation = inner.rotation;
        float layerScaleX = inner.scaleX;
        float layerScaleY = inner.scaleY;

        // offset of the inner origin from the outer origin
        float offsetX = -(outer.originX + (-layerPosX - inner.originX));
        float offsetY = -(-layerPosY - inner.originY + outer.originY);

        // pivotX works out to outer.originX - inner.originX, so with no scale and no rotation posX
        // is just inner.drawX. Example: outer origin 10 and scale 2, inner drawX 4 and origin 1:
        // offsetX is 4 + 1 - 10 = -5, scaled to -10, and posX = 9 - 10 = -1, which puts the inner
        // origin at outer x 0.
        float pivotX = layerPosX - offsetX;
        float pivotY = layerPosY - offsetY;

        float scaleFactorX = outer.scaleX;
        float scaleFactorY = outer.scaleY;
        if (scaleFactorX != 1.0f || scaleFactorY != 1.0f) {
            offsetX *= scaleFactorX;
            offsetY *= scaleFactorY;
            layerScaleX *= scaleFactorX;
            layerScaleY *= scaleFactorY;
        }

        float posX;
        float posY;

        // Turns the scaled offset about the outer origin with the usual rotation matrix, and adds
        // the outer rotation to the layer's own.
        if (outer.rotation != 0) {
            float angle = outer.rotation;
            float cos = MathUtils.cosDeg(angle);
            float sin = MathUtils.sinDeg(angle);
            posY = offsetY * cos + offsetX * sin + pivotY;
            layerRotation += angle;
            posX = pivotX + (offsetX * cos - offsetY * sin);
        } else {
            posX = offsetX + pivotX;
            posY = offsetY + pivotY;
        }

        float layerOriginX = inner.originX;
        float layerOriginY = inner.originY;
        float outerWidth = outer.drawWidth;
        float outerHeight = outer.drawHeight;
        float width = inner.drawWidth;
        float height = inner.drawHeight;

        tempFrame.drawWidth = width;
        tempFrame.drawHeight = height;
        // The flip bits combine by XOR, so an inner horizontal flip inside an outer horizontal
        // flip (1 ^ 1) draws unflipped. The switch then mirrors position and origin within the
        // outer size; a single-axis mirror also reverses the turn as 360 minus the rotation, while
        // mode 3 mirrors both axes and keeps the rotation.
        tempFrame.transMode = (byte) (outer.transMode ^ inner.transMode);
        switch (outer.transMode) {
            case 1:
                posX = outerWidth - posX - width;
                layerRotation = 360.0f - layerRotation;
                layerOriginX = width - layerOriginX;
                break;
            case 2:
                layerOriginY = height - layerOriginY;
                posY = outerHeight - posY - height;
                layerRotation = 360.0f - layerRotation;
                break;
            case 3:
                posY = outerHeight - posY - height;
                posX = outerWidth - posX - width;
                layerOriginY = height - layerOriginY;
                layerOriginX = width - layerOriginX;
                break;
        }

        tempFrame.resDir = inner.resDir;
        tempFrame.resName = inner.resName;
        tempFrame.resType = inner.resType;
        tempFrame.scaleX = layerScaleX;
        tempFrame.scaleY = layerScaleY;
        tempFrame.originX = layerOriginX;
        tempFrame.originY = layerOriginY;
        tempFrame.drawX = outer.drawX + posX;
        tempFrame.drawY = outer.drawY + posY;
        tempFrame.rotation = layerRotation;

        tempFrame.argb = inner.argb;
        return tempFrame;
    }

    /**
     * index is -1 when frameIndex is 0; the check on index skips that case.
     */
    private void runFrameScripts(int index) {
        // The callback is fetched from AnimationManager on every call; with no callback or no
        // scripts for the frame, nothing runs.
        ScriptCallback callback = AnimationManager.getScriptCallback();
        if (callback != null && index >= 0 && frameData[index].scripts != null && frameData[index].scripts.length != 0) {
            callback.run(this, frameData[index].scripts);
        }
    }

    private void drawFrame(SpriteBatch batch, FrameElement data, int animFlip, float angle, TextureAtlas.AtlasRegion region) {
        String resDir = data.resDir;
        String resName = data.resName;

        // The actor's x and y mark where the animation origin sits, so the origin is subtracted to
        // get the corner to draw from.
        float x = data.drawX - getOriginX();
        float y = data.drawY - getOriginY();
        float originX = data.originX;
        float originY = data.originY;
        float scaleX = data.scaleX;
        float scaleY = data.scaleY;
        float rotation = data.rotation;
        float width = data.drawWidth;
        float height = data.drawHeight;

        int color = data.argb;
        Color batchColor = batch.getColor();
        // -1, with all bits set, marks an element with no tint. Only the alpha byte of argb is
        // used; the batch keeps its own red, green and blue.
        boolean applyTint = color != -1;
        if (applyTint) {
            // The top byte is the alpha. Example: 0x80FFFFFF gives 128/255, which is then scaled
            // by the batch alpha.
            float alpha = (color >>> 24) / 255.0f;
            alpha *= batchColor.a;
            batch.setColor(batchColor.r, batchColor.g, batchColor.b, alpha);
        }

        int layerFlip = data.transMode;
        // For a layer flipped on one axis, twice its own rotation is taken back from the combined
        // one; with no outer turn or flip, a layer rotation of 30 becomes 360 - 60 + 30 = 330, the
        // mirror of 30.
        if (animFlip == 1 || animFlip == 2) {
            rotation = 360 - angle - angle + rotation;
        }

        applyFlip(region, layerFlip);

        // The plain draw uses the region's own size, so it is taken only when there is no scale,
        // no turn and no packed rotation; regions rotated in the atlas go through the overload
        // that takes the clockwise flag.
        if (scaleX == 1.0f && scaleY == 1.0f && rotation == 0 && !flipRegion.rotate) {
            batch.draw(flipRegion, x, y);
        } else if (flipRegion.rotate) {
            batch.draw(flipRegion, x, y, originX, originY, width, height, scaleX, scaleY, rotation, false);
        } else {
            batch.draw(flipRegion, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        }

        // Restores the color read before this layer's alpha was set, so one layer's tint does not
        // carry into the next.
        if (applyTint) {
            batch.setColor(batchColor);
        }
    }

    /**
     * Draws only one level of children; each child is placed in its parent layer, unless
     * relativeFrames already did this in the Frame constructor, and then in the actor's space.
     */
    private void drawFrames(SpriteBatch batch, Frame[] layers) {
        for (int i = 0; i < layers.length; i++) {
            if (layers[i].hasChildren()) {
                int color = layers[i].data.argb;
                // A copy, as getColor returns the batch's one scratch color, which drawFrame's
                // own getColor overwrites.
                Color batchColor = batch.getColor().cpy();
                boolean applyTint = color != -1;
                // The parent's alpha stays on the batch while its children draw, and drawFrame
                // multiplies each child's own alpha onto it, so a half-alpha parent and a
                // half-alpha child draw at a quarter.
                if (applyTint) {
                    float alpha = (color >>> 24) / 255.0f;
                    alpha *= batchColor.a;
                    batch.setColor(batchColor.r, batchColor.g, batchColor.b, alpha);
                }
                for (Frame subLayer : layers[i].children) {
                    FrameElement nextData = subLayer.data;
                    if (!relativeFrames) nextData = combineFrames(layers[i].data, nextData);
                    drawFrame(batch, combineFrames(captureState(), nextData), subLayer.flipMode, subLayer.rotation, subLayer.region);
                }
                if (applyTint) {
                    batch.setColor(batchColor);
                }
            } else {
                drawFrame(batch, combineFrames(captureState(), layers[i].data), layers[i].flipMode, layers[i].rotation, layers[i].region);
            }
        }
    }

    /**
     * Copies every field that the flip and draw steps read; setRegion resets the texture
     * coordinates, which also clears the flip from the previous draw.
     */
    private void copyRegion(TextureAtlas.AtlasRegion sourceRegion) {
        flipRegion.setRegion(sourceRegion);
        flipRegion.index = sourceRegion.index;
        flipRegion.name = sourceRegion.name;

        flipRegion.offsetX = sourceRegion.offsetX;
        flipRegion.offsetY = sourceRegion.offsetY;
        flipRegion.packedWidth = sourceRegion.packedWidth;
        flipRegion.packedHeight = sourceRegion.packedHeight;
        flipRegion.originalWidth = sourceRegion.originalWidth;
        flipRegion.originalHeight = sourceRegion.originalHeight;
        flipRegion.rotate = sourceRegion.rotate;
        flipRegion.splits = sourceRegion.splits;
    }

    private void runAnimationScripts(String[][] scripts) {
        // Unlike frame scripts, the animation's own scripts go to the fallback callback and run
        // once per load.
        ScriptCallback callback = AnimationManager.getFallbackCallback();
        if (callback != null && scripts != null && scripts.length != 0) {
            callback.run(this, scripts);
        }
    }

    private FrameElement captureState() {
        // Describes the actor as an outer element for combineFrames: its position, size, origin,
        // turn, scale and flip mask, with argb -1 so the actor itself adds no tint.
        actorState.drawX = getX();
        actorState.drawY = getY();
        actorState.drawWidth = getWidth();
        actorState.drawHeight = getHeight();
        actorState.originX = getOriginX();
        actorState.originY = getOriginY();
        actorState.rotation = getRotation();
        actorState.scaleX = getScaleX();
        actorState.scaleY = getScaleY();
        actorState.transMode = flipMask;
        actorState.argb = -1;

        return actorState;
    }

    public void setListener(ActorCallback listener) {
        this.listener = listener;
    }

    public void setAnimation(String animation) {
        // Reuses the group, resolver, listener, mode and relativeFrames of the last load; group
        // stays null until a load has succeeded.
        load(group, animation, playMode, resolver, listener, relativeFrames);
    }

    public void setAnimationWithMode(String animation, byte mode) {
        load(group, animation, mode, resolver, listener, relativeFrames);
    }

    public void play(String group, String animation) {
        // Switches the group but keeps the current mode, resolver, listener and relativeFrames.
        load(group, animation, playMode, resolver, listener, relativeFrames);
    }

    protected void load(String group, String animation, byte playMode, NameResolver resolver, ActorCallback listener, boolean relativeFrame) {
        // Set before the lookup, so it changes even when the animation is missing and load returns
        // early.
        relativeFrames = relativeFrame;

        AnimationData animationData = AnimationManager.getAnimation(group, animation);
        // On a missing animation every known key is logged, and the previous frames and sequencer
        // stay as they were.
        if (animationData == null) {
            Logger.log("GSimpleAnimation", "can't find animation [" + group + " " + animation + "]" + "\r\n" + "begin");
            String[] animations = AnimationManager.getAnimationKeys();
            for (String v : animations) {
                Logger.log("GSimpleAnimation", " __________ " + v);
            }
            Logger.log("GSimpleAnimation", " __________ " + "end");
            return;
        }

        // group, resolver and relativeFrames must be set before the loop below, since each Frame
        // constructor reads them from this instance to resolve atlas directories and to decide
        // whether to combine child layers.
        this.playMode = playMode;
        this.listener = listener;
        this.group = group;
        this.resolver = resolver;
        FrameElement[][] elements = animationData.elements;
        frames = new Frame[elements.length][];
        for (int i = 0; i < elements.length; i++) {
            frames[i] = new Frame[elements[i].length];
            for (int j = 0; j < elements[i].length; j++) {
                // Top-level Frames are built with copy false, so they share the FrameElement
                // objects held in AnimationData.
                frames[i][j] = new Frame(elements[i][j], false);
            }
        }
        frameData = animationData.frames;
        // Clearing after the frames are built means the cache only saves loads within this call;
        // the next load calls loadAtlas again.
        atlasCache.clear();

        playback = new FrameSequencer(LayerManager.getTimeSource(), frameData, playMode);
        // This zero-delta update's result is not kept; frameIndex comes from a second zero-delta
        // update taken after the animation scripts run.
        playback.updateFrame(0.0f);
        setOrigin(animationData.originX, animationData.originY);
        setSize(animationData.width, animationData.height);
        setName(animationData.name);
        runAnimationScripts(animationData.scripts);
        frameIndex = playback.updateFrame(0.0f);
        // Example: frameIndex 1 gives frameSlot 0, the first row of frames.
        frameSlot = (short) (Math.abs(frameIndex) - 1);
    }

    /**
     * Each flag toggles its bit by XOR, so calling twice with true restores the previous flip.
     */
    public void toggleFlip(boolean needFlipX, boolean needFlipY) {
        if (needFlipX) {
            flipMask = (byte) (flipMask ^ 0x01);
        }

        if (needFlipY) {
            flipMask = (byte) (flipMask ^ 0x02);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (playback == null) {
            return;
        }

        // The listener is called only when the sequencer says it can advance. It may reset this
        // actor, which sets playback to null, so playback is checked again before use.
        if (listener != null && playback.canAdvance()) {
            listener.apply(this);
            if (playback == null) {
                return;
            }
        }

        if (timeBased) {
            frameIndex = playback.updateFrame(delta);
        } else {
            frameIndex = (short) playback.resolveFrame(frameIndex);
        }

        frameSlot = (short) (Math.abs(frameIndex) - 1);

        // Frame scripts run only when the frame changes, not on every act.
        if (playback.frameChanged()) {
            runFrameScripts(frameSlot);
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (playback == null) return;

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        if (frameIndex >= 0) {
            drawFrames(batch, frames[frameSlot]);
        }

        if (debugDraw) {
            // The outline is the actor's bounds scaled about its origin; its rotation is mirrored
            // when flipMask has a single bit set.
            float x = getX() - getOriginX() * getScaleX();
            float y = getY() - getOriginY() * getScaleY();
            float width = getWidth() * getScaleX();
            float height = getHeight() * getScaleY();
            float originX = getOriginX() * getScaleX();
            float originY = getOriginY() * getScaleY();
            float rotation = getRotation();
            rotation = (flipMask == 1 || flipMask == 2) ? 360 - rotation : rotation;
            DebugRenderer.drawRect(batch, Color.GREEN, x, y, width, height, originX, originY, rotation, false);
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Actor.hit tests from the bottom-left corner, while this actor's position marks its
        // origin, so the point is shifted by the origin first; with origin (8, 8), a local point
        // (-8, -8) lands on the corner.
        return super.hit(x + getOriginX(), y + getOriginY(), touchable);
    }

    @Override
    public void reset() {
        // Restores the same defaults as the field initializers. flipRegion is static, so clearing
        // it here makes the next applyFlip in any instance build a new region.
        playMode = 2;
        flipMask = 0;
        frameIndex = 1;
        frameSlot = 0;
        timeBased = true;
        playback = null;
        listener = null;
        resolver = null;
        flipRegion = null;
        frameData = null;
        group = null;

        setColor(Color.WHITE);
        setBounds(0, 0, 0, 0);
        setName(null);
    }

    /**
     * One layer of a frame: an atlas region when resType is 0, otherwise child Frames for each
     * layer of a frame of another animation. rotation and flipMode hold the layer's own,
     * uncombined values that drawFrame reads.
     */
    public class Frame {
        FrameElement data;
        TextureAtlas.AtlasRegion region;
        float rotation;
        int flipMode;
        Frame[] children;

        public Frame(FrameElement element, boolean copy) {
            this.flipMode = element.transMode;
            this.rotation = element.rotation;

            // The copy is needed when element is the shared tempFrame, and it is made before the
            // switch because building children calls combineFrames again and would overwrite it.
            if (copy) {
                this.data = new FrameElement(element);
            } else {
                this.data = element;
            }

            switch (element.resType) {
                case 0:
                    TextureAtlas atlas;
                    String resDir = element.resDir;
                    String resName = element.resName;

                    if (resolver != null) {
                        resDir = resolver.resolve(group, resDir);
                    }
                    // A newly loaded atlas is also added to the group's atlas name list in
                    // AnimationManager, with an equals check so a directory is listed once.
                    atlas = atlasCache.get(resDir);
                    if (atlas == null) {
                        atlas = AssetManager.loadAtlas(resDir + ".pack");
                        atlasCache.put(resDir, atlas);
                        Array<String> atlasNames = AnimationManager.getAtlasNames(group);
                        boolean contains = atlasNames.contains(resDir, false);
                        if (!contains) {
                            atlasNames.add(resDir);
                        }
                    }
                    region = atlas.findRegion(resName);
                    break;
                default:
                    // The element names another animation by resDir and resName, and findFrame
                    // maps its frameIndex to the row of that animation's elements whose layers
                    // become the children.
                    AnimationData sourceAnim = AnimationManager.getAnimation(AnimationManager.makeKey(element.resDir, element.resName));
                    int index = FrameSequencer.findFrame(sourceAnim.frames, element.frameIndex);
                    FrameElement[] layers = sourceAnim.elements[index];

                    children = new Frame[layers.length];
                    for (int i = 0; i < layers.length; i++) {
                        FrameElement layer = layers[i];
                        if (relativeFrames) {
                            layer = combineFrames(element, layer);
                        }
                        // copy follows relativeFrames: combined layers live in tempFrame and must
                        // be copied, while uncombined ones can share the source element.
                        children[i] = new Frame(layer, relativeFrames);
                        // The child keeps the source layer's own rotation and flip, not the
                        // combined values, as drawFrame uses these for its one-axis flip step.
                        children[i].rotation = layers[i].rotation;
                        children[i].flipMode = layers[i].transMode;
                    }
                    break;
            }
        }

        public boolean hasChildren() {
            return children != null;
        }
    }
}
