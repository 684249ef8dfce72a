/*
 * Drives the cover menu through key presses and reflected fields, checking that the cursor wraps,
 * that entries 1 to 5 each open their screen, and that SOFT_RIGHT returns to state 2. Text is read
 * by painting into a recorder filtered by fill colour: 0x24460d for body text and 0xffff00 for the
 * sound label. Every case ends on the cover, because all cases share the one launched MIDlet.
 */
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 9, 10 and 11: the cover menu and the screens it opens; each case ends on the cover. */
public class CoverScreensTest {
	/**
	 * The expected join of every plot page's lines, leading spaces included; a wrap that drops or
	 * repeats a character makes the joined text differ.
	 */
	static final String PLOT = "    Kure从小酷爱街舞运动，她最大的梦想就是用自己精彩的舞姿征服所有观众。唯有用完美无缺的表演打动观众的心，Kuer才能最终实现自己世界级舞蹈明星的梦想。";

	@BeforeClass
	public static void toCover() throws Exception {
		Phone.launchToCover();
	}

	@Test
	public void coverCursorWrapsAndFireOpensEachEntry() throws Exception {
		// Expects the cursor at 0 when the case starts, so LEFT wraps to the last entry, 6, and
		// RIGHT wraps back to 0.
		Phone.pressAction(Canvas.LEFT);
		assertEquals(6, Phone.getInt("menuCursor"));
		Phone.pressAction(Canvas.RIGHT);
		assertEquals(0, Phone.getInt("menuCursor"));
		// Indexed by entry, with slot 0 unused (-1) because the loop starts at 1; entry 0 starts
		// play rather than opening a screen that SOFT_RIGHT leaves.
		int[] states = { -1, 14, 4, 5, 8, 6 };
		for (int entry = 1; entry <= 5; entry++) {
			Phone.openCoverEntry(entry);
			assertEquals("entry " + entry, states[entry], Phone.state());
			Phone.press(Phone.SOFT_RIGHT);
			assertEquals("back to the cover", 2, Phone.state());
		}
	}

	@Test
	public void instructionPagesTurnClampAndShowPlotRulesAndContact() throws Exception {
		Phone.openCoverEntry(2);
		assertEquals(4, Phone.state());
		StringBuffer plot = new StringBuffer();
		for (String line : Phone.paintedText(0x24460d)) {
			plot.append(line);
		}
		int pages = Phone.getInt("pageCount");
		Phone.pressAction(Canvas.LEFT);
		assertEquals("no page before 1", 1, Phone.getInt("helpPage"));
		// Plot pages are 1 to pages-2, the page before last holds the rules and the last holds the
		// contact; page 1 was read above, so with pageCount 5 this loop turns to pages 2 and 3.
		for (int page = 2; page < pages - 1; page++) {
			Phone.pressAction(Canvas.RIGHT);
			for (String line : Phone.paintedText(0x24460d)) {
				plot.append(line);
			}
		}
		assertEquals("the plot pages hold the whole plot", PLOT, plot.toString());
		Phone.pressAction(Canvas.RIGHT);
		List<String> rules = Phone.paintedText(0x24460d);
		assertEquals(5, rules.size());
		assertTrue(rules.get(4).endsWith("90％"));
		Phone.pressAction(Canvas.RIGHT);
		// From the rules page, the first RIGHT reaches the contact page and the second must be
		// clamped there.
		Phone.pressAction(Canvas.RIGHT);
		assertEquals("no page after the contact page", pages, Phone.getInt("helpPage"));
		assertTrue(Phone.paintedText(0x24460d).contains("000-0000-0000"));
		Phone.pressAction(Canvas.LEFT);
		assertEquals(pages - 1, Phone.getInt("helpPage"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.state());
		// Leaving the screen resets helpPage, so the page is not remembered between visits.
		assertEquals("the next visit starts on page 1", 1, Phone.getInt("helpPage"));
	}

	@Test
	public void soundOptionToggles() throws Exception {
		Phone.openCoverEntry(3);
		assertEquals(5, Phone.state());
		assertEquals("声音～开", Phone.paintedText(0xffff00).get(0));
		// SOFT_LEFT flips soundOn and the yellow label follows it; the second press restores sound
		// on for later cases.
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(Phone.getBool("soundOn"));
		assertEquals("声音～关", Phone.paintedText(0xffff00).get(0));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.getBool("soundOn"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.state());
	}

	@Test
	public void publisherPage() throws Exception {
		Phone.openCoverEntry(5);
		assertEquals(6, Phone.state());
		assertTrue(Phone.paintedText(0x24460d).contains("www.mobilegames.example"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.state());
	}
}
