/*
 * Shared base for pooled bullets and hazards in the battle scene. applyModel loads a BulletData
 * entry by id, clears the hit flags and sets the single hit box, animation, effect, rotation flag
 * and power. Subclasses add their movement in onEnter. Each updateEffect either runs attack, while
 * the actor is inside the extended screen bounds, or releases it. attack branches on playerSide:
 * player-side actors damage the first overlapping enemy, while the others test the player plane
 * and then spend a shield, spend a life or end the run.
 */
package com.cylaza.flight.enemy;

import com.badlogic.gdx.utils.SnapshotArray;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.action.motion.ShakeAction;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.BackKeys;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.entity.ActionEntry;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.b.a.enemy.Enemy;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.GameHud;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.BulletData;
import com.cylaza.flight.data.GameState;
import com.myapp.sdkproxy.SdkProxy;

/** 敌人公共父类 */
public abstract class AbstractEnemy extends GameActor {

    /** 是否已命中目标 */
    protected boolean hasHit;

    /** 是否按移动方向旋转 */
    protected boolean rotatesWithDirection;

    protected boolean fired;

    public AbstractEnemy() {
        // Exactly one hit box of four ints, in the order x, y, width, height, which setHitBox
        // fills from the bullet data.
        hitboxes = new int[1][4];
    }

    @Override
    public void updateEffect() {
        super.updateEffect();
        // The on-screen test runs every update, so an actor that drifts past the bounds is
        // returned to its pool without any separate timeout.
        if (isInScreen()) {
            attack();
        } else {
            release();
        }
    }

    /**
     * Default entry does nothing; the moving subclasses queue their motion and check actions here.
     */
    public void onEnter() {
    };

    /** 攻击碰撞到的敌人 */
    public void attackNearestTarget() {
        // Only strikes while the player is playing. The first active enemy found, scanning from
        // the end, takes the hit. Damage is the attack power minus its defense, never below 0.
        // This actor then dies.
        UserPlane plane = BattleScene.getPlayer();
        if (plane.isPlaying()) {
            SnapshotArray array = BattleScene.getEnemyGroup().getChildren();
            for (int i = array.size - 1; i >= 0; i--) {
                Enemy e = (Enemy) array.get(i);
                if (e.isActive() && collidesWith(e)) {
                    // Once set, attack() skips every further check until applyModel resets it.
                    hasHit = true;
                    e.hitFlash();
                    // For example, attack power 30 against defense 10 deals 20, and attack power 5
                    // against defense 10 deals 0.
                    e.takeDamage(Math.max(getAttackPower() - e.getDefense(), 0));
                    die();
                    break;
                }
            }
        }

    }

    /** 未命中时，根据阵营检测与敌人或主角的碰撞 */
    public void attack() {
        // hasHit keeps an actor that has already struck from striking again during the same frame
        // sequence before it is released.
        if (!hasHit) {
            if (playerSide) {
                attackNearestTarget();
            } else {
                onPlayerCollide();
            }
        }
    }

