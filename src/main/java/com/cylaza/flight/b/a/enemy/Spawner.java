/*
 * Creates one wave of enemies from an ActionStep and keeps a list of those still in play. Each
 * enemy gets this spawner, reports its kill through recordKill and leaves the list through
 * removeEnemy when released.
 */
package com.cylaza.flight.b.a.enemy;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.data.ActionStep;
import com.cylaza.flight.data.Database;
import com.cylaza.flight.entity.GameActor;

public class Spawner {
    private int killCount;
    private int count;
    /**
     * Ordered, and removal compares by identity.
     */
    private final Array<Enemy> enemies =
            new Array<Enemy>(true, 4);

    public void recordKill() {
        killCount++;
    }

    public void removeEnemy(Enemy enemy) {
        enemies.removeValue(enemy, true);
    }
    public void spawnWave(ActorKind type, ActionStep wave) {
        count = wave.getNum();

        for (int i = 0; i < count; i++) {
            Enemy enemy = (Enemy) GameActor.create(type);
            BattleScene.addUnit(enemy);
            enemy.setSpawner(this);
            enemy.applyModel(wave.getModel());
            enemies.add(enemy);
            enemy.setPosition(
                    (wave.getX() + wave.getOffX() * i) * 1.3f,
                    wave.getY() + wave.getOffY() * i);
            Action act = Database.getAction(wave.getAction());
            enemy.addAction(Actions.sequence(
                    Actions.delay(wave.getWaitTime() * i),
                    act));
        }

    }

}
