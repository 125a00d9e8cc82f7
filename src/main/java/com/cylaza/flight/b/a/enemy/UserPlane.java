/*
 * Runs the player's plane on top of Enemy, with its trailing wings, pickups, shield, full-power
 * transformation, invulnerability blink and scripted entrance and exit flights. Every setPosition
 * or translate adds its delta to the static pending totals. Once per frame, updateEffect pushes
 * those totals into a 10-slot ring buffer, and each wing replays the entry from its own delay, so
 * the wings copy the main plane's path a few frames late. Fire level 4 starts powerTimer and the
 * transformation, and both fall back to level 3 when the timer runs out. applyModel must run
 * addToStage before initialize: addToStage creates effectGroup, which the per-frame sync needs,
 * and initialize creates the wings, which setVisible and startAll walk.
 */
package com.cylaza.flight.b.a.enemy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.animation.AnimationManager;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.Logger;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.Hud;
import com.cylaza.flight.data.Upgrade;
import com.cylaza.flight.enemy.BlendGroup;
import com.cylaza.flight.b.a.pickup.Coin;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.battle.scene.GameHud;

/**
 * 玩家飞机。
 * <p>
 * 管理的功能：
 * - 机翼阵型（最多 6 个机翼，延迟跟随主机移动）
 * - 道具拾取（火力、护盾、续命、炸弹、晶体）
 * - 护盾、变身、无敌闪烁、入场动画
 */
public class UserPlane extends Enemy {

    // 静态成员：机翼跟随的移动历史
    private static int historyCount;       // 已记录的历史帧数（最多 10）
    /**
     * Next slot to write in historyDx/historyDy, always kept in 0..9 by the modulo in updateWings.
     */
    private static int historyIndex;       // 移动历史缓冲区的写入位置
    /**
     * Filled by recordMovement from every setPosition and translate, then drained and zeroed by
     * updateWings, so several moves in one frame become one history entry.
     */
    private static float pendingDx;        // 尚未写入历史记录的移动量
    private static float pendingDy;
    /**
     * Static, so all instances share one group; addToStage moves it into each newly created
     * effectGroup.
     */
    protected static BlendGroup itemLayer = new BlendGroup();  // 道具特效层（超级射击、变身、获得晶体等）
    /**
     * Static; set by playEntrance, cleared by updateEnterTimer once the slide-in ends and by
     * applyModel.
     */
    protected static boolean entering;              // 入场动画进行中

    /**
     * Indexed by form in initialize, so form must be 0..3; index 3 is also the model that gives
     * its wings mixed forms in createWings.
     */
    public static final String[] planeNames = {"airplane", "airplane2", "airplane3", "zuheji"};
    // 机翼在主机周围的像素偏移量（每两项为一对左右机翼）
    private static final int[] wingOffsetX = new int[] {-60, 60, -80, 80, -45, 45};   // 机翼X偏移量（像素）
    /**
     * Wing index wi reads these arrays and wingDelays, so GameState.getWingCount() must not
     * exceed 6. Even indexes have the negative X offset and sit on the left.
     */
    private static final int[] wingOffsetY = new int[] {-15, -15, 25, 25, 55, 55};   // 机翼Y偏移量（像素）
    /**
     * The length 10 must match the "% 10" arithmetic and the historyCount cap in updateWings, and
     * it bounds the largest usable wing delay.
     */
    private static float[] historyDx = new float[10];  // 机翼 dx 移动历史缓冲区
    private static float[] historyDy = new float[10];  // 机翼 dy 移动历史缓冲区
    /**
     * A delay of d replays the entry written d - 1 updates ago; with delay 2 a wing moves by what
     * the main plane did one frame earlier.
     */
    private static final int[] wingDelays = new int[] {2, 2, 4, 4, 3, 3};                // 机翼跟随延迟（帧）

