import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Assume;
import org.junit.Test;

/**
 * Text paging in the level's story box: each level's story is drawn whole, page after page, every
 * character once and in order, each line inside the text area.
 */
public class StoryTextTest {
	/**
	 * Pages the wrapped text shown by the game with the given key until the game reports its end,
	 * checking each line against the text area, and returns all that was drawn, in order.
	 */
	static String pageThrough(int keyCode) throws Exception {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int x = Phone.getInt("areaX"), y = Phone.getInt("areaY");
		int w = Phone.getInt("areaW"), h = Phone.getInt("areaH");
		StringBuffer drawn = new StringBuffer();
		for (int page = 0; page < 20; page++) {
			TextRecorder rec = new TextRecorder(0xffff00);
			Phone.canvas.paint(rec);
			assertFalse("a page shows text", rec.texts.isEmpty());
			for (int i = 0; i < rec.texts.size(); i++) {
				String line = (String) rec.texts.get(i);
				int[] at = (int[]) rec.places.get(i);
				assertEquals(x, at[0]);
				assertTrue("line inside the area: " + line, at[1] >= y && at[1] + font.getHeight() <= y + h);
				assertTrue("line fits the width: " + line, font.stringWidth(line) <= w);
				drawn.append(line);
			}
			boolean last = Phone.getInt("textNextIndex") < 0;
			Phone.press(keyCode);
			if (last) {
				return drawn.toString();
			}
		}
		throw new AssertionError("the text never ended");
	}

	/** The layout's premise: the full-width CJK glyph is the widest, as on the phone. */
	static void assumeCjkFont() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Assume.assumeTrue("needs a font with CJK glyphs (fonts-droid-fallback)", font.stringWidth("\u554a") >= font.stringWidth("W"));
	}

	@Test
	public void eachLevelsStoryIsDrawnWholeAndInsideTheBox() throws Exception {
		Phone.launchToCover();
		assumeCjkFont();
		Phone.seedHiscores(new int[] { 900, 0, 0, 0, 0 }, new int[] { 5, 0, 0, 0, 0 });
		for (int level = 1; level <= 5; level++) {
			Phone.pressAction(Canvas.RIGHT);
			Phone.pressAction(Canvas.FIRE);
			for (int i = 1; i < level; i++) {
				Phone.pressAction(Canvas.RIGHT);
			}
			Phone.press(Phone.SOFT_LEFT);
			Phone.waitFor("the level to load", new Phone.Condition() {
				public boolean holds() throws Exception {
					return Phone.state() == 11 || Phone.state() == 3;
				}
			}, 5000);
			if (Phone.state() == 11) {
				Phone.press(Phone.SOFT_LEFT);
			}
			assertTrue(Phone.getBool("showingStory"));
			String story = (String) Phone.get("storyText");
			assertEquals("level " + level, story, pageThrough(Phone.code(Canvas.FIRE)));
			assertFalse("the box closed", Phone.getBool("showingStory"));

			// Back to the cover through the pause menu.
			Phone.pauseMenuAt(5);
			Phone.press(Phone.SOFT_LEFT);
			assertEquals(2, Phone.state());
		}
	}
}
