import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Text paging in the level's story box: each level's story is drawn whole, page after page, every
 * character once and in order, each line inside the text area.
 */
public class StoryTextTest {
	@Test
	public void eachLevelsStoryIsDrawnWholeAndInsideTheBox() throws Exception {
		Phone.launchToCover();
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
			assertEquals("level " + level, story, Phone.pageText(Phone.code(Canvas.FIRE)));
			assertFalse("the box closed", Phone.getBool("showingStory"));

			// Back to the cover through the pause menu.
			Phone.pauseMenuAt(5);
			Phone.press(Phone.SOFT_LEFT);
			assertEquals(2, Phone.state());
		}
	}
}