    /** 满火力（变身）状态的剩余时间 */
    protected float powerTimer;
    /** 清弹计时：期间屏幕内的敌弹变为晶体 */
    protected float bulletClearTimer;
    /** 入场动画的剩余时间 */
    protected float enterTimer;
    protected float moveSpeed = 0.0F;
    protected float scrollOffset = 0.0F;
    /** 为 false 时不开火，也不更新满火力计时 */
    protected boolean fireEnabled = true;
    /** 护盾特效 */
    protected PooledEffect shieldEffect;
    /** 超级射击特效 */
    protected PooledEffect superEffect;
    /** 变身状态 */
    protected boolean transformed;
    /** 变身特效（左右各一，B 水平翻转） */
    protected PooledEffect transformEffectA;
    protected PooledEffect transformEffectB;
    /** 无敌剩余时间，期间闪烁 */
    protected float invulnerableTime;
    /** 跟随飞机的特效容器（护盾、变身等） */
    protected Group effectGroup;
    /** 当前的机翼 */
    protected WingPlane[] wings;
    /** 主机的发射模式 ID */
    protected int[] shooterIds;
    /** 状态：1 战斗中，2 被击毁后等待复活，3 刚被击毁 */
    protected int state = 1;

    /**
     * One hitbox slot, filled from Hud.getHitbox() in initialize.
     */
    public UserPlane() {
        super();
        hitboxes = new int[1][];
    }

    /**
     * 按当前飞机形态重新设置主机的发射器。
     */
    private void changeShooter() {
        // Halts the main plane and its wings without restarting them; callers follow with
        // startAll, or wait for updateEnterTimer during an entrance.
        stopAll();
        clearFireEffects();
        switch (modelId) {
            case 0:
                setFireEffect("user_fire", new int[] {shooterIds[0]});
                break;
            case 1:
                setFireEffect("user_firedian", new int[] {shooterIds[0]});
                break;
            // Models 2 and 3 only log here and are left with no fire effect.
            default:
                Logger.log("UserPlane.changeShooter model=" + modelId);
                break;
        }
    }

    /**
     * 每帧更新各计时器、机翼跟随和特效容器位置。
     */
    @Override
    public void updateEffect() {
        super.updateEffect();
        updatePowerTimer();
        // Each call writes one history slot, so this must run exactly once per frame or the wings'
        // delays would count the wrong number of frames.
        updateWings();
        updateInvulnerable();
        updateBulletClearTimer();
        syncEffectGroup();
        updateEnterTimer();
    }

    /**
     * 满火力计时结束时，火力等级退回 3 并取消变身。
     */
    private void updatePowerTimer() {
        // While fireEnabled is false the full-power timer is frozen, not counted down.
        if (!fireEnabled) return;
        // The level only drops on the first frame after the timer reaches zero or below; for
        // example, 0.01 s left with a 0.016 s frame goes negative and the drop happens next frame.
        if (this.powerTimer > 0.0F) {
            this.powerTimer -= Gdx.graphics.getDeltaTime();
            return;
        }
        // Runs only at exactly level 4, so once the timer is spent, lower levels pass through
        // every frame untouched.
        if (GameState.getFireLevel() == 4) {
            GameState.setFireLevel(3);
            setTransformed(false);
        }
    }

    /**
     * 清弹计时期间每帧收集晶体，计时结束时恢复图层显示。
     */
    private void updateBulletClearTimer() {
        if (bulletClearTimer <= 0.0F) return;
        // Called on every frame while the timer is positive; the layers are made visible again
        // only on the frame the timer crosses zero.
        BattleScene.collectCrystals();
        this.bulletClearTimer -= Gdx.graphics.getDeltaTime();
        if (bulletClearTimer <= 0.0F) {
            FlightStage.setLayersVisible(true);
        }
    }

