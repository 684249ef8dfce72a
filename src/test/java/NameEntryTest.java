/*
 * Seeds a table whose fourth and fifth scores are 0, then plays level 1 limited to four notes with
 * two missed. It expects the fail state 13 with 10 points and name entry active. The key sequence
 * picks three letters, each confirmed with SOFT_LEFT, and the name must land at table index 3 and
 * in store record 4 as score, level and UTF name.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 7: a failed level's qualifying score is entered under a three-letter name. */
public class NameEntryTest {
	@Test
	public void lettersCycleAndTheNameIsStoredInTheTable() throws Exception {
		Phone.launchToCover();
		Phone.seedHiscores(new int[] { 900, 500, 500, 0, 0 }, new int[] { 3, 2, 1, 0, 0 });
		Phone.startFirstLevel();
		Phone.playFrom(4);
		// Two hits of four notes is 50 percent, not above the mark; hits at streaks 1 and 2 give 5
		// each, so 10 in all.
		Phone.playLevel(2);
		assertEquals(13, Phone.state());
		assertEquals(10, Phone.getInt("totalScore"));
		assertTrue(Phone.getBool("nameEntryActive"));
		Phone.pressAction(Canvas.FIRE);
		Phone.waitTimerOut();
		// Each letter starts from the one before it: RIGHT turns A into B, RIGHT turns B into C,
		// and three LEFTs take C through B and A to a wrapped Z, giving BCZ.
		int[] keys = { Canvas.RIGHT, -6, Canvas.RIGHT, -6, Canvas.LEFT, Canvas.LEFT, Canvas.LEFT, -6 };
		for (int i = 0; i < keys.length; i++) {
			Phone.canvas.paint(new TextRecorder(0));
			// Negative codes are soft keys and are pressed as they are; directions are mapped to
			// the device's key codes.
			Phone.press(keys[i] < 0 ? keys[i] : Phone.code(keys[i]));
		}
		assertEquals("the table opens", 8, Phone.state());
		assertEquals("BCZ", ((String[]) Phone.get("hiscoreNames"))[3]);
		assertEquals(10, ((int[]) Phone.get("hiscoreScores"))[3]);

		RecordStore rs = RecordStore.openRecordStore("Hiscore", false);
		// Record ids start at 1, so record 4 holds table index 3.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(4)));
		rs.closeRecordStore();
		assertEquals(10, in.readInt());
		assertEquals("the level reached", 1, in.readInt());
		assertEquals("BCZ", in.readUTF());

		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("Back leads to the cover", 2, Phone.state());
	}
}
