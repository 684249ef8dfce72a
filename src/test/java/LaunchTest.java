/*
 * Launches the MIDlet and checks that it starts on the logo state 0 and reaches the cover state 2
 * only after logoTimer passes 45. It then checks that the empty in-memory store was seeded with
 * five records and that every entry reads back as N/A with score 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1: the logo plays, then the cover menu shows; a new "Hiscore" store is seeded. */
public class LaunchTest {
	@Test
	public void logoGivesWayToCoverAndNewStoreIsSeeded() throws Exception {
		// This must be the first launch in the JVM, because launch does nothing once the MIDlet
		// exists and the logo would already be gone.
		Phone.launch();
		assertEquals("logo first", 0, Phone.state());
		Phone.canvas.paint(Image.createImage(176, 208).getGraphics());
		Phone.waitState(2, 15000);
		assertTrue("the logo ran its 45 ticks", Phone.getInt("logoTimer") > 45);
		assertTrue(Phone.getBool("coverLoaded"));
		Phone.canvas.paint(Image.createImage(176, 208).getGraphics());

		RecordStore rs = RecordStore.openRecordStore("Hiscore", false);
		assertEquals(5, rs.getNumRecords());
		rs.closeRecordStore();
		String[] names = (String[]) Phone.get("hiscoreNames");
		int[] scores = (int[]) Phone.get("hiscoreScores");
		for (int i = 0; i < 5; i++) {
			assertEquals("N/A", names[i]);
			assertEquals(0, scores[i]);
		}
	}
}
