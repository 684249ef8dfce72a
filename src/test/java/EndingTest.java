import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 14: after level 5, the ending text chosen by total score is paged whole by keys, then name
 * entry follows when the score qualifies, else a key returns to the cover.
 */
public class EndingTest {
	/** Plays level 5 from the cover with one note, the score standing at score before its hit. */
	static void endWithScore(int score) throws Exception {
		Phone.openCoverEntry(1);
		for (int i = 0; i < 4; i++) {
			Phone.pressAction(Canvas.RIGHT);
		}
		Phone.press(Phone.SOFT_LEFT);
		Phone.playFrom(1);
		assertArrayEquals("level 5's tune", ((byte[][]) Phone.get("songData"))[0], (byte[]) Phone.sound("data"));
		Phone.set("totalScore", new Integer(score));
		Phone.playLevel(0);
		Phone.waitTimerOut();
		Phone.pressAction(Canvas.FIRE);
		assertEquals("the ending", 12, Phone.state());
	}

	@Test
	public void endingByScoreThenNameEntryOrCover() throws Exception {
		Phone.launchToCover();
		Phone.seedHiscores(new int[] { 11000, 10500, 900, 800, 700 }, new int[] { 5, 5, 5, 5, 5 });
		String[] openings = { "Kure完美无暇", "Kure是幸运的", "Kure终于让自己" };
		int[] scores = { 12000, 10000, 0 };
		for (int i = 0; i < 3; i++) {
			endWithScore(scores[i]);
			String text = (String) Phone.get("storyText");
			assertTrue("ending " + i + ": " + text, text.startsWith(openings[i]));
			assertEquals(text, Phone.pageText(Phone.code(Canvas.FIRE)));
			if (i < 2) {
				assertTrue("a qualifying score enters a name", Phone.getBool("nameEntryActive"));
				for (int letter = 0; letter < 3; letter++) {
					Phone.canvas.paint(new TextRecorder(0));
					Phone.press(Phone.SOFT_LEFT);
				}
				assertEquals(8, Phone.state());
				assertEquals(scores[i] + 5, ((int[]) Phone.get("hiscoreScores"))[i == 0 ? 0 : 3]);
				Phone.press(Phone.SOFT_RIGHT);
			} else {
				assertFalse(Phone.getBool("nameEntryActive"));
				Phone.pressAction(Canvas.FIRE);
			}
			assertEquals("back to the cover", 2, Phone.state());
		}
	}
}
