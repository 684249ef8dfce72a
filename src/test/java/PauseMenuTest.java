/*
 * Opens the pause menu (state 7) from play with SOFT_LEFT and checks that UP and DOWN wrap
 * subMenuIndex over 0 to 6, and that entry 0 continues. Entries 1, 3 and 4 open the instructions
 * (4), the table (8) and the publisher page (6), each returning with SOFT_RIGHT to the menu and
 * again to play. Entry 2 toggles sound in place and entry 5 goes to the cover. Entry 6 ends the
 * MIDlet, so it comes last.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** Jobs 13 and 17: the pause menu's seven entries, and its exit. */
public class PauseMenuTest {
	/** Opens the entry from the pause menu, checks its screen, and comes back with Back. */
	static void visit(int entry, int screen) throws Exception {
		// Each visit starts from play state 3, since pauseMenuAt opens the menu itself with
		// SOFT_LEFT.
		Phone.pauseMenuAt(entry);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("entry " + entry, screen, Phone.state());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("back to the pause menu", 7, Phone.state());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("the right soft key continues", 3, Phone.state());
	}

	@Test
	public void entriesContinueOpenScreensToggleSoundReturnToCoverAndExit() throws Exception {
		Phone.launchToCover();
		Phone.startFirstLevel();
		Phone.playFrom(20);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(7, Phone.state());
		Phone.pressAction(Canvas.UP);
		assertEquals("UP wraps to 6", 6, Phone.getInt("subMenuIndex"));
		Phone.pressAction(Canvas.DOWN);
		assertEquals("DOWN wraps to 0", 0, Phone.getInt("subMenuIndex"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("Continue", 3, Phone.state());

		visit(1, 4);
		visit(3, 8);
		visit(4, 6);
		Phone.pauseMenuAt(2);
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(Phone.getBool("soundOn"));
		// The second toggle restores sound on and leaves the menu open in state 7.
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.getBool("soundOn"));
		assertEquals(7, Phone.state());
		Phone.canvas.paint(new TextRecorder(0));

		Phone.pauseMenuAt(5);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("to the cover", 2, Phone.state());

		// Play is restarted because entry 5 left it for the cover, and entry 6 is reached only
		// from the pause menu.
		Phone.startFirstLevel();
		Phone.playFrom(20);
		Phone.pauseMenuAt(6);
		Phone.press(Phone.SOFT_LEFT);
		assertNotSame("the MIDlet has ended", Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
