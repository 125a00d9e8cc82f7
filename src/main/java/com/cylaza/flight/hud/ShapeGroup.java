/*
 * Draws one shape through the shared ShapeRenderer from DebugRenderer, wrapped in a Group. The
 * group forwards setRectangle and both setColor overloads to its inner actor. When drawing, the
 * actor pauses the sprite batch, enables alpha blending, copies the batch's matrices, draws, and
 * resumes the batch. Only setRectangle sets a shape kind, and until it is called nothing is drawn.
 */
package com.cylaza.flight.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cylaza.flight.reward.DebugRenderer;

/**
 * 단일 ShapeActor를 가지는 Group 클래스다.
 */
public class ShapeGroup extends Group {
	private ShapeActor shapeActor;

	public ShapeGroup() {
		shapeActor = new ShapeActor();
		// Added as a child so the group's own draw reaches it with the group's alpha.
		addActor(shapeActor);
	}

	public void setRectangle(boolean fill, float x, float y, float width, float height) {
		shapeActor.setRectangle(fill, x, y, width, height);
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		shapeActor.setColor(r, g, b, a);
	}

	@Override
	public void setColor(Color color) {
		shapeActor.setColor(color);
	}

	class ShapeActor extends Actor {

		ShapeRenderer.ShapeType shapeType = null;
		/**
		 * -1 marks no shape chosen yet, which draw tests before doing anything.
		 */
		private int shapeKind = -1;
		float x2, y2, x3, y3, cp1x, cp1y, cp2x, cp2y;
		float radius;
		float[] vertices;

		private ShapeActor() {
		}

		private void setRectangle(boolean fill, float x, float y, float width, float height) {
			shapeType = fill ? ShapeRenderer.ShapeType.Filled : ShapeRenderer.ShapeType.Line;
			// 3 selects the rect case of the switch in draw.
			this.shapeKind = 3;
			// The rectangle lives in the actor's own bounds, which draw reads back with getX,
			// getY, getWidth and getHeight.
			setBounds(x, y, width, height);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {

			if (shapeKind < 0) {
				System.out.println("no set shape !!!!!!!!  " + shapeKind);
				return;
			}

			ShapeRenderer renderer = DebugRenderer.getShapeRenderer();

			// The batch is ended so the renderer can draw on its own; without batch.begin below,
			// later siblings would draw into an ended batch.
			batch.end();

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			renderer.setProjectionMatrix(batch.getProjectionMatrix());
			renderer.setTransformMatrix(batch.getTransformMatrix());

			Color color = getColor();
			// Alpha is scaled by the parent's, e.g. 0.5 color alpha under 0.5 parentAlpha gives
			// 0.25.
			renderer.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			renderer.begin(shapeType);

			float x = getX();
			float y = getY();
			float width = getWidth();
			float height = getHeight();

			// shapeKind: 0 점, 1 선, 2 삼각형, 3 사각형, 4 원, 5 곡선, 6 다각형, 7 폴리라인,
			// 8 타원, 9 호, 10 박스, 11 X, 12 원뿔
			switch (shapeKind) {
			case 0:
				renderer.point(x, y, 0);
				break;
			case 1:
				renderer.line(x, y, x2, y2);
				break;
			case 2:
				renderer.triangle(x, y, x2, y2, x3, y3);
				break;
			case 3:
				renderer.rect(x, y, width, height);
				break;
			case 4:
				renderer.circle(x, y, radius);
				break;
			case 5:
				renderer.curve(x, y, cp1x, cp1y, cp2x, cp2y, x2, y2, 1);
				break;
			case 6:
				renderer.polygon(vertices);
				break;

			case 7:
				renderer.polyline(vertices);
				break;

			case 8:
				renderer.ellipse(x, y, width, height);
				break;
			case 9:
				renderer.arc(x, y, radius, cp1x, cp1y);
				break;
			case 10:
				renderer.box(x, y, 0, width, height, 0);
				break;

			case 11:
				renderer.x(x, y, radius);
				break;

			case 12:
				renderer.cone(x, y, 0, radius, height);
				break;
			}

			renderer.end();
			batch.begin();

		}

	}
}
