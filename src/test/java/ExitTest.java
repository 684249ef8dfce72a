/*
 * Opens cover entry 6 and checks that the emulator no longer reports this MIDlet as current, which
 * means it has ended.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** Job 17: cover entry 6 ends the MIDlet. */
public class ExitTest {
	@Test
	public void coverEntrySixEndsTheMidlet() throws Exception {
		Phone.launchToCover();
		Phone.openCoverEntry(6);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