    /**
     * 入场计时结束后开始射击。
     */
    private void updateEnterTimer() {
        if (!entering) return;
        // playEntrance sets 3 s, which matches its 1 s delay plus 2 s slide, so firing starts just
        // as the plane arrives.
        this.enterTimer -= Gdx.graphics.getDeltaTime();
        if (this.enterTimer <= 0.0F) {
            entering = false;
            startAll();
        }
    }

    /** 是否允许开火 */
    public boolean isFireEnabled() {
        return this.fireEnabled;
    }

    /** 回收护盾特效。 */
    public void removeShieldEffect() {
        // The null check lets this be called repeatedly, as updateShield does whenever the shield
        // count is zero.
        if (null != shieldEffect) {
            shieldEffect.returnToPool();
            shieldEffect = null;
        }
    }

    /**
     * 将飞机的 effectLayer 加入背景层，
     * 并在覆盖层创建跟随飞机的特效容器。
     */
    public void addToStage() {
        // Each call creates a fresh effectGroup at the plane's position; updateShield then spawns
        // the shield effect inside it if shields remain and no shield effect is held.
        BattleScene.getBackgroundGroup().addActor(effectLayer);
        effectGroup = new Group();
        effectGroup.setPosition(getX(), getY());
        effectGroup.addActor(itemLayer);
        BattleScene.getOverlayGroup().addActor(effectGroup);
        updateShield();
    }

    /**
     * 按当前机翼数量创建机翼，每个配置形态和方向，
     * 并放在主机 wingOffsetX/Y 的像素偏移量处。
     */
    public void createWings() {
        // The array is sized from the current count each call, and the existing wings are not
        // released here; initialize calls removeWings first.
        int count = GameState.getWingCount();  // 机翼数量
        wings = new WingPlane[count];
        for (int wi = 0; wi < count; wi++) {
            WingPlane wing = (WingPlane) WingPlane.create(ActorKind.wing);
            int wingForm;
            if (super.modelId == 3) {
                wingForm = wi / 2; // 0,0,1,1,2,2
            } else {
                wingForm = super.modelId;
            }
            // Only form 0 gets a side flag, set on even indexes; with model 3, wi 0 is form 0
            // left, wi 2 is form 1 with false.
            wing.initWing(wingForm, wingForm == 0 && wi % 2 == 0);
            float wx = getX() + wingOffsetX[wi];
            float wy = getY() + wingOffsetY[wi];
            wing.setPosition(wx, wy);
            // Wings become siblings of the main plane, not children, so they do not move with it
            // automatically and need the history replay; getParent() must already be set.
            getParent().addActor(wing);
            wings[wi] = wing;
        }
        // 清空移动历史
        historyCount = 0;
        historyIndex = 0;
        pendingDx = 0.0F;
        pendingDy = 0.0F;
    }

    /** 是否处于无敌时间。 */
    public boolean isInvulnerable() {
        return invulnerableTime > 0.0F;
    }

    /**
     * 保持特效容器同步，使护盾/变身/超级射击特效跟随玩家。
     */
    public void syncEffectGroup() {
        effectGroup.setPosition(getX(), getY());
    }

    /**
     * 主机先飞出屏幕底部，停顿后从屏幕上方重新滑入。
     */
    public void playVictoryFlight() {
        // Screen x under the viewport centre; with the sprite group at x = -100 this gives 340.
        int viewportCenter = (int) -Layer.sprite.getGroup().getX() + 240;
        // A zero move moves nothing, but it sends any tilted animation back to level before the
        // scripted flight.
        moveWithinBounds(0.0F, 0.0F);
        BattleScene.setControllable(false);
        clearActions();
        // Drops to y = -150 in 1 s, waits 2.5 s, jumps to (centre, 948), then slides 382 px down
        // in 1 s to y = 566.
        addAction(Actions.sequence(
                Actions.moveTo(getX(), -150.0F, 1.0F, Interpolation.pow2In),
                Actions.delay(2.5F),
                Actions.moveTo(viewportCenter, 948.0F),
                Actions.moveBy(0.0F, -282 - 100, 1.0F, Interpolation.pow3Out)));
    }

