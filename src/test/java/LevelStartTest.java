/*
 * Starts level 1 from cover entry 0 and polls loadStep while the state stays at loading (1),
 * expecting its highest value to be 10. It then expects the story scroll state 11 with the tune
 * read and storyScrollY growing. SOFT_LEFT enters play state 3 under the story box, where no notes
 * spawn. Paging the box away shows the badge (firstFrame) and starts the music, and notes begin
 * once the badge is gone.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: loading in ten steps, the story scroll of level 1, the story box, then play begins. */
public class LevelStartTest {
	@Test
	public void loadingStoryScrollStoryBoxThenBadgeAndNotes() throws Exception {
		Phone.launchToCover();
		Phone.pressAction(Canvas.FIRE);
		assertEquals("loading", 1, Phone.state());
		assertEquals(1, Phone.getInt("currentLevel"));
		int highestStep = 0;
		while (Phone.state() == 1) {
			highestStep = Math.max(highestStep, Phone.getInt("loadStep"));
			Thread.sleep(20);
		}
		assertEquals("the bar fills in ten steps", 10, highestStep);
		assertEquals("level 1 shows the story scroll", 11, Phone.state());
		assertNotNull("the tune was read", Phone.get("sound"));
		assertFalse(Phone.paintedText(0xffff00).isEmpty());
		int scrolled = Phone.getInt("storyScrollY");
		Phone.ticks(3);
		assertTrue("the scroll rises", Phone.getInt("storyScrollY") > scrolled);

		Phone.press(Phone.SOFT_LEFT);
		assertEquals(3, Phone.state());
		assertTrue("the story box opens play", Phone.getBool("showingStory"));
		// Four ticks, about 600 ms, would let a note spawn if the story box did not hold notes
		// back.
		Phone.ticks(4);
		assertEquals("no notes under the story box", 0, Phone.getInt("notesSpawned"));
		Phone.pageText(Phone.code(Canvas.FIRE));
		assertFalse(Phone.getBool("showingStory"));
		assertTrue("the badge shows", Phone.getBool("firstFrame"));
		assertTrue("the music starts", Phone.soundPlaying());
		Phone.waitFor("notes to begin", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.getInt("notesSpawned") > 0;
			}
		}, 5000);
		assertFalse(Phone.getBool("firstFrame"));
	}
}
