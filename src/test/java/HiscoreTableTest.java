/*
 * Seeds five records, views the table from cover entry 4, then calls the game's private
 * insertScore, isHiscore and loadHiscores by reflection. Inserts must keep the scores descending,
 * place a new score above equal ones, drop the fifth entry, and reject a score not above the
 * lowest. Emptying the three arrays and reloading proves each insert was also written to the
 * store, which must still hold five records.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 8 and its rules: the table from the cover, insert order and ties, the store round trip. */
public class HiscoreTableTest {
	/**
	 * insertScore is private, so it is reached reflectively; the ints are boxed to match the
	 * int.class parameter types.
	 */
	static void insert(int score, int level, String name) throws Exception {
		Phone.call("insertScore", new Class[] { int.class, int.class, String.class },
				new Object[] { new Integer(score), new Integer(level), name });
	}

	static boolean qualifies(int score) throws Exception {
		return ((Boolean) Phone.call("isHiscore", new Class[] { int.class }, new Object[] { new Integer(score) })).booleanValue();
	}

	@Test
	public void tableFromCoverSortedInsertsAndStoreRoundTrip() throws Exception {
		Phone.launchToCover();
		Phone.seedHiscores(new int[] { 900, 500, 500, 0, 0 }, new int[] { 1, 2, 1, 0, 0 });
		Phone.openCoverEntry(4);
		assertEquals(8, Phone.state());
		assertTrue(Phone.paintedText(0xffff).containsAll(Arrays.asList("P0", "P1", "P2", "P3", "P4")));
		assertTrue(Phone.paintedText(0xff0000).contains("000900"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.state());

		insert(500, 3, "TIE");
		// 500 ties with P1 and P2, so TIE lands at index 1; P3 moves down and P4, with score 0,
		// falls off.
		assertArrayEquals("a tie goes above the old entry", new String[] { "P0", "TIE", "P1", "P2", "P3" }, (String[]) Phone.get("hiscoreNames"));
		assertEquals("the best stored level is offered", 3, Phone.getInt("highestLevel"));
		insert(100, 1, "LOW");
		// LOW at 100 beats only P3's 0, which falls off, giving 900, 500, 500, 500, 100.
		assertArrayEquals(new int[] { 900, 500, 500, 500, 100 }, (int[]) Phone.get("hiscoreScores"));
		// The lowest score is now 100, so 100 does not qualify and 101 does.
		assertFalse("an equal score does not qualify", qualifies(100));
		assertTrue(qualifies(101));
		insert(50, 1, "OUT");
		assertEquals("below all five: not inserted", "LOW", ((String[]) Phone.get("hiscoreNames"))[4]);

		// What a launch reads back from the store.
		Phone.set("hiscoreNames", new String[5]);
		Phone.set("hiscoreScores", new int[5]);
		Phone.set("hiscoreLevels", new int[5]);
		// The emptied arrays can only be refilled from the store, so matching values show that
		// each insert was written through.
		Phone.call("loadHiscores");
		assertArrayEquals(new String[] { "P0", "TIE", "P1", "P2", "LOW" }, (String[]) Phone.get("hiscoreNames"));
		assertArrayEquals(new int[] { 900, 500, 500, 500, 100 }, (int[]) Phone.get("hiscoreScores"));
		assertArrayEquals(new int[] { 1, 3, 2, 1, 1 }, (int[]) Phone.get("hiscoreLevels"));
		RecordStore rs = RecordStore.openRecordStore("Hiscore", false);
		assertEquals("still five records", 5, rs.getNumRecords());
		rs.closeRecordStore();
	}
}
