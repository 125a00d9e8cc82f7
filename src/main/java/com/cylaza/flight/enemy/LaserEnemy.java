/*
 * Draws a vertical beam from a muzzle that follows its owner's offset point every frame, and
 * damages enemies wherever the beam's hit box overlaps them. For player-side beams, non-piercing
 * beams keep only the closest overlapping target, shorten the beam to it and damage it once per
 * attack, while piercing beams damage every overlapping target. Damage per frame is the frame's
 * share of a running total based on elapsed time, so small per-frame amounts still add up. The
 * beam is tiled from three flipped copies of one atlas region and scrolled by scrollOffset in act.
 * release stops the looping sound and returns both particle effects.
 */
package com.cylaza.flight.enemy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.SnapshotArray;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.entity.ActionEntry;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.b.a.enemy.Enemy;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.data.BulletData;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.GeometryUtil;

/** 激光头，发射激光 */
public class LaserEnemy extends AbstractEnemy {

    /** 命中计数，每10次显示一次受击效果 */
    int hitCounter;
    
    /** 激光是否可穿透 */
    private boolean piercing;

    /** 激光当前长度 */
    private float beamLength;

    /** 激光枪口特效 */
    private PooledEffect fireEffect;

    /** 激光命中特效 */
    private PooledEffect hitEffect;

    /** 激光：被打中的目标对象 */
    private GameActor target;

    /** 激光的动作配置实体 */
    private ActionEntry config;

    /** 激光的持续时间 */
    private float elapsed;

    /** 激光的显示区域 */
    TextureAtlas.AtlasRegion[] regions = new TextureAtlas.AtlasRegion[3];

    /** 动画帧偏移量 */
    int scrollOffset = 0;

    /** 动画移动速度 */
    int scrollSpeed = 5;

    /** 按本帧时长计算伤害 */
    private int frameDamage(GameActor target) {
        // The difference of two floors makes per-frame damage sum to about floor(elapsed × damage)
        // over time. For example, damage 20, elapsed 1.5 and delta 0.25 give 30 − 25 = 5, and a
        // negative damage gives 0.
        int damage = getAttackPower() - target.getDefense();
        float duration = elapsed;
        // 计算伤害
        return Math.max((int) (duration * damage)
                - (int) (damage * (duration - LayerManager.getDelta())), 0);
    }

    /** 计算激光到目标命中点的长度 */
    private float beamLengthTo(GameActor target, int[] hit) {
        float length;
        // A target that contains the muzzle point gets a beam length of 1.
        if (target.containsPoint(getX(), getY(), hit)) {
            length = 1;
        } else {
            // Measures from the muzzle to the centre of the target's hit box, as transformed by
            // the target.
            float[] pos = target.transformBoxPoint(hit[2] / 2, hit[3] / 2, hit);
            float dx = pos[0] - getX(), dy = pos[1] - getY();
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float radians = (float) Math.acos(dx / distance);
            float theta = radians * MathUtils.radDeg;
            // The angle from acos lies between 0 and 180, so targets with a positive dy are
            // mirrored into 180 to 360 before the beam rotation is added.
            if (dy > 0) {
                theta = 360 - theta;
            }
            theta += getRotation();
            float sin = MathUtils.sinDeg(theta);
            // The sine gives the distance along the beam. For example, with rotation 0 a target
            // 200 below gives 90° and a length of 200, while one 200 above gives 270° and −200,
            // which is clamped to 1.
            float projected = distance * sin;
            length = Math.min(Math.max(projected, 1), 10000);
        }
        return length;
    }

    @Override
    public void updateEffect() {
        super.updateEffect();
        elapsed += LayerManager.getDelta();
        // The muzzle follows the owner's transformed offset point rather than motion actions, and
        // both particles are shifted by the same dx and dy so they stay attached.
        float[] pos = config.getOwner().transformPoint(config.getOffsetX(),
                config.getOffsetY());
        float dx = pos[0] - getX(), dy = pos[1] - getY();
        translate(dx, dy);// 统一移动偏移
        if (hitEffect != null) {
            hitEffect.translate(dx, dy);
        }
        if (fireEffect != null) {
            fireEffect.translate(dx, dy);
        }
    }

    /** 激光不使用移动动作 */
    @Override
    public void onEnter() {
    }

