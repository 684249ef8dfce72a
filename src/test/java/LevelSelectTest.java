/*
 * Seeds a table whose best level is 2, walks the cover cursor to entry 1, and checks that the
 * level select (state 14) clamps selectedLevel between 1 and 2. After Back and a second visit, it
 * starts level 2 with SOFT_LEFT, leaves play through pause menu entry 5, and checks that the
 * instructions reopen on page 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 12: the level select, reached from cover entry 1. */
public class LevelSelectTest {
	@Test
	public void picksLevelsUpToTheBestStoredLevelAndStartsOne() throws Exception {
		Phone.launchToCover();
		Phone.seedHiscores(new int[] { 900, 500, 0, 0, 0 }, new int[] { 1, 2, 0, 0, 0 });

		// Expects the cursor at 0 on the cover after launch.
		Phone.pressAction(Canvas.RIGHT);
		assertEquals("RIGHT from entry 0 reaches entry 1", 1, Phone.getInt("menuCursor"));
		Phone.pressAction(Canvas.LEFT);
		Phone.pressAction(Canvas.LEFT);
		assertEquals("LEFT from 0 wraps to 6", 6, Phone.getInt("menuCursor"));
		// From 6, two RIGHTs wrap to 0 and then reach 1, the level select entry.
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.FIRE);
		assertEquals("level select", 14, Phone.state());

		Phone.pressAction(Canvas.LEFT);
		assertEquals("not below 1", 1, Phone.getInt("selectedLevel"));
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.RIGHT);
		assertEquals("not above the best stored level", 2, Phone.getInt("selectedLevel"));

		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("back to the cover", 2, Phone.state());
		// The single RIGHT before FIRE relies on the cursor being back at 0 after Back.
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.FIRE);
		// LEFT clamps at 1 and two RIGHTs stop at 2, so the selection is 2 whatever the earlier
		// visit left.
		Phone.pressAction(Canvas.LEFT);
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.RIGHT);
		assertEquals(2, Phone.getInt("selectedLevel"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("loading", 1, Phone.state());
		assertEquals(2, Phone.getInt("currentLevel"));
		Phone.playFrom(1);

		// Back to the cover through the pause menu's entry 5, then the instructions.
		Phone.pauseMenuAt(5);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, Phone.state());
		// Two RIGHTs from 0 reach entry 2, the instructions.
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.FIRE);
		assertEquals("instructions", 4, Phone.state());
		assertEquals("on page 1", 1, Phone.getInt("helpPage"));
	}
}
