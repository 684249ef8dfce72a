import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that play rests on: judging a key against the notes and the hit window, and scoring by
 * streak. Level 1 is played with no notes spawning and notes standing still (noteRise 0), so each
 * case places its notes and presses keys through the game's own key handling.
 */
public class JudgeTest {
	static final int LEFT = 5, RIGHT = 6;

	@BeforeClass
	public static void toFrozenPlay() throws Exception {
		Phone.launchToCover();
		Phone.startFirstLevel();
		Phone.playFrom(0);
		Phone.set("noteRise", new Integer(0));
	}

	@Before
	public void clearNotes() throws Exception {
		int[][] notes = Phone.notes();
		for (int i = 0; i < notes.length; i++) {
			notes[i][0] = 0;
		}
		Phone.set("hitStreak", new Integer(0));
		Phone.set("totalScore", new Integer(0));
	}

	static void place(int slot, int noteState, int y) throws Exception {
		int[][] notes = Phone.notes();
		notes[slot][1] = 126;
		notes[slot][2] = y;
		notes[slot][0] = noteState;
	}

	static int score() throws Exception {
		return Phone.getInt("totalScore");
	}

	@Test
	public void keyIsJudgedAgainstTheNoteInTheWindowNotOneThatHasPassedIt() throws Exception {
		int hits = Phone.getInt("notesHit");
		place(0, LEFT, 25);
		place(1, RIGHT, 4);
		Phone.pressAction(Canvas.LEFT);
		assertEquals("the note in the window is hit", 0, Phone.notes()[0][0]);
		assertEquals(hits + 1, Phone.getInt("notesHit"));
		assertEquals(5, score());
		assertEquals(1, Phone.getInt("hitStreak"));
	}

	@Test
	public void theHitWindowBoundsAndTheHighestNoteDecide() throws Exception {
		// y 9 to 40 overlaps the window (arrow 16 high, tolerance 4).
		place(0, RIGHT, 40);
		Phone.pressAction(Canvas.RIGHT);
		assertEquals("lowest y that still hits", 0, Phone.notes()[0][0]);
		place(0, RIGHT, 9);
		Phone.pressAction(Canvas.RIGHT);
		assertEquals("highest y that still hits", 0, Phone.notes()[0][0]);
		place(0, RIGHT, 41);
		Phone.pressAction(Canvas.RIGHT);
		assertEquals("below the window it is a miss", 9, Phone.notes()[0][0]);
		// Two notes: the higher one is judged, though it sits in a later slot.
		place(2, LEFT, 60);
		place(3, RIGHT, 30);
		Phone.pressAction(Canvas.RIGHT);
		assertEquals(0, Phone.notes()[3][0]);
		assertEquals(LEFT, Phone.notes()[2][0]);
	}

	@Test
	public void wrongKeyOrStillInactiveNoteIsAMissAndOtherKeysAreNotJudged() throws Exception {
		Phone.set("totalScore", new Integer(25));
		place(0, LEFT, 25);
		Phone.press(Canvas.KEY_NUM0);
		assertEquals("a key with no direction judges nothing", LEFT, Phone.notes()[0][0]);
		Phone.pressAction(Canvas.RIGHT);
		assertEquals("wrong key: miss marker", 9, Phone.notes()[0][0]);
		assertEquals(15, score());
		clearNotes();
		Phone.set("totalScore", new Integer(15));
		place(1, 2, 100);
		Phone.pressAction(Canvas.RIGHT);
		assertEquals("a note still below the window is missed", 9, Phone.notes()[1][0]);
		assertEquals(5, score());
		place(2, RIGHT, 25);
		Phone.pressAction(Canvas.LEFT);
		assertEquals("the score never falls below 0", 0, score());
	}

	@Test
	public void aNotePassingTheWindowIsAMissOnTheNextTick() throws Exception {
		int total = Phone.getInt("notesTotal");
		place(0, RIGHT, 7);
		Phone.ticks(3);
		assertEquals(9, Phone.notes()[0][0]);
		assertEquals(total + 1, Phone.getInt("notesTotal"));
		place(1, 2, 40);
		Phone.ticks(3);
		assertEquals("a rising note becomes active inside the window", RIGHT, Phone.notes()[1][0]);
	}

	/** Score gained by one hit at the given streak reached by that hit. */
	static int gainAt(int streak) throws Exception {
		Phone.set("hitStreak", new Integer(streak - 1));
		int before = score();
		place(0, RIGHT, 25);
		Phone.pressAction(Canvas.RIGHT);
		assertEquals(streak, Phone.getInt("hitStreak"));
		return score() - before;
	}

	@Test
	public void streakScoring() throws Exception {
		assertEquals(5, gainAt(1));
		assertEquals(5, gainAt(2));
		assertEquals(10, gainAt(3));
		assertEquals(10, gainAt(5));
		assertEquals(15, gainAt(6));
		assertEquals(15, gainAt(8));
		int passCount = Phone.getInt("passCount");
		assertEquals(20, gainAt(9));
		assertEquals("hits at streak 9 or more are counted", passCount + 1, Phone.getInt("passCount"));
		assertEquals(20, gainAt(20));
		assertEquals(50, gainAt(30));
		assertEquals(20, gainAt(31));
		assertEquals(50, gainAt(40));
	}
}
