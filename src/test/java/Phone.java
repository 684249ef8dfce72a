import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real GameMIDlet in headless MicroEmulator inside the test JVM, presses
 * keys on its canvas and reads the game's private fields. The game's own thread runs the loop.
 */
public class Phone {
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	public static GameMIDlet midlet;
	public static DanceCanvas canvas;

	/** Starts the MIDlet once per JVM and returns when its canvas is current. */
	public static void launch() throws Exception {
		if (midlet != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		waitFor("the canvas", new Condition() {
			public boolean holds() {
				canvas = (DanceCanvas) Display.getDisplay(midlet).getCurrent();
				return canvas != null;
			}
		}, 5000);
	}

	/** Launches and waits until the logo has given way to the cover menu. */
	public static void launchToCover() throws Exception {
		launch();
		// The logo's 45 ticks are Launch's own test; other tests skip most of them.
		if (getInt("logoTimer") < 40) {
			set("logoTimer", new Integer(40));
		}
		waitState(2, 15000);
	}

	public static int code(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	public static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	public static void pressAction(int gameAction) {
		press(code(gameAction));
	}

	public static Object get(String name) throws Exception {
		return field(name).get(canvas);
	}

	public static int getInt(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	public static boolean getBool(String name) throws Exception {
		return ((Boolean) get(name)).booleanValue();
	}

	public static void set(String name, Object value) throws Exception {
		field(name).set(canvas, value);
	}

	public static int state() throws Exception {
		return getInt("state");
	}

	public static Object call(String name) throws Exception {
		return call(name, new Class[0], new Object[0]);
	}

	public static Object call(String name, Class[] types, Object[] args) throws Exception {
		Method m = DanceCanvas.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(canvas, args);
	}

	/** A field of the Sound stand-in that the game holds: "playing" or "data". */
	public static Object sound(String name) throws Exception {
		Object sound = get("sound");
		Field f = sound.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(sound);
	}

	public static boolean soundPlaying() throws Exception {
		return ((Boolean) sound("playing")).booleanValue();
	}

	/** The fill-colour text that one paint of the current screen draws. */
	public static java.util.List<String> paintedText(int fill) {
		TextRecorder rec = new TextRecorder(fill);
		canvas.paint(rec);
		return rec.texts;
	}

	/** From the cover, moves the cursor with RIGHT to the entry and opens it with FIRE. */
	public static void openCoverEntry(int entry) throws Exception {
		for (int i = 0; i < 7 && getInt("menuCursor") != entry; i++) {
			pressAction(Canvas.RIGHT);
		}
		pressAction(Canvas.FIRE);
	}

	/**
	 * Writes the five "Hiscore" records in the game's layout (score, level, name), highest first,
	 * then has the game read them as it does at launch.
	 */
	public static void seedHiscores(int[] scores, int[] levels) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("Hiscore", true);
		for (int i = 0; i < 5; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			dos.writeInt(scores[i]);
			dos.writeInt(levels[i]);
			dos.writeUTF("P" + i);
			byte[] buf = out.toByteArray();
			if (rs.getNumRecords() > i) {
				rs.setRecord(i + 1, buf, 0, buf.length);
			} else {
				rs.addRecord(buf, 0, buf.length);
			}
		}
		rs.closeRecordStore();
		call("loadHiscores");
	}

	public static int[][] notes() throws Exception {
		return (int[][]) get("noteList");
	}

	private static Field field(String name) throws Exception {
		Field f = DanceCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	public static void waitState(final int wanted, long millis) throws Exception {
		waitFor("state " + wanted, new Condition() {
			public boolean holds() throws Exception {
				return state() == wanted;
			}
		}, millis);
	}

	/** Waits until the shared result and celebration timer, resultTimer, has run out. */
	public static void waitTimerOut() throws Exception {
		waitFor("resultTimer to run out", new Condition() {
			public boolean holds() throws Exception {
				return getInt("resultTimer") == 0;
			}
		}, 10000);
	}

	/** Lets the game loop run for the given number of 150 ms ticks. */
	public static void ticks(int count) throws Exception {
		Thread.sleep(150L * count);
	}

	/** From the cover, FIRE on entry 0, then waits until level 1 has loaded. */
	public static void startFirstLevel() throws Exception {
		pressAction(Canvas.FIRE);
		waitState(11, 5000);
	}

	/**
	 * From the level's loaded state, limits the level to the given note count, closes the story box
	 * by paging it and waits until notes may rise.
	 */
	public static void playFrom(int noteCount) throws Exception {
		if (state() == 11) {
			press(SOFT_LEFT);
		}
		waitState(3, 5000);
		int level = getInt("currentLevel");
		((int[][]) get("levelParams"))[level - 1][1] = noteCount;
		pageText(code(Canvas.FIRE));
		waitFor("the level badge to go", new Condition() {
			public boolean holds() throws Exception {
				return !getBool("firstFrame");
			}
		}, 5000);
	}

	/** Opens the pause menu from play and moves its cursor to the entry with DOWN. */
	public static void pauseMenuAt(int entry) throws Exception {
		press(SOFT_LEFT);
		for (int i = 0; i < 7 && getInt("subMenuIndex") != entry; i++) {
			pressAction(Canvas.DOWN);
		}
	}

	/** Key code of the direction that hits a note in the given active state. */
	public static int directionKey(int noteState) {
		int[] actions = { Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN };
		return code(actions[noteState - 5]);
	}

	/**
	 * One step of a player: once as many notes as misses have been judged, the note the game would
	 * judge is hit with its direction when it is inside the window; before that, notes pass.
	 */
	public static void botStep(int misses) throws Exception {
		if (getInt("notesTotal") >= misses) {
			int[][] notes = notes();
			int i = ((Integer) call("findNearestNote")).intValue();
			int s = notes[i][0];
			int y = notes[i][2];
			if (s >= 5 && s <= 8 && y + getInt("arrowH") - getInt("arrowHalf") > 26 && y + getInt("arrowHalf") < 45) {
				press(directionKey(s));
			}
		}
	}

	/** Plays the current level with botStep until it has ended. */
	public static void playLevel(final int misses) throws Exception {
		waitFor("the level to end", new Condition() {
			public boolean holds() throws Exception {
				botStep(misses);
				return getBool("levelPass") || state() != 3;
			}
		}, 60000);
	}

	/**
	 * Pages the wrapped text that the game shows (story box or ending) with the given key until the
	 * game reports its end, checking each line against the text area, and returns all that was
	 * drawn, in order. The width is checked where the font has CJK glyphs, the layout's premise.
	 */
	public static String pageText(int keyCode) throws Exception {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		boolean cjk = font.stringWidth("\u554a") >= font.stringWidth("W");
		int x = getInt("areaX"), y = getInt("areaY");
		int w = getInt("areaW"), h = getInt("areaH");
		StringBuffer drawn = new StringBuffer();
		for (int page = 0; page < 20; page++) {
			TextRecorder rec = new TextRecorder(0xffff00);
			canvas.paint(rec);
			if (rec.texts.isEmpty()) {
				throw new AssertionError("a page shows no text");
			}
			for (int i = 0; i < rec.texts.size(); i++) {
				String line = (String) rec.texts.get(i);
				int[] at = (int[]) rec.places.get(i);
				if (at[0] != x || at[1] < y || at[1] + font.getHeight() > y + h) {
					throw new AssertionError("line outside the text area: " + line);
				}
				if (cjk && font.stringWidth(line) > w) {
					throw new AssertionError("line wider than the text area: " + line);
				}
				drawn.append(line);
			}
			boolean last = getInt("textNextIndex") < 0;
			press(keyCode);
			if (last) {
				return drawn.toString();
			}
		}
		throw new AssertionError("the text never ended");
	}
}