    @Override
    public void attackNearestTarget() {
        // The length is reset to full before the scan, so a beam with no target reaches
        // LayerManager's laser length.
        beamLength = LayerManager.getLaserLength();
        // 查找击中的目标
        SnapshotArray array = BattleScene.getEnemyGroup().getChildren();
        clearTarget();
        for (int i = array.size - 1; i >= 0; i--) {
            Enemy e = (Enemy) array.get(i);
            // collidesWith records the nearest overlap through setTarget; in piercing mode it
            // deals the damage itself.
            collidesWith(e);
        }
        GameActor target = getTarget();
        if (!piercing) { // 计算碰撞伤害
            if (target != null) {
                // The counter cycles 1 to 9 and then 0, so showHit receives true on every tenth
                // frame with a hit.
                hitCounter = (hitCounter + 1) % 10;
                ((Enemy) target).showHit(hitCounter == 0);
                target.takeDamage(frameDamage(target));
                if (hitEffect != null) {
                    hitEffect.setVisible(true);
                    // The hit particle sits at the beam end, beamLength below the muzzle, which
                    // matches the downward drawing.
                    hitEffect.setPosition(getX(), getY() - beamLength); // 激光命中特效位置
                }
            } else {
                hitEffect.setVisible(false);
            }
        }

    }

    @Override
    public void playShootSound() {
        SoundPlayer.playLoop("laser.ogg");
    }

    public GameActor getTarget() {
        return target;
    }

    /** 根据模型id生成三[头部、中部、尾部]个层的动画效果 */
    public void loadLaserRegions() {
        // Each listed model copies its texture into all three regions and picks a hit particle and
        // a scroll speed.
        TextureAtlas gameAtlas = AssetManager.getAtlas("sucai.pack");
        String effectName = null;
        // Other models leave effectName null and the regions unchanged.
        switch (modelId) {
            case 29:
                copyRegion(gameAtlas.findRegion("laser2"));
                effectName = "laser_hited";
                // Same texture and effect for models 17 and 29; only the region name differs.
                scrollSpeed = 25;
                break;
            case 17:
                copyRegion(gameAtlas.findRegion("laser1"));
                effectName = "laser_hited";
                scrollSpeed = 25;
                break;
            case 25:
            case 26:
            case 37:
                copyRegion(gameAtlas.findRegion("laser3"));
                effectName = "laser_hited_red2";
                scrollSpeed = 15;
                break;
            case 27:
            case 28:
                copyRegion(gameAtlas.findRegion("laser3"));
                effectName = "laser_hited_red";
                scrollSpeed = 15;
                break;
            default:
                break;
        }
        // Both particles are spawned fresh on each configuration; release is what returns them.
        fireEffect = BattleScene.spawnParticle("laser_fire",
                BattleScene.getForegroundLayer(), getX(), getY(), true);
        hitEffect = BattleScene.spawnParticle(effectName,
                BattleScene.getCrystalLayer(), 0, 0, true);
        // Kept hidden until attackNearestTarget finds a target.
        hitEffect.setVisible(false);
    }

    private void copyRegion(TextureAtlas.AtlasRegion region) {
        for (int i = 0; i < regions.length; i++) {
            // Each slot gets its own copy so that the head and tail heights can be changed without
            // altering the middle region. The copies are flipped vertically for the downward beam.
            regions[i] = new TextureAtlas.AtlasRegion(region);
            regions[i].flip(false, true);
        }
    }

    /** 设置激光枪显示大小 */
    public void updateScale() {
        // Other models keep their current horizontal scale.
        switch (modelId) {
            case 25:
            case 37:
                // Only the width is scaled; drawLaserBeam passes getScaleX with a vertical scale
                // of 1.
                setScaleX(0.25f);
                break;
            case 26:
                setScaleX(0.5f);
                break;
            case 27:
                setScaleX(0.75f);
                break;
        }
    }

    /** 清空射中的目标 */
    public void clearTarget() {
        target = null;
    }

    public void setTarget(GameActor target, float length) {
        // The first target is always taken, and later ones replace it only when closer; the length
        // starts at the full laser length for each scan.
        if (this.target == null || length < beamLength) {
            this.target = target;
            this.beamLength = length;
        }
    }

    /** 绑定动作和配置 */
    @Override
    public void applyConfig(ActionEntry entry) {
        // beamLength is set before the rest of the configuration so a freshly configured beam
        // starts at full length.
        beamLength = LayerManager.getLaserLength();
        super.applyConfig(entry);
        BulletPattern config = entry.getTemplate();
        setPiercing(config.isCanThrough());
        this.config = entry;
        // elapsed restarts at zero so frameDamage counts damage from this configuration.
        elapsed = 0;
        loadLaserRegions();
        updateScale();
    }

