/*
 * A base enemy that keeps its drop and score settings, owns an effect layer that follows it, and
 * flashes red for a few updates when hit. dropGoods and dropItem create Coin pickups from the pool
 * around it, scattering them and setting them to fly to the player. The flash only counts down and
 * clears while deathStage is negative, so a tint set after death is left alone. release hands
 * every effect in the layer back to its pool before the base release.
 */
package com.cylaza.flight.b.a.enemy;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SnapshotArray;
import com.cylaza.flight.b.a.pickup.Coin;
import com.cylaza.flight.b.a.pickup.ItemType;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.enemy.BlendGroup;
import com.cylaza.flight.hud.effect.PooledEffect;

public class Enemy extends GameActor {
    protected int coinCount;
    protected int dropItemType;
    protected int score;
    protected Spawner spawner;
    /**
     * Updates left before the red tint is cleared.
     */
    private int flashTimer;
    public Enemy() {
        effectLayer = new BlendGroup();
    }


    @Override
    public void updateEffect() {
        super.updateEffect();
        updateFlash();
        effectLayer.setPosition(getX(), getY());
    }
    public void showHit(boolean showEffect) {
        // Play hurt animation
        if (showEffect) {
            BattleScene.spawnParticleAdvanced("hited",
                    BattleScene.getCrystalLayer(),centerX,centerY,
                    false,true);
        }

        // Tint red
        if (flashTimer == 0) {
            setColor(1, 0.5f, 0.5f, 1);
            flashTimer = 2;
        }
    }

    public void updateFlash() {
        if (deathStage < 0) {
            if (flashTimer > 0) {
                flashTimer--;
            } else {
                setColor(1, 1, 1, 1);
            }
        }
    }

    public void setCoinCount(int count) {
        this.coinCount = count;
    }

    public void setDropItemType(int type) {
        dropItemType = type;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSpawner(Spawner spawner) {
        this.spawner = spawner;
    }

    public Spawner getSpawner() {
        return spawner;
    }

    public int getScore() {
        return score;
    }

    public void hitFlash() {
        showHit(true);
    }

    public void dropLoot() {
        // With no arguments dropGoods gets an empty array and drops nothing.
        dropGoods();
    }

    public void dropDeathItem() {
        // A type of -1 makes dropItem drop nothing.
        dropItem(dropItemType);
    }

    public void returnEffects() {
        final SnapshotArray<Actor> effectActors =
                effectLayer.getChildren();

        // Walks from the end, which stays correct if returnToPool removes the child from the
        // layer.
        for (int i = effectActors.size - 1; i >= 0; i--) {
            ((PooledEffect) effectActors.get(i)).returnToPool();
        }
    }

    public void dropGoods(int... coins) {
        // Coins land within a quarter of the smaller side of the enemy.
        float xDeviation = Math.min(getWidth(), getHeight()) / 4;
        // Clamped to 10..30 from coinCount, not from the coins asked for: coinCount 50 gives 15,
        // so coins start homing after 1.0 to 1.5.
        int maxTime = Math.max(Math.min(coinCount * 3 / 10, 30), 10);

        for (int i = 0; i < coins.length; i++) {
            // Index 0, 1 and 2 become coin models 6, 7 and 8.
            int model = i + 6;
            for (int j = 0; j < coins[i]; j++) {
                Coin coin = (Coin) GameActor.create(ItemType.goods);
                coin.applyModel(model);
                coin.scatter(0, 100);
                // Radius -1 lets these coins home from any distance.
                coin.attractToPlayer(MathUtils.random(10, maxTime) / 10f, -1, 1200);
                coin.setX(getX() + MathUtils.random(-xDeviation, xDeviation));
                coin.setY(getY() + MathUtils.random(-xDeviation, xDeviation));
                BattleScene.addPickup(coin);
            }
        }
    }

    public void dropItem(int type) {
        if (type != -1) {
            Coin item = (Coin) GameActor.create(ItemType.goods);
            item.applyModel(type);
            item.scatter(0 ,100);
            item.setPosition(getX(), getY());
            BattleScene.addPickup(item);

            switch (type) {
                case 1:
                case 2:
                    // Types 1 and 2 only home once the player is within 150; other types home from
                    // any distance.
                    item.attractToPlayer(1, 150, 1000);
                    break;

                default:
                    item.attractToPlayer(1, -1, 1000);
                    break;
            }
        }
    }

    @Override
    public boolean release() {
        returnEffects();
        return super.release();
    }
}
