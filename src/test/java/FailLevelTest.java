/*
 * Seeds a table whose lowest score, 500, one hit cannot beat, then plays level 1 limited to two
 * notes with one miss. It checks the fail state 13 with a 30-tick result timer and no name entry.
 * A key cuts the timer to 10, and a key after the timer runs out returns to the cover.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 6: a failed level shows its result over the frozen game, then a key returns to the cover. */
public class FailLevelTest {
	@Test
	public void resultForThirtyTicksThenCoverWhenTheScoreDoesNotQualify() throws Exception {
		Phone.launchToCover();
		Phone.seedHiscores(new int[] { 900, 800, 700, 600, 500 }, new int[] { 1, 1, 1, 1, 1 });
		Phone.startFirstLevel();
		Phone.playFrom(2);
		Phone.playLevel(1);
		// One hit of two notes is exactly 50 percent, and the pass needs more than that.
		assertEquals("1 of 2 is not above 50 percent", 13, Phone.state());
		assertEquals(50, Phone.getInt("passPercent"));
		assertEquals(30, Phone.getInt("resultTimer"));
		assertFalse(Phone.getBool("nameEntryActive"));
		Phone.canvas.paint(new TextRecorder(0));
		Phone.ticks(3);
		assertTrue(Phone.getInt("resultTimer") < 30);
		Phone.pressAction(Canvas.FIRE);
		assertEquals("a key shortens the result", 10, Phone.getInt("resultTimer"));
		assertEquals(13, Phone.state());
		Phone.waitTimerOut();
		Phone.pressAction(Canvas.FIRE);
		assertEquals("back to the cover", 2, Phone.state());
	}
}
