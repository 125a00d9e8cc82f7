package com.cylaza.flight.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cylaza.flight.reward.AssetPaths;

import java.util.HashMap;

/**
 * 가로로 나열된 글리프 이미지를 이용해 숫자나 문자열을 출력하는 액터다.
 */
public class NumberLabel extends Actor {
	/** 1 = 텍스트 모드, 0 = 정수 모드. */
	private int mode;
	/** 출력하는 값 */
	private int value;
	/**
	 * Matches Integer.toString(0): the constructor's setValue(0) changes nothing while value is
	 * still 0 in integer mode.
	 */
	private String text = "0";
	/** 글리프 너비 */
	private int glyphWidth;
	private int glyphHeight;
	/** 자간 */
	private int spacing;
	/** 0~8까지 3x3 분할. */
	private int align;
	private HashMap<Character, TextureAtlas.AtlasRegion> glyphs = new HashMap<Character, TextureAtlas.AtlasRegion>();

	public NumberLabel(TextureAtlas.AtlasRegion glyphImage, int value, int spacing, byte align) {
		this(glyphImage, value, null, spacing, align);
	}

	public NumberLabel(TextureAtlas.AtlasRegion glyphImage, int value, int spacing) {
		this(glyphImage, value, null, spacing, 0);
	}

	/**
	 * 숫자 모드 생성자. left to right 형태로 문자열에 정의된 순서로 글리프이미지를 분할하고
	 * value값을 설정한다. 0에서 9까지는 기본으로 포함된다.
	 * 
	 * @param glyphImage
	 *            폰트가 포함된 이미지. 가로로 숫자와 문자열이 나열된 형태.
	 * @param value
	 *            초기 value값.
	 * @param glyphChar
	 *            숫자를 제외한 글자 모음.
	 * @param spacing
	 *            자간.
	 * @param align
	 *            0부터 8까지. 3x3영역에서 기준위치.
	 */
	public NumberLabel(TextureAtlas.AtlasRegion glyphImage, int value, String glyphChar, int spacing, int align) {
		mode = 0;
		loadGlyphs(glyphImage, glyphChar);
		this.spacing = spacing;
		this.align = align;
		setValue(value);
	}

	public NumberLabel(TextureAtlas.AtlasRegion glyphImage, String value, String glyphChar, int spacing, int align) {
		mode = 1;

		loadGlyphs(glyphImage, glyphChar);
		this.spacing = spacing;
		this.align = align;
		setText(value);
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void loadGlyphs(TextureAtlas.AtlasRegion glyphImage, String glyphChar) {

		int numGlyph = ((glyphChar == null) ? 10 : (10 + glyphChar.length()));
		// Integer division drops leftover pixels: a 130 px region with glyphChar ",." gives 12
		// cells of 10 px.
		glyphWidth = glyphImage.getRegionWidth() / numGlyph;
		glyphHeight = glyphImage.getRegionHeight();

		setHeight(glyphHeight);

		glyphs.clear();

		// 처음 10개 글리프는 '0'부터 '9'까지의 숫자다.
		char digit = 48;
		for (int i = 0; i < numGlyph; i++) {
			TextureAtlas.AtlasRegion img = AssetPaths.createSubRegion(glyphImage, i * glyphWidth, 0, glyphWidth, glyphHeight);
			if (i < 10) {
				glyphs.put(digit, img);
				digit++;
			} else {
				// A repeated character, or a digit in glyphChar, replaces the earlier cell.
				glyphs.put(glyphChar.charAt(i - 10), img);
			}
		}
	}

	public void setText(String text) {
		mode = 1;
		this.text = text;
	}

	public void setValue(int value) {
		// Leaving text mode always rebuilds text, even for an unchanged value.
		if (this.value != value || this.mode != 0) {
			mode = 0;
			this.value = value;
			this.text = Integer.toString(value);
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (text != null) {
			int width = text.length() * (glyphWidth + spacing) - spacing;

			float scaleX = getScaleX();
			float scaleY = getScaleY();
			float rotation = getRotation();
			float sin = MathUtils.sinDeg(rotation);
			float cos = MathUtils.cosDeg(rotation);
			// align 에 의한 츨력시작 위치.
			float startX = -align / 3 * width * scaleX / 2;
			float startY = -(align % 3) * glyphHeight / 2;

			for (int i = 0; i < text.length(); i++) {
				TextureAtlas.AtlasRegion img = glyphs.get(text.charAt(i));

				// An unknown character still takes its slot, leaving a gap.
				if (img == null)
					continue;

				float ix = (glyphWidth + spacing) * i * scaleX + startX;
				float px = getX() + ix * cos;
				float py = getY() + ix * sin;

				Color color = getColor();
				batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
				// Origin -startY moves the pivot back to py, so the alignment offset rotates with
				// the label.
				batch.draw(img, px, py + startY, 0, -startY, glyphWidth, glyphHeight, scaleX, scaleY,
						rotation);
			}
		}
	}

	@Override
	public float getHeight() {
		return glyphHeight;
	}

	@Override
	public float getWidth() {
		return (text.length() * (glyphWidth + spacing) - spacing);
	}

}
