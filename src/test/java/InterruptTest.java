/*
 * Pauses play in two ways, by calling pauseApp and by making another Displayable current. Each
 * must give state 20, which paints the '*' prompt in white and freezes play until '*' returns to
 * play state 3. The first note's y is read before and after three ticks to prove nothing moves.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 15: pausing the MIDlet or hiding the canvas shows the paused box and stops the game. */
public class InterruptTest {
	@Test
	public void pausedBoxStopsTheGameUntilStar() throws Exception {
		Phone.launchToCover();
		Phone.startFirstLevel();
		Phone.playFrom(20);
		Phone.waitFor("a note", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.notes()[0][0] > 0;
			}
		}, 5000);
		Phone.midlet.pauseApp();
		assertEquals(20, Phone.state());
		assertTrue(Phone.paintedText(0xffffff).contains("按'*'键返回"));
		int y = Phone.notes()[0][2];
		// FIRE must neither resume play nor move anything while paused.
		Phone.pressAction(Canvas.FIRE);
		Phone.ticks(3);
		assertEquals("the game stands still", y, Phone.notes()[0][2]);
		assertEquals(20, Phone.state());
		Phone.press(Canvas.KEY_STAR);
		assertEquals("'*' returns to play", 3, Phone.state());

		Display display = Display.getDisplay(Phone.midlet);
		display.setCurrent(new Form("other"));
		// The test waits for state 20 here instead of asserting it at once, because the hide is
		// noticed after setCurrent returns.
		Phone.waitState(20, 3000);
		display.setCurrent(Phone.canvas);
		Phone.ticks(2);
		Phone.press(Canvas.KEY_STAR);
		assertEquals(3, Phone.state());
	}
}