    /**
     * 向下飞出屏幕。
     */
    public void flyOut() {
        BattleScene.setControllable(false);
        clearActions();
        // Control is taken away first, so player input cannot fight the 1.5 s drop to y = -500.
        addAction(Actions.moveTo(getX(), -500.0F, 1.5F, Interpolation.pow2In));
    }

    /**
     * 维护 10 帧的移动历史环形缓冲区，
     * 每个机翼按各自的延迟回放主机的移动。
     */
    public void updateWings() {
        // 已记录的帧数，最多 10
        if (historyCount < 10) {
            historyCount++;
        }
        // 记录本帧的累计移动量到历史缓冲区
        this.historyDx[historyIndex] = pendingDx;
        this.historyDy[historyIndex] = pendingDy;
        pendingDx = 0.0F;
        pendingDy = 0.0F;
        // Advanced after the write, so it points at the oldest entry, the next one to overwrite.
        historyIndex = (historyIndex + 1) % 10;
        for (int wi = 0; wi < wings.length; wi++) {
            int delay = wingDelays[wi];
            // A wing stays still until enough frames are recorded; after a reset, a delay-4 wing
            // first moves on the 4th update.
            if (delay <= historyCount) {
                // Wraps backwards; with historyIndex 3 and delay 4 this reads slot (3 + 10 - 4) %
                // 10 = 9.
                int readIdx = (historyIndex + 10 - delay) % 10;
                wings[wi].translate(historyDx[readIdx], historyDy[readIdx]);
            }
        }
    }

    /**
     * 入场：恢复满血、从屏幕上方滑入、设置无敌时间。
     */
    public void playEntrance() {
        state = 1;
        entering = true;
        setVisible(true);
        setHealth(100);
        GameState.resetFireLevel();
        changeShooter();
        setAnimation("g_3");
        setPendingAnim(null);
        clearTransformEffects();
        // This jump is recorded as movement, so the wings replay it after their delays and end up
        // above the screen with the plane.
        setPosition(340.0F, 948.0F);
        BattleScene.parallaxShiftAnimated(this, 1.0F);
        DelayAction delay = Actions.delay(1.0F);
        // Computed after the jump, so it is (0, -300): a 300 px slide down over 2 s, after the 1 s
        // delay.
        MoveByAction moveIn = Actions.moveBy(340.0F - getX(), 648.0F - getY(), 2.0F, Interpolation.pow3Out);
        enterTimer = 3.0F;
        addAction(Actions.sequence(delay, moveIn));
        // 5 s covers the 3 s entrance plus 2 s of play.
        setInvulnerableTime(5.0F);
    }

    /** 释放所有机翼。 */
    public void removeWings() {
        // Setting wings to null makes a second call do nothing.
        if (null != wings) {
            for (WingPlane wing : wings) {
                wing.release();
            }
            wings = null;
        }
    }

    /**
     * 按升级项 4 的数值设置护盾，并刷新护盾特效。
     */
    public void setMaxShield() {
        // Sets the shield count to the upgrade level; it does not add to it.
        GameState.setShields(Upgrade.getUpgrade(4).getLevel());
        updateShield();
    }

    /** 清除变身状态、满火力计时和变身特效。 */
    public void clearTransformEffects() {
        // Unlike setTransformed(false), this leaves the animation alone; only A is null-checked
        // because A and B are always set and cleared together.
        transformed = false;
        powerTimer = 0.0F;
        if (null != transformEffectA) {
            transformEffectA.returnToPool();
            transformEffectB.returnToPool();
            transformEffectA = null;
            transformEffectB = null;
        }
    }

