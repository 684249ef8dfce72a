/*
 * Starts level 1, then polls until levelPass while a bot plays. Each poll records the lanes and
 * kinds of the live notes and whether any explosion effect is active. The test then checks those
 * sets and the final hit count, score and score digits.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Job 4: notes of level 1's directions rise in two lanes; hits score by streak. */
public class PlayTest {
	@Test
	public void notesRiseInTwoLanesAndHitsScore() throws Exception {
		Phone.launchToCover();
		Phone.startFirstLevel();
		Phone.playFrom(4);
		final Set<Integer> lanes = new HashSet<Integer>();
		final Set<Integer> kinds = new HashSet<Integer>();
		// A one-element array, because the anonymous Condition can only change the test's local
		// through a final reference.
		final boolean[] explosion = { false };
		Phone.waitFor("the level to end", new Phone.Condition() {
			public boolean holds() throws Exception {
				int[][] notes = Phone.notes();
				for (int i = 0; i < notes.length; i++) {
					if (notes[i][0] > 0 && notes[i][0] < 9) {
						lanes.add(notes[i][1]);
						// Folds each note value from 1 to 8 onto 0 to 3; for example, 5 gives (5 -
						// 1) % 4 = 0.
						kinds.add((notes[i][0] - 1) % 4);
					}
				}
				int[][] effects = (int[][]) Phone.get("effectList");
				for (int i = 0; i < effects.length; i++) {
					explosion[0] |= effects[i][0] > 0 && effects[i][3] == 0;
				}
				Phone.botStep(0);
				return Phone.getBool("levelPass");
			}
		}, 30000);
		assertEquals("two lanes", new HashSet<Integer>(java.util.Arrays.asList(126, 146)), lanes);
		assertTrue("level 1 has only LEFT and RIGHT notes", kinds.size() > 0 && !kinds.contains(2) && !kinds.contains(3));
		assertTrue("a hit explodes", explosion[0]);
		assertEquals(4, Phone.getInt("notesHit"));
		assertEquals(5 + 5 + 10 + 10, Phone.getInt("totalScore"));
		assertArrayEquals(new byte[] { 0, 3, 0, 0, 0, 0 }, (byte[]) Phone.get("scoreDigits"));
	}
}