    /** 禁止配置子弹插图等数据 */
    @Override
    public void applyConfig(BulletData bulletData) {
    }

    /** 碰撞检测：记录最近的命中目标，可穿透时直接造成伤害 */
    @Override
    public boolean collidesWith(GameActor target) {
        // Dying targets are never hit.
        if (target.isDying()) {
            return false;
        }
        boolean hit = false;
        for (int[] box : this.hitboxes) {
            if (box[2] <= 0 || box[3] <= 0) { // 跳过无效的碰撞框
                continue;
            }
            GeometryUtil.fillQuad(this, box, cornersA);
            for (int[] targetBox : target.getHitboxes()) {
                if (targetBox[2] <= 0 || targetBox[3] <= 0) { // 跳过无效的碰撞框
                    continue;
                }
                GeometryUtil.fillQuad(target, targetBox, cornersB);
                if (!overlapsBox(box, target, targetBox)) {
                    continue;
                }
                // In piercing mode the method returns on the first overlapping pair of boxes, so
                // each target takes at most one hit per scan.
                if (piercing) {
                    target.takeDamage(frameDamage(target));
                    ((Enemy) target).hitFlash();
                    return true;
                }
                setTarget(target, beamLengthTo(target, targetBox));
                hit = true;
            }
        }
        return hit;
    }

    /** 偏移动画效果 */
    @Override
    public void act(float delta) {
        int length = regions[1].getRegionHeight();
        // Advances by scrollSpeed per call and wraps at the region height; for example, height 64,
        // speed 25 and offset 50 give 11.
        scrollOffset = (scrollOffset + scrollSpeed) % length;
    }

    /** 画激光效果 */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color batchColor = batch.getColor();
        batch.setColor(getColor());
        drawLaserBeam(batch);
        batch.setColor(batchColor);
    }

    /** 实时绘制激光光束动画效果 */
    private void drawLaserBeam(SpriteBatch batch) {
        int mainHeight = regions[1].getRegionHeight();
        int mainWidth = regions[1].getRegionWidth();
        int baseX = (int) (getX() - mainWidth / 2);
        // For example, beam 300, tile height 64 and offset 20 give 4 full tiles and a 24-pixel
        // tail, so 20 + 256 + 24 = 300.
        int repeatCount = (int) ((beamLength - scrollOffset) / mainHeight);
        int lastHeight = (int) ((beamLength - scrollOffset) % mainHeight);
        scrollOffset = Math.min(scrollOffset, (int) beamLength);
        // 绘制头部
        if (scrollOffset >= 1) {
            // The head shows the bottom scrollOffset rows of the tile, which makes the tiles
            // appear to scroll along the beam.
            regions[0].setRegionY(regions[1].getRegionY()
                    + mainHeight - scrollOffset);
            regions[0].setRegionHeight(scrollOffset);
            batch.draw(regions[0], baseX, getY() - scrollOffset, mainWidth / 2,
                    mainHeight, mainWidth, scrollOffset, getScaleX(), 1, 0);
        }
        for (int i = 0; i < repeatCount; i++) {
            batch.draw(regions[1], baseX, getY() - mainHeight - scrollOffset
                    - mainHeight * i, mainWidth / 2, mainHeight, mainWidth,
                    mainHeight, getScaleX(), 1, 0);
        }
        if (lastHeight >= 1) {
            regions[2].setRegionHeight(lastHeight);
            batch.draw(regions[2], baseX, getY()
                    - scrollOffset - mainHeight * repeatCount - lastHeight,
                    mainWidth / 2, mainHeight, mainWidth, lastHeight,
                    getScaleX(), 1, 0);
        }
    }

    public void setPiercing(boolean piercing) {
        this.piercing = piercing;

    }

    /** 释放激光：清除激光动画、枪口特效、命中点特效 */
    @Override
    public boolean release() {
        // The looping sound is stopped before the effects are returned and the actor goes back to
        // its pool.
        SoundPlayer.stopSound("laser.ogg");
        if (hitEffect != null) {
            hitEffect.returnToPool();
            hitEffect = null;
        }
        if (fireEffect != null) {
            fireEffect.returnToPool();
            fireEffect = null;
        }
        return super.release();
    }
}