    /**
     * 将机翼放回主机周围的偏移位置，并清空移动历史。
     */
    public void resetWingPositions() {
        // Needs wings to exist; the history is cleared so earlier moves are not replayed on top of
        // the snapped positions.
        for (int i = 0; i < wings.length; i++) {
            float wx = getX() + wingOffsetX[i];
            float wy = getY() + wingOffsetY[i];
            wings[i].setPosition(wx, wy);
        }
        historyCount = 0;
        historyIndex = 0;
        pendingDx = 0.0F;
        pendingDy = 0.0F;
    }

    /**
     * 以指定形态重置玩家飞机。
     */
    @Override
    public void applyModel(int form) {
        active = true;
        playerSide = true;
        entering = false;
        transformed = false;
        // Placed before addToStage, which takes this position for effectGroup.
        setPosition(340.0F, 600.0F);
        addToStage();
        initialize(form);
        setBulletClearTimer(GameState.getPlaneAttack());
        setHealth(100);
        maxHealth = health;
        // When the finished animation is g_13, the transform clip, the shooter is rebuilt and
        // restarted before the queued animation plays.
        setListener(new AnimationManager.ActorCallback() {
            @Override
            public void apply(Actor target) {
                if (((UserPlane) target).getName().equals("g_13")) {
                    changeShooter();
                    startAll();
                }
                UserPlane.this.playPendingAnim();
            }
        });
    }

    /**
     * 拾取道具。
     */
    public void pickUp(Coin item) {
        // Dead or hidden planes take nothing, not even the pickup particle.
        if (health <= 0 || !isVisible()) {
            return;
        }
        int type = item.getModelId();
        BlendGroup crystalLayer = BattleScene.getCrystalLayer();
        switch (type) {
            case 1:
                // At level 4 a type-1 pickup only refreshes the timer. Otherwise
                // raiseFireLevel's result decides whether level 4 was just reached.
                if (GameState.getFireLevel() == 4) {
                    powerTimer = GameState.getFullPowerTime();
                } else if (GameState.raiseFireLevel() == 4) {
                    powerTimer = GameState.getFullPowerTime();
                    setTransformed(true);
                    BattleScene.spawnParticle("powermax", BattleScene.getEffectLayer(), 240.0F, FlightGame.screenOffsetY / 2, false);
                    SoundPlayer.play("levelmax" + MathUtils.random(1, 2) + ".ogg");
                } else {
                    changeShooter();
                    startAll();
                    BattleScene.spawnParticle("powerup", crystalLayer, getX(), getY(), false);
                    SoundPlayer.play("powerup.ogg");
                }
                break;
            case 2:
                // Type 2 jumps any level below 3 straight to 3, and level 3 to 4; unlike type 1,
                // the level-4 branch also plays powerup.ogg.
                if (GameState.getFireLevel() < 3) {
                    GameState.setFireLevel(3);
                    changeShooter();
                    startAll();
                } else if (GameState.getFireLevel() == 3) {
                    GameState.setFireLevel(4);
                    powerTimer = GameState.getFullPowerTime();
                    BattleScene.spawnParticle("powermax", BattleScene.getEffectLayer(), 240.0F, FlightGame.screenOffsetY / 2, false);
                    SoundPlayer.play("levelmax" + MathUtils.random(1, 2) + ".ogg");
                    setTransformed(true);
                    SoundPlayer.play("powerup.ogg");
                } else if (GameState.getFireLevel() == 4) {
                    powerTimer = GameState.getFullPowerTime();
                }
                break;
            case 3:
                BattleScene.spawnParticle("shieldup", crystalLayer, getX(), getY(), false);
                SoundPlayer.play("shield.ogg");
                GameState.addShield();
                break;
            case 4:
                BattleScene.spawnParticle("lifeup", crystalLayer, getX(), getY(), false);
                SoundPlayer.play("life.ogg");
                GameState.addLife();
                GameHud.refreshLives();
                break;
            case 5:
                BattleScene.spawnParticle("bombup", crystalLayer, getX(), getY(), false);
                SoundPlayer.play("bomb.ogg");
                GameState.addBomb();
                break;
            case 6:
            case 7:
            case 8:
                SoundPlayer.play("crystal.ogg");
                // Types 6, 7 and 8 give 1, 2 and 3 coins; for example, type 8 gives 3 - 5 + 8 - 5
                // = 3.
                GameState.addCoins(type - 5);
                FlightStage.addGems(GameState.calcCoins(type - 5));
                break;
        }
        // Every type outside 6..8, including one that matched no case, gets the "goods" particle.
        if (type >= 6 && type <= 8) {
            BattleScene.spawnParticleAdvanced("getcrystal", itemLayer, 0.0F, 0.0F, false, true);
        } else {
            BattleScene.spawnParticle("goods", itemLayer, 0.0F, 0.0F, false);
        }
    }