    /** 碰撞主角 */
    public void onPlayerCollide() {
        UserPlane plane = BattleScene.getPlayer();
        // An invulnerable plane, or one that already has zero health, is never hit, even when the
        // boxes overlap.
        if (!plane.isInvulnerable() && plane.getHealth() > 0 && collidesWith(plane)) {
            plane.addAction(ShakeAction.shakeGroups(0.5f, Layer.sprite));
            // 显示角色受伤特效
            PooledEffect effect = BattleScene.spawnParticle("user_hited",
                    BattleScene.getEffectLayer(), 240, 424, false);
            effect.setTransform(true);
            // The particle is stretched vertically by the screen offset over 800; for example, an
            // offset of 400 gives a scale of 0.5.
            effect.setScaleY(FlightGame.screenOffsetY * 1.0F / 800.0F);
            
            // 手机震动
            long[] pattern = { 100, 500 };
            if(!GameState.isSoundEnabled()){
                BackKeys.vibrate(pattern, -1);  
            }
            // 显示爆炸效果
            BlendGroup crystalLayer = BattleScene.getCrystalLayer();
            // A shield takes priority over a life: the plane gets 3 seconds of invulnerability and
            // a 1-second bullet clear, and it is not destroyed.
            if(GameState.getShields() > 0){//使用护盾
                GameState.useShield();
                plane.updateShield();
                plane.showUseShieldEffect();
                plane.setInvulnerableTime(3.0F);
                plane.setBulletClearTimer(1.0F);
                BattleScene.spawnParticle("useshield", crystalLayer, plane.getX(), plane.getY(), false);
                SoundPlayer.playSound("shield.ogg");
            }else{//玩家死亡
                // Only this bullet is released here; the plane itself is hidden and then either
                // respawned or left for the gift offer.
                die();
                Achievement.unlock(6);
                BattleScene.spawnParticle("boom_m", crystalLayer, plane.getX(), plane.getY(), false);
                plane.stopAll();
                plane.setVisible(false);
                SoundPlayer.playSound("boom_m.ogg");
                plane.setState(3);
                // A remaining life is spent to bring the plane straight back. Without one, health
                // goes to 0 and the gift offer is shown.
                if(GameState.getLives() > 0){//使用生命
                    GameState.loseLife();
                    plane.setState(1);
                    plane.setState(1);
                    GameHud.refreshLives();
                    plane.playEntrance();
                    plane.setMaxShield();
                }else{
                    plane.setShooterIds(new int[]{100});
                    plane.setState(2);
                    plane.setHealth(0);
                    BattleScene.setLayersFrozen(true);
                    SoundPlayer.stopAll();
                    // The combined super and reborn offer is shown only when the app info value
                    // for isPushGift equals "y" in any letter case; otherwise only the reborn gift
                    // is offered.
                    if("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isPushGift"))){
                    	GiftManager.showGiftEx(6, GiftManager.GiftType.SUPER, 18, GiftManager.GiftType.REBORN);
                    }else{
                    	GiftManager.showGift(18, GiftManager.GiftType.REBORN);
                    }
                    plane.setPosition(340.0F, FlightGame.screenOffsetY + 100);
                }
                // This runs in both the respawn branch and the game-over branch, after the plane
                // has been moved or restarted.
                plane.resetWingPositions();
            }
        }
    }

    public void die() {
        release();
    }

    /** 是否在屏幕内活动 */
    public boolean isInScreen() {
        // The bounds are x from -100 to 780 and y from -100 up to, but not including, 948. For
        // example, x = 781 or y = 948 counts as off screen and leads to release.
        return getX() < -100 || getX() > 480 + 300
                || getY() < -100 || getY() >= 800 + 148 ? false : true;
    }

    /** 播放攻击声效 */
    public void playShootSound() {
        // Enemy-side actors never play a shot sound through this method.
        if (playerSide) {
            // Only these models have a shot sound; all others stay silent.
            switch (modelId) {
                case 15:
                case 16:
                    SoundPlayer.playSound("bullet1.ogg");
                    break;
                case 22:
                case 23:
                case 34:
                    SoundPlayer.playSound("bullet2.ogg");
                    break;
                default:
                    break;
            }
        }

    }

    /** 根据移动方向设置旋转角度 */
    public void updateRotation() {
        if (rotatesWithDirection) {
            // Player-side actors subtract 90 degrees, enemy-side ones 270. For example a value of
            // 90 gives 0 or -180.
            setRotation(getMoveAngle() - (playerSide ? 90 : 270));
        }
    }

    /** 敌人具体绑定动画和数据配置 */
    @Override
    public void applyModel(int bulletId) {
        // The flags are reset after super.applyModel, so a pooled actor that is reused starts
        // unhit for its new model.
        super.applyModel(bulletId);
        hasHit = false;
        fired = false;
        BulletData config = BulletData.forId(bulletId);
        // This dispatches to the overridable applyConfig(BulletData); LaserEnemy replaces it with
        // an empty body, but the hit box, effect, rotation flag and power below are still applied.
        applyConfig(config);
        setHitBox(config.getHitX(), config.getHitY(),
                config.getHitWidth(), config.getHitHeight());
        spawnEffect(config.getEffectName());
        setRotatesWithDirection(config.rotatesWithDirection());
        setPower(config.getPower());
    }

    /**
     * Writes into the single box created in the constructor; values of zero or less in width or
     * height make LaserEnemy skip the box.
     */
    public void setHitBox(int x, int y, int width, int height) {
        hitboxes[0][0] = x;
        hitboxes[0][1] = y;
        hitboxes[0][2] = width;
        hitboxes[0][3] = height;
    }

    public void applyConfig(ActionEntry entry) {
        // Subclasses call this first and then read further fields from the same template.
        setMoveDuration(entry.getTemplate().getDuration());
    }

    public void applyConfig(BulletData config) {
        String animation = config.getAnimName();
        // Type 0 plays the named animation with "g_0", type 1 spawns it as a particle effect, and
        // any other type shows neither.
        if (config.getType() == 0) {
            play(animation, "g_0");
        } else if (config.getType() == 1) {
            spawnEffect(animation);
        }
    }

    public void setRotatesWithDirection(boolean rotatesWithDirection) {
        this.rotatesWithDirection = rotatesWithDirection;
    }
}
