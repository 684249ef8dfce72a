/*
 * Follows the tune through level 1. The /dance1.ott resource is loaded but silent before play and
 * plays after the story closes. It stops under the pause menu, resumes with Continue, stays silent
 * while sound is off, and stops when the level ends. Passing level 1 loads /dance2.ott for level
 * 2.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 16: the level's tune is read while loading, plays when the story closes and stops. */
public class MusicTest {
	@Test
	public void tunePlaysAfterTheStoryAndStopsForPauseSoundOffAndLevelEnd() throws Exception {
		Phone.launchToCover();
		Phone.startFirstLevel();
		assertArrayEquals(Phone.canvas.readResource("/dance1.ott"), (byte[]) Phone.sound("data"));
		assertFalse(Phone.soundPlaying());
		Phone.playFrom(2);
		assertTrue(Phone.soundPlaying());

		Phone.press(Phone.SOFT_LEFT);
		assertFalse("stopped for the pause menu", Phone.soundPlaying());
		Phone.press(Phone.SOFT_LEFT);
		assertTrue("resumed by Continue", Phone.soundPlaying());
		// pauseMenuAt opens the menu from play; entry 2 toggles sound, and SOFT_RIGHT then leaves
		// the menu back to play.
		Phone.pauseMenuAt(2);
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(Phone.getBool("soundOn"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, Phone.state());
		assertFalse("sound off keeps it quiet", Phone.soundPlaying());
		Phone.pauseMenuAt(2);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.soundPlaying());

		// With no misses, both notes are hit, so level 1 passes and the next level is loaded.
		Phone.playLevel(0);
		assertFalse("stopped at the level's end", Phone.soundPlaying());
		Phone.waitTimerOut();
		Phone.pressAction(Canvas.FIRE);
		Phone.waitState(3, 5000);
		assertArrayEquals("level 2's tune", Phone.canvas.readResource("/dance2.ott"), (byte[]) Phone.sound("data"));
	}
}
