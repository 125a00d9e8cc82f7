/*
 * Shows a two-page story screen driven by one button. onEnter calls initGroups, which loads the CG
 * atlas and makes both page groups, and then buildUi, which fills them from that atlas. buildUi
 * puts both pages and the button into the ui layer, with the second page hidden and transparent.
 * The button's click reads that visibility to choose between fading to page two and switching to
 * the main menu. dispose clears the ui layer and unloads the atlas that initGroups loaded.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.StoryText;
import com.cylaza.flight.data.UiAtlases;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.ButtonFactory;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.PausableGroup;
import com.cylaza.flight.transition.FadeTransition;

/**
 * Shows an intro page first. The button then reveals a second page, and a further press returns to
 * the main menu.
 */
public class HelpScreen extends BaseScreen {
	PausableGroup secondPage;
	PausableGroup firstPage;

	@Override
	public void onEnter() {
		initGroups();
		buildUi();
		MainMenu2.introStoryPending = false;
	}

	@Override
	public void update() {

	}

	void buildUi() {
		final Button button = ButtonFactory.createButton(UiAtlases.cgButtonAtlas.findRegion("skin"));
		// The button sits 10 px in from the right of a 480-wide layout; a 100 px wide button lands
		// at x 370, 60 px below screenOffsetY.
		button.setPosition(480 - (button.getWidth() + 10), FlightGame.screenOffsetY - 60);
		ClickListener listener=new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// An invisible secondPage means page 1 is still showing, so visibility doubles as
				// the page flag.
				if(!secondPage.isVisible()){
					firstPage.addAction(Actions.fadeOut(0.5f));
					// secondPage has been frozen since initGroups and is unfrozen only when it is
					// revealed.
					secondPage.setFrozen(false);
					// The 0.1 s delay lets the first page start its 0.5 s fade-out before the
					// second page turns visible and fades in from the zero alpha set in buildUi.
					secondPage.addAction(Actions.sequence(Actions.delay(0.1f), Actions.visible(true),Actions.fadeIn(0.5f)));
				}else{
					// A second click, once page two is visible, leaves for the main menu with a
					// 0.2 s fade.
					FadeTransition transition = FadeTransition.create(0.2f, 0);
					changeScreen(FlightGame.createMainMenuScreen(), transition);
				}
				// Reached on both branches, so it also runs after the screen change is requested.
				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int buttonCode) {
				// The button stays gray while pressed, and touchUp sets it back to white.
				button.setColor(Color.GRAY);
				return super.touchDown(event, x, y, pointer, buttonCode);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int buttonCode) {
				button.setColor(Color.WHITE);
				super.touchUp(event, x, y, pointer, buttonCode);
			}
		};
		button.addListener(listener);
		// page 1
		Image backGround = new Image(UiAtlases.cgAtlas.findRegion("1"));
		firstPage.addActor(backGround);
		// particle
		BattleScene.findParticleTemplate("ui_ruqin").attachTo(firstPage, 480 / 2, FlightGame.screenOffsetY / 2);
		
		// page 2
		backGround = new Image(UiAtlases.cgAtlas.findRegion("0"));
		// The cg1 text goes onto firstPage, one entry per newline-separated line, starting 200 px
		// below screenOffsetY; the cg2 text on page two starts 20 px higher.
		String[] words = StoryText.cg1.getText().split("\n");
		Dialogs.typeTextLines(words, Color.WHITE, 0.1f,firstPage, 20,
				FlightGame.screenOffsetY - 200, 40,1);
		secondPage.addActor(backGround);
		words = StoryText.cg2.getText().split("\n");
		Dialogs.typeTextLines(words, Color.WHITE, 0.1f,secondPage, 20,
				FlightGame.screenOffsetY - 180, 40,1);
		// particle
		BattleScene.findParticleTemplate("ui_fanji").attachTo(secondPage, 480 / 2, FlightGame.screenOffsetY / 2);
		// The hidden state is the page flag that the click handler checks, and the zero alpha
		// gives fadeIn a transparent starting point.
		secondPage.setVisible(false);
		secondPage.setColor(1, 1, 1, 0);
		LayerManager.addToLayer(Layer.ui, firstPage);
		LayerManager.addToLayer(Layer.ui, secondPage);
		LayerManager.addToLayer(Layer.ui, button);
		
	}

	void initGroups() {
		// The cg and cg button atlases used by buildUi must be loaded here; dispose unloads them.
		UiAtlases.loadCg();
		secondPage = new PausableGroup();
		secondPage.setFrozen(true);
		firstPage = new PausableGroup();
	}
	
	@Override
	public void dispose() {
		LayerManager.clearLayer(Layer.ui);
		UiAtlases.unloadCg();
		// The current-screen code is reset to -1 on dispose, as the screen below also does.
		FlightGame.setCurrentScreen(-1);
	}
}
