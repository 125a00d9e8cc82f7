/*
 * Plays the campaign's stage map and its last battle through Host, finding map nodes by the atlas
 * region their images draw. menu marks the tutorial messages as seen and takes the sign-in so that
 * taps reach the map. first searches the actor tree for a region, and progress is set directly
 * through GameState before the menu opens.
 */
package com.cylaza.flight.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.cylaza.flight.AppTestBase;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.host.Host;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The campaign's stage map and the ending after stage 12, played through the host. Name order: j12 leaves the progress at 13 for the rest of the process.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageMapJobsTest extends AppTestBase {

    /** The main menu of a player who has seen the tutorials, after today's sign-in reward. */
    static Host menu() throws Exception {
        // These messages are marked seen before the menu opens, so none of them shows.
        for (int id : new int[] {1, 2, 7, 13, 20, 22}) {
            GameState.setMessageSeen(id, true);
        }
        Host host = mainMenu();
        if (host.find("010") != null) {
            host.tap("010").frames(60);
        }
        return host;
    }

    /** The first actor drawn with the atlas region of that name, in drawing order. */
    static Actor first(Actor actor, String region) {
        // Matches only an Image whose drawable is a TextureRegionDrawable over an AtlasRegion of
        // that name; groups are searched depth first in child order, and other actors are skipped.
        if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
            TextureRegion shown = ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
            if (shown instanceof AtlasRegion && region.equals(((AtlasRegion) shown).name)) {
                return actor;
            }
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = first(child, region);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no actor in the tree draws the region.
        return null;
    }

    /**
     * The zero in j08 keeps it before j12 in name order; j8 would sort after j12, and j12 leaves
     * the progress at 13.
     */
    @Test
    public void j08ReachedStageStartsTheBattleALockedOneNot() throws Exception {
        Host host = menu().tap("ui609").untilOn(RankScreen.class, 4000).frames(60);

        // stage 2 is not reached yet: its node opens nothing
        host.tap(first(LayerManager.getStage().getRoot(), "ui31")).frames(60);
        assertNull(host.find("ui621"));

        host.tap("ui30").frames(60);
        assertNotNull("the stage's detail", host.find("ui621"));
        assertEquals(1, RankScreen.selectedStage);
        host.tap("ui611").untilOn(GameScreen.class, 4000);
        // A battle started from the stage map runs in mode 0.
        assertEquals(0, FlightStage.getMode());
    }

    @Test
    public void j12Stage12LeadsToTheEndingStory() throws Exception {
        // all twelve stages cleared in this session
        while (GameState.getStage() < 13) {
            GameState.advanceStage();
        }
        Host host = menu().tap("ui609").untilOn(RankScreen.class, 4000).frames(60);
        host.tap("ui30").frames(60).tap("ui611").untilOn(GameScreen.class, 4000);
        assertEquals(12, RankScreen.selectedStage);

        // the plane stays in the enemies' way until no life is left; the rebirth offer is declined
        host.until(() -> host.find("104") != null, 6000).frames(60).tap("104");
        host.untilOn(MainMenu.class, 4000).frames(60);
        // ui93 plays on from the result screen; after stage 12 it opens the ending, HelpScreen2,
        // and skin leaves that for MainMenu2.
        host.tap("ui93").untilOn(HelpScreen2.class, 4000).frames(60);
        host.tap("skin").untilOn(MainMenu2.class, 4000).frames(60);

        // marked as told: play on after later battles opens the stage map
        assertTrue(GameState.isGameOver());
    }
}