    /**
     * 更新无敌时间和闪烁效果。
     */
    public void updateInvulnerable() {
        if (invulnerableTime > 0.0F) {
            invulnerableTime -= Gdx.graphics.getDeltaTime();
            // Clamping to zero lets isInvulnerable turn false and the branch below restore full
            // alpha once.
            invulnerableTime = Math.max(0.0F, invulnerableTime);
            // 在无敌阶段使主机透明度在 50% 到 100% 间闪烁
            int blink = Math.abs(5 - (int) (invulnerableTime * 20.0F) % 10);
            if (invulnerableTime > 0.0F) {
                setColor(1.0F, 1.0F, 1.0F, 0.5F + blink / 10.0F);
            } else {
                setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }
    }

    /** 根据护盾数量显示或移除护盾特效。 */
    public void updateShield() {
        // The shield effect is spawned only once while the shield count stays positive.
        if (GameState.getShields() > 0 && null == shieldEffect) {
            shieldEffect = BattleScene.spawnParticle("shield", effectGroup, 0.0F, 0.0F, true);
        } else if (GameState.getShields() <= 0) {
            removeShieldEffect();
        }
    }

    /** 播放使用护盾的特效。 */
    public void showUseShieldEffect() {
        BattleScene.spawnParticle("useshield", itemLayer, 0.0F, 0.0F, false);
    }

    /** 是否处于入场动画中。 */
    public boolean isEntering() {
        return entering;
    }

    /** 满火力状态的剩余时间。 */
    public float getPowerTimer() {
        return powerTimer;
    }

    /**
     * 根据移动方向切换倾斜动画，并将移动限制在可玩区域内。
     */
    public void moveWithinBounds(float dx, float dy) {
        // The actor name holds the current animation; g_3/g_8 are the level clips, normal and
        // transformed.
        String currentAnim = getName();
        if (currentAnim.equals("g_3") || currentAnim.equals("g_8")) {
            // From level, dx > 0 plays g_6 (g_11 transformed) and queues g_7/g_12; dx < 0 plays
            // g_4/g_9 and queues g_5/g_10.
            if (dx > 0.0F) {
                setAnimationWithMode(transformed ? "g_11" : "g_6", (byte) 2);
                setPendingAnim(transformed ? "g_12" : "g_7");
            } else if (dx < 0.0F) {
                setAnimationWithMode(transformed ? "g_9" : "g_4", (byte) 2);
                setPendingAnim(transformed ? "g_10" : "g_5");
            }
        } else if (currentAnim.equals("g_5") || currentAnim.equals("g_10")) {
            // Held in the dx < 0 tilt, any non-negative dx replays g_4/g_9 in mode 3 and queues
            // the level clip.
            if (dx >= 0.0F) {
                setAnimationWithMode(transformed ? "g_9" : "g_4", (byte) 3);
                setPendingAnim(transformed ? "g_8" : "g_3");
            }
        } else if (currentAnim.equals("g_7") || currentAnim.equals("g_12")) {
            if (dx <= 0.0F) {
                setAnimationWithMode(transformed ? "g_11" : "g_6", (byte) 3);
                setPendingAnim(transformed ? "g_8" : "g_3");
            }
        } else if (dx == 0.0F && dy == 0.0F && !currentAnim.equals("g_13")) {
            setAnimationWithMode(currentAnim, (byte) 3);
            setPendingAnim(transformed ? "g_8" : "g_3");
        }
        float actorX = getX();
        float actorY = getY();
        if (BattleScene.isBonusRound()) {
            // 可移动范围随 sprite 图层的位置偏移
            float spriteX = LayerManager.findActor(Layer.sprite).getX();
            // In bonus rounds x stays within [-spriteX, 480 - spriteX]; with spriteX = -100 that
            // is [100, 580].
            dx = Math.max(-spriteX - actorX, Math.min(dx, 480.0F - spriteX - actorX));
        } else {
            // Otherwise x stays in [0, 680]; at x = 670, dx = 20 is cut to 10.
            dx = Math.max(-actorX, Math.min(dx, 680.0F - actorX));
        }
        dy = Math.max(-actorY, Math.min(dy, FlightGame.screenOffsetY - actorY));
        // Goes through the translate override, so the clamped move is recorded for the wings.
        translate(dx, dy);
    }

    /** 累计本帧的移动量，供机翼跟随使用。 */
    public void recordMovement(float dx, float dy) {
        // Adds rather than replaces, so every move since the last updateWings is kept.
        pendingDx += dx;
        pendingDy += dy;
    }

    /** 设置主机的发射模式 ID。 */
    public void setShooterIds(int[] ids) {
        // Read by startAll and changeShooter; initialize replaces it from Hud.getShooterIds().
        shooterIds = ids;
    }

    /** 显示或移除超级射击特效。 */
    public void setSuperEffect(boolean active) {
        if (active) {
            // The null check stops a second call from spawning a duplicate effect.
            if (null == superEffect) {
                superEffect = BattleScene.spawnParticle("super", itemLayer, 0.0F, 0.0F, true);
            }
        } else if (null != superEffect) {
            superEffect.returnToPool();
            superEffect = null;
        }
    }

    /** 切换变身状态及其动画和特效。 */
    public void setTransformed(boolean flag) {
        // Model 3 never sets transformed and skips the g_13 clip; it only rebuilds and restarts
        // the shooter.
        if (super.modelId == 3) {
            changeShooter();
            startAll();
        } else {
            transformed = flag;
        }
        if (flag) {
            if (super.modelId != 3) {
                setAnimationWithMode("g_13", (byte) 2);
                setPendingAnim("g_8");
            }
            BattleScene.spawnParticle("transform", itemLayer, 0.0F, 0.0F, false);
            SoundPlayer.play("transform.ogg");
            // Model 0 gives "transforming1"; B is mirrored by its -1 x scale.
            String transformEffect = "transforming" + (super.modelId + 1);
            transformEffectA = BattleScene.spawnParticle(transformEffect, effectGroup, 0.0F, 0.0F, true);
            transformEffectB = BattleScene.spawnParticle(transformEffect, effectGroup, 0.0F, 0.0F, true);
            transformEffectB.setScaleX(-1.0F);
        } else {
            if (super.modelId != 3) {
                setAnimationWithMode("g_13", (byte) 3);
                setPendingAnim("g_3");
            }
            // Assumes a previous setTransformed(true) left both effects set.
            transformEffectA.returnToPool();
            transformEffectB.returnToPool();
            transformEffectA = null;
            transformEffectB = null;
        }
    }

    /**
     * 设置是否允许开火，并停止当前射击。
     */
    public void setFireEnabled(boolean flag) {
        fireEnabled = flag;
        // Halts firing now; startAll refuses to restart while the flag is false.
        stopAll();
    }

    /**
     * 设置清弹计时。
     */
    public void setBulletClearTimer(float timer) {
        bulletClearTimer = timer;
    }

    /**
     * 设置无敌时间。
     */
    public void setInvulnerableTime(float time) {
        invulnerableTime = time;
    }

    /** 是否在战斗中（被击毁后不再算作战斗中）。 */
    public boolean isPlaying() {
        // Only state 1 counts; states 2 and 3 are both treated as not playing.
        return state == 1;
    }

    /** 设置状态：1 战斗中，2 等待复活，3 刚被击毁。 */
    public void setState(int state) {
        this.state = state;
    }

    /** 是否已被击毁。 */
    public boolean isDead() {
        // Based on health via isAlive, separate from the state field.
        return !isAlive();
    }

    /** 复活：重新入场并按升级项 4 补充护盾。 */
    public void revive() {
        playEntrance();
        // Runs after playEntrance so the shield effect spawns into the current effectGroup.
        setMaxShield();
    }

    /** 将机翼放回主机周围。 */
    public void resetPosition() {
        resetWingPositions();
    }

    /** 释放前先移除特效和机翼。 */
    @Override
    public boolean release() {
        // Effects and wings are released before the base release.
        removeEffect();
        removeWings();
        return super.release();
    }

    @Override
    public void removeEffect() {
        // The group is emptied back to the pool and taken off the stage; the fields are then
        // nulled so later null checks see no effect.
        BattleScene.returnEffectsToPool(effectGroup);
        effectGroup.remove();
        if (null != shieldEffect) {
            shieldEffect.returnToPool();
            shieldEffect = null;
        }
        if (null != transformEffectA) {
            transformEffectA.returnToPool();
            transformEffectB.returnToPool();
            transformEffectA = null;
            transformEffectB = null;
        }
        setSuperEffect(false);
    }

    /** fireEnabled 为 false 或飞机已死亡时不开火。 */
    @Override
    public void startAll() {
        // Wings must already exist, since they are walked without a null check.
        if (fireEnabled && isAlive()) {
            super.startEntries(shooterIds);
            for (WingPlane wing : wings) {
                wing.startAll();
            }
        }
    }

    /**
     * 以指定形态初始化飞机外观、机翼、弹幕和发射器。
     */
    public void initialize(int form) {
        // The order matters: old wings are released before new ones are made, the patterns load
        // before the shooter IDs that changeShooter uses, and clearActions drops any pending
        // entrance moves.
        setModelId(form);
        fireEnabled = true;
        // The attack is a percentage, 100 plus the weapon bonus; each bullet scales it by its power.
        setAttackPower(GameState.getPlaneAttack());
        play(planeNames[form], "g_3");
        hitboxes[0] = Hud.getHitbox();
        removeWings();
        createWings();
        resetWingPositions();
        loadActions(BulletPattern.getPatterns("user" + (form + 1)));
        shooterIds = Hud.getShooterIds();
        changeShooter();
        clearActions();
        transformed = false;
        pendingAnim = null;
        setInvulnerableTime(5.0F);
        // Undoes any blink alpha left by updateInvulnerable.
        setColor(Color.WHITE);
        setVisible(true);
    }

    @Override
    public void stopAll() {
        super.stopAll();
        // The null check lets this run before the wings are created.
        if (null != wings) {
            for (WingPlane wing : wings) {
                wing.stopAll();
            }
        }
    }

    // 以下移动都记录到移动历史，供机翼跟随

    @Override
    public void setPosition(float x, float y) {
        // The delta is taken before moving, so jumps such as the entrance reset are replayed by
        // the wings too.
        float dx = x - getX();
        float dy = y - getY();
        super.setPosition(x, y);
        recordMovement(dx, dy);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Needs wings to exist; they always share the main plane's visibility.
        for (WingPlane wing : wings) {
            wing.setVisible(visible);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        // Every translate, including the clamped ones from moveWithinBounds, feeds the wing
        // history.
        super.translate(dx, dy);
        recordMovement(dx, dy);
    }
}
