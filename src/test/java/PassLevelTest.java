/*
 * Plays level 1 limited to three notes with one miss, so 2 of 3 (66 percent by integer division)
 * passes. While resultTimer runs to 0 during the celebration, it watches effectList for an active
 * effect whose fourth value is set. FIRE then loads level 2 with totalScore kept at 10 and goes
 * straight to play under the story box, never through the story scroll state 11.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: a passed level celebrates, shows its result, then a key loads the next level. */
public class PassLevelTest {
	@Test
	public void celebrationResultThenNextLevelWithTheScoreKept() throws Exception {
		Phone.launchToCover();
		Phone.startFirstLevel();
		Phone.playFrom(3);
		Phone.playLevel(1);
		assertTrue("2 of 3 is above 50 percent", Phone.getBool("levelPass"));
		assertEquals(66, Phone.getInt("passPercent"));
		assertEquals(1, Phone.getInt("failCount"));
		final boolean[] fireworks = { false };
		Phone.waitFor("the celebration to end", new Phone.Condition() {
			public boolean holds() throws Exception {
				int[][] effects = (int[][]) Phone.get("effectList");
				for (int i = 0; i < effects.length; i++) {
					// The flag is ORed across polls, so an effect seen on any one poll counts even
					// if it is gone by the end.
					fireworks[0] |= effects[i][0] > 0 && effects[i][3] > 0;
				}
				return Phone.getInt("resultTimer") == 0;
			}
		}, 10000);
		assertTrue(fireworks[0]);
		Phone.canvas.paint(new TextRecorder(0));
		int score = Phone.getInt("totalScore");
		// Two hits at streaks 1 and 2 give 5 each.
		assertEquals(10, score);
		Phone.pressAction(Canvas.FIRE);
		assertEquals("loading", 1, Phone.state());
		assertEquals(2, Phone.getInt("currentLevel"));
		Phone.waitFor("play", new Phone.Condition() {
			public boolean holds() throws Exception {
				assertNotEquals("no story scroll after level 1", 11, Phone.state());
				return Phone.state() == 3;
			}
		}, 5000);
		assertEquals("the score is kept", score, Phone.getInt("totalScore"));
		assertTrue(Phone.getBool("showingStory"));
	}
}
