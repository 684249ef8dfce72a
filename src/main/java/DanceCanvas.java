/*
 * Runs a Nokia full-screen rhythm dance game on a 176 by 208 screen. The constructor loads logo
 * art and high scores, then starts one thread whose run loop updates the current screen every 150
 * ms and then repaints. keyPressed, keyReleased, commandAction and paint all branch on the same
 * byte state to reach per-screen handlers and painters. Almost all data is kept in static fields
 * shared by the loop thread and the UI callbacks; only tryHitNote and updateNotes, which both
 * change the notes, lock the canvas. A level begins in startLevel, loads in ten timed steps,
 * shows its story, then plays notes that rise through a hit window, followed by scoring, a pass
 * check and a five-entry record-store high-score table.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is also its own game loop (Runnable) and the listener for its Command objects;
 * commandAction ignores events from any other Displayable.
 */
public class DanceCanvas extends FullCanvas implements CommandListener,Runnable
{
	GameMIDlet midlet;
	/**
	 * Raw key codes this device reports for the left and right soft keys; handlers compare keyCode
	 * against them directly because soft keys have no game action.
	 */
	private static final int softKeyLeft = -6;
	private static final int softKeyRight = -7;
	/**
	 * Paint code uses the halves 88 and 104 and fixed positions as literals, so changing these
	 * alone would not resize every screen.
	 */
	private static final int screenWidth = 176;
	private static final int screenHeight = 208;
	private static final boolean debugLog =false;
	static final boolean debugFlag =false;
	private static final boolean debugTrace =false;
	private boolean isDemo = false;
	private Command cmdSelect;
	private Command cmdBack;
	private Command cmdStartGame;
	private Command cmdOk;

	/**
	 * Text-layout state shared by setTextArea, drawWrappedText and the story pages: textOffset is
	 * the character index where the next page starts, and textNextIndex is what the last draw
	 * returned, -1 once the text is exhausted.
	 */
	static int frameCounter;
	static int fadeStep;
	static int fontHeight;
	static int fontCharWidth;
	static int charsPerLine;
	static int linesPerArea;
	static int textOffset = 0;
	static int textNextIndex = 0;
	static int areaX;
	static int areaY;
	static int areaW;
	static int areaH;
	/**
	 * Written by commandAction when it swaps Command sets: cmdIndex becomes -1 after a removal, 0
	 * with cmdSelect, 2 with cmdStartGame and 3 with cmdOk; cmdVisible is 1 while cmdBack is
	 * attached and -1 otherwise.
	 */
	private int cmdIndex = -1;
	private int cmdVisible = -1;
	private static final int colorRed = 0xff0000;
	private static final int colorWhite = 0xffffff;
	private static final int colorBlack = 0;
	private static final int colorYellow = 0xffff00;
	private static final int colorGreen = 0xff00;
	private static final int colorBlue = 0xff;
	private static final int colorMagenta = 0xff00ff;
	private static final int colorCyan = 0x00ffff;
	private static final int colorBrown = 0xcd7f32;
	private static final int colorGray = 0x8c7853;
	private static final int colorSilver = 0xb87333;
	private static final int colorDarkGray = 0xa52a2a;

	/**
	 * Single generator behind randomIndex, used for the girl image order, note directions, spawn
	 * gaps and firework placement.
	 */
	private static Random random = new Random();
	/**
	 * Order matters: arrays and font metrics must exist before loadLogo and loadHiscores run, and
	 * the thread is started last so run sees a fully built canvas in the logo state.
	 */
	public DanceCanvas(GameMIDlet midlet)
	{
		this.midlet = midlet;
		// One row per level: column 0 is the hit percentage that must be exceeded, column 1 the
		// number of notes; setLevelParams fills the row for the level being started.
		levelParams = new int[5][2];
		scoreDigits = new byte[6];
		storyScrollY = 0;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Width of one full-width CJK glyph; text wrapping divides by it to guess how many
		// characters fit, then widens the guess with real measurements.
		fontCharWidth = font.stringWidth("\u554a");
		fontHeight = font.getHeight();
		// Holds the highest level stored in the high-score table; it starts at 1 so the
		// level-select screen always offers at least level 1.
		highestLevel = 1;
		effectList = new int[10][4];
		pageStart = new int[5];
		pageStart[0] = 0;
		noteList = new int[10][4];
		coverLoaded = false;
		loadLogo();
		state = stateLogo;
		loadStep = 0;
		loadHiscores();
		startThread();
	}
	/**
	 * gameThread is static and checked for null, so only one update loop is ever started, however
	 * often this is called.
	 */
	public void startThread() {
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	private static Image cachedImage;
	private static Graphics screenGraphics = null;
	private static Font font = null;
	private static Thread gameThread = null;
	private static boolean init = false;
	private static boolean soundOn = true;
	private static boolean vibrateOn = true;
	private static boolean running = false;
	private static int loadTimer = 0;
	/**
	 * state is the screen that the loop, painter and key handlers act on; lastState is the screen
	 * saved by hideNotify for resuming; prevState is where Back returns, and it stays -1 until
	 * something sets it.
	 */
	private static byte state = 0;
	private static byte lastState = 0;
	private static byte prevState = -1;
	/**
	 * The screens: 0 logo, 1 loading, 2 main cover menu, 3 play, 4 instruction pages, 5 sound
	 * options, 6 publisher page, 7 in-game pause menu, 8 high-score table, 11 story scroll before
	 * level 1, 12 ending, 13 failed-level result, 14 level select, 16 demo end, 20 paused by
	 * hideNotify.
	 */
	private static final byte stateLogo = 0;
	private static final byte stateLoading = 1;
	private static final byte stateCover = 2;
	private static final byte statePlay = 3;
	private static final byte stateHelp = 4;
	private static final byte stateOptions = 5;
	private static final byte stateAbout = 6;
	private static final byte statePauseMenu = 7;
	private static final byte stateHiscores = 8;
	private static final byte stateExit = 9;
	private static final byte stateResult = 10;
	private static final byte stateStoryScroll = 11;
	private static final byte stateEnding = 12;
	private static final byte stateFailed = 13;
	private static final byte stateLevelSelect = 14;
	private static final byte stateDemoOver = 16;
	private static final byte statePaused = 20;
	/**
	 * Loading screen for state 1. The bar under the frame image grows with loadStep, which run
	 * moves from 0 to 10; at 10 the bar is the image width minus 7. Example: a 107-pixel frame at
	 * step 5 gives 5 * 100 / 10 = 50 pixels.
	 */
	private void drawLoading(Graphics graphics) {
		graphics.setColor(0x666666);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setFont(font);
		graphics.setColor(0xfdff2f);
		graphics.drawImage(imgLoad, (screenWidth - imgLoad.getWidth()) / 2, 128, Graphics.LEFT|Graphics.TOP);
		graphics.setColor(0xe68ae7);
		graphics.fillRect( (screenWidth - imgLoad.getWidth()) / 2 + 2, 157, loadStep *(imgLoad.getWidth() - 7) / 10, 2);

	}
	private static int cover = 0;
	private static boolean coverLoaded = false;
	private static final  int introLimit = 3;
	private static int loadStep = 0;
    private static final int girlCount = 10;
	private static Image imgSplash = null;
	private static Image imgLogo0 = null;
	private static Image imgLogo1 = null;
	private static Image imgBox = null;
	private static int logoBottomY;
	private static int logoTopY;
	private static Image imgTemp = null;
	/**
	 * endingTextActive is true while the ending text is on screen; logoTimer counts loop ticks in the
	 * logo state and drives both the logo animation and the switch to the cover.
	 */
	private static boolean endingTextActive = true;
	private static int logoTimer = 0;
	/**
	 * Besides loading the splash images, this prepares a random order of the numbers 1 to 10 in
	 * shuffledOrder, which loadGirlImage later uses to pick /girlN.png files. Any load failure is
	 * only printed.
	 */
	private void loadLogo() {
		try {
			// Source list 1 to girlCount for the shuffle.
			byte[] indexes = new byte[girlCount];
			for ( byte initIdx = 0; initIdx < indexes.length; initIdx++) {
				indexes[initIdx] = (byte) (initIdx + 1);
			}
			shuffledOrder = shuffleBytes(indexes, girlCount);
			shuffledOrder = shuffleBytes(shuffledOrder, girlCount);
			// Demo builds show a different final splash image.
			if (isDemo) {
				imgSplash = Image.createImage("/mylogo.png");
			} else {
				imgSplash = Image.createImage("/60logo.png");
			}
			imgLogo0 = Image.createImage("/logo0.png");
			imgLogo1 = Image.createImage("/logo1.png");
			imgBox = Image.createImage("/box.png");
			// Centres the two logo images, stacked with a 20-pixel gap, in the screen height.
			// Example: heights 40 and 30 leave (208 - 40 - 30 - 20) / 2 = 59, so the lower image
			// starts at 208 - 59 - 30 = 119 and the upper one at 119 - 40 - 20 = 59.
			logoBottomY = screenHeight - (screenHeight - imgLogo0.getHeight() - imgLogo1.getHeight() - 20) / 2 - imgLogo1.getHeight();

			logoTopY = logoBottomY - imgLogo0.getHeight() - 20;
		} catch (Exception e1) {
			System.out.println( "loadlogoRes Error " + e1);
		}
	}

	/**
	 * Drops the splash images once the cover is up so the heap can reclaim them; run has already
	 * left state 0 when this is called, so paintLogo no longer reaches them.
	 */
	private void releaseLogo() {
		imgSplash = null;
		imgLogo1 = null;
		imgLogo0 = null;
		imgBox = null;
	}

	/**
	 * Timeline in loop ticks of about 150 ms: for ticks 0 to 9 the lower image is revealed left to
	 * right under a growing clip, 10 to 14 shows both images whole, 15 to 29 shows box.png
	 * centred, and from 30 the final splash shows until run moves to the cover after tick 45.
	 */
	private void paintLogo(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (isDemo) {
            graphics.setColor(colorWhite);
		} else {
            graphics.setColor(colorWhite);
        }

		graphics.fillRect(0, 0, screenWidth, screenHeight);

		if (logoTimer < 10) {
			graphics.drawImage(imgLogo0, (screenWidth - imgLogo0.getWidth()) / 2, logoTopY, Graphics.LEFT | Graphics.TOP);
			// The clip grows by a tenth of the image per tick; a 100-pixel image at logoTimer 4
			// shows 40 pixels.
			graphics.setClip((screenWidth - imgLogo1.getWidth()) / 2, logoBottomY, imgLogo1.getWidth() / 10 * logoTimer, imgLogo1.getHeight());
			graphics.drawImage(imgLogo1, (screenWidth - imgLogo1.getWidth()) / 2, logoBottomY, Graphics.LEFT | Graphics.TOP);
		} else if (logoTimer < 15) {
			graphics.drawImage(imgLogo1, (screenWidth - imgLogo1.getWidth()) / 2, logoBottomY, Graphics.LEFT | Graphics.TOP);
			graphics.drawImage(imgLogo0, (screenWidth - imgLogo0.getWidth()) / 2, logoTopY, Graphics.LEFT | Graphics.TOP);
		} else {
			if (logoTimer < 30) {
				graphics.drawImage(imgBox, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				graphics.drawImage(imgSplash, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

	}

	private void ignoreKey(int keyCode) {
	}

/**
 * Random permutation of the girl image numbers, indexed by loadGirlImage.
 */
private static byte[] shuffledOrder = null;
	/**
	 * Loads the cover menu art and the shared images (arrows, loading frame, soft-key labels). The
	 * shared ones load only when null because releaseCover keeps them. coverLoaded tells run
	 * whether the logo can give way to the cover, and any failure clears it.
	 */
	private void loadCover() {
		try {
			if (imgPrevNext == null) {
				imgPrevNext = Image.createImage("/prenext.png");
			}
			if (imgLoad == null) {
				imgLoad = Image.createImage("/load.png");
			}
			if (imgBack == null) {
				imgBack = Image.createImage("/back.png");
			}
			backHalfW = imgBack.getWidth() / 2;
			backH = imgBack.getHeight();
			imgWel = Image.createImage("/wel.png");
			imgMenu = Image.createImage("/menu.png");
			// menu.png is a horizontal strip of seven equally wide labels, one per menuCursor
			// value 0 to 6.
			menuIconW = imgMenu.getWidth() / 7;
			menuIconH = imgMenu.getHeight();
			imgMenuIcon = Image.createImage("/menuicon.png");
			// menuicon.png holds two icons side by side; iconHalfW is the width of one.
			iconHalfW = imgMenuIcon.getWidth() / 2;
			iconH = imgMenuIcon.getHeight();
			// The right-hand icon slides between these two x positions, fifteen pixels apart.
			rightIconStartX = 128 - iconHalfW;
			rightIconEndX = 143 - iconHalfW;
			leftIconX = leftIconStartX;
			rightIconX = rightIconStartX;
			coverLoaded = true;
		} catch (Exception e1) {
			System.out.println("loadCoverRes " + e1);
			coverLoaded = false;
		}
	}

	/**
	 * Only the two large cover images are released; the arrow, loading and soft-key images stay
	 * for other screens.
	 */
	private void releaseCover() {
		imgWel = null;
		imgMenu = null;
	}

	private static  final int maxCover = 10;
	private static int coverStep = 0;

	/**
	 * Draws the cover and the menu bar at y 183. The label strip is shifted left by menuCursor
	 * label widths under a clip one label wide, so only the selected label shows. The left icon
	 * uses the first half of its strip and the right icon the second, and both step 2 pixels on
	 * every paint.
	 */
	private void paintCover(Graphics graphics) {

		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(colorBlack);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(imgWel, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
		int y = 183;
		graphics.setClip((screenWidth - menuIconW) / 2, y, menuIconW, menuIconH);
		graphics.drawImage(imgMenu, (screenWidth - menuIconW) / 2 - menuCursor * menuIconW, y, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(leftIconX, y, iconHalfW, iconH);
		graphics.drawImage(imgMenuIcon, leftIconX, y, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(rightIconX, y, iconHalfW, iconH);
		graphics.drawImage(imgMenuIcon, rightIconX - iconHalfW, y, Graphics.LEFT | Graphics.TOP);

		// The left icon moves left from 48 until it drops below 33, then jumps back, an
		// eight-position cycle; its speed follows the repaint rate, not a clock.
		leftIconX -= 2;
		if (leftIconX < leftIconEndX) {
			leftIconX = leftIconStartX;
		}
		rightIconX = rightIconX + 2;
		if (rightIconX > rightIconEndX) {
			rightIconX = rightIconStartX;
		}
	}

	private static final int cardWidth = 20;
	private static Image imgWel = null;
	private static Image imgMenu = null;
	private static final int leftIconStartX = 48;
	private static final int leftIconEndX = 33;
	private static int rightIconStartX = 128;
	private static int rightIconEndX = 143;
	private static int leftIconX = 0;
	private static int rightIconX = 0;
	/**
	 * Cover menu navigation. LEFT and RIGHT wrap the cursor over 0 to 6. Example: at 0, LEFT gives
	 * 6 and RIGHT gives 1. FIRE opens the entry, saving the cover as
	 * prevState so Back can return to it.
	 */
	private void handleCoverKey(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == LEFT) {
			if (--menuCursor < 0) {
				menuCursor = 6;
			}
		}
		if (action == RIGHT) {
			if (++menuCursor > 6) {
				menuCursor = 0;
			}
		}
		if (action == FIRE) {
			switch (menuCursor) {
			// Entry 0 always starts at level 1; choosing another level happens on the level-select
			// screen.
			case 0:
				startLevel(1);
				break;
			case 2:
				prevState = state;
				state = stateHelp;
				break;
			case 3:
				prevState = state;
				state = stateOptions;
				break;
			case 4:
				prevState = state;
				state = stateHiscores;
				break;
			case 6:
				exitGame();
				break;
			case 1:
				if(!isDemo){
				prevState = state;
				state = stateLevelSelect;
				}
				break;
			case 5:
				if(!isDemo){
				prevState = state;
				state = stateAbout;
				}
				break;
			default:
				break;
			}
		}
	}
	private static Image imgBack = null;
	private static Image imgLoad = null;
	private static byte menuCursor = 0;
	static final int softKeyY = 193;
	static final int keyDelay = 15;
	static final int keyRepeat = 150;
	private static Image imgPrevNext = null;
	private static int backHalfW = 0;
	private static int backH = 0;
	private static Image imgMenuIcon = null;
	private static Image imgDummy = null;
	private static final byte optionCount = 7;
	private static final byte optItem0 = 0;
	private static final byte optItem1 = 1;
	private static final byte optItem2 = 2;
	private static final byte optItem3 = 3;
	private static final byte optItem4 = 4;
	private static final byte optItem5 = 5;
	private static final byte optItem6 = 6;
	private static int menuIconW = 0;
	private static int menuIconH = 0;
	private static int iconHalfW = 0;
	private static int iconH = 0;

	private static final int cursorMax = 2;
	/**
	 * Returns to the cover menu. Game images are released before the cover is reloaded, so both
	 * sets are never held together, and any playing tune is stopped.
	 */
	private void restartGame() {
		releaseGameImages();
		releaseStepImages();
		loadCover();
        stopSound();
		state = stateCover;
		menuCursor = 0;
		System.gc();
	}
	private static final int tabCount = 3;
	private final int levelSlots = 5;
	/**
	 * Five parallel arrays kept sorted by score, highest first; entry i is stored as record i + 1
	 * of the "Hiscore" store.
	 */
	private String[] hiscoreNames = new String[5];
	private int[] hiscoreScores = new int[5];
	private int[] hiscoreLevels = new int[5];
	private final int nameLength = 6;
	/**
	 * The three-letter name being entered. nameIndex is the letter under edit, nameLetter is the
	 * character code shown there (65 to 90), and cursorBlink flips on each paint to flash that
	 * letter.
	 */
	private char nameChar0;
	private char nameChar1;
	private char nameChar2;
	private int nameIndex;
	private int nameLetter;
	private boolean cursorBlink;
	/**
	 * Running score of the current game. It carries over from level to level and is reset only in
	 * startLevel; addScore keeps it at zero or above.
	 */
	private static int totalScore = 0;
	private static int highestLevel = 1;
	private boolean nameEntryActive = false;

	private String playerName = "";

	/**
	 * Current page of the instruction screen, from 1 to pageCount.
	 */
	private static int helpPage = 1;
		/**
		 * pageStart[n] is the plot character index at which page n + 1 begins, recorded when page
		 * n is painted; page 1 starts at 0.
		 */
		private static int[] pageStart;
		/**
		 * pageCount counts all instruction pages. It starts at 3 (one plot page, the pass rules
		 * and the contact page), and paintHelp raises it to pageBase plus the number of any plot
		 * page that still has text left.
		 */
		private static int pageCount = 3;
		private static int pageBase = 3;

	/**
	 * Set to 1 by a page-turn key so the next paint shows the pressed arrow frame once; the paint
	 * then clears it.
	 */
	private static int rightArrowPressed = 0;
	private static int leftArrowPressed = 0;
	/**
	 * Instruction pages. Page 1 shows the title and the plot from y 55, later plot pages continue
	 * from pageStart at y 20, then come the pass-rule page (pageCount - 1) and the contact page
	 * (pageCount). Example: if page 1 overflows, pageCount becomes 4, page 2 continues the plot,
	 * page 3 shows the rules and page 4 the contact page; otherwise page 2 is the rules and page 3
	 * the contact page. Continuation pages need the start index saved by the previous page's
	 * paint, which holds because keys move one page at a time.
	 */
	private void paintHelp(Graphics graphics)
	{
		int textTop = 55;
		int contactX = 30;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(colorBlack);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

        String plot = "    Kure从小酷爱街舞运动，她最大的梦想就是用自己精彩的舞姿征服所有观众。唯有用完美无缺的表演打动观众的心，Kuer才能最终实现自己世界级舞蹈明星的梦想。";
		int startIndex = 0;

		// Only the right soft-key image (Back) is drawn on these pages.
		paintSoftKeys( graphics, false, true );
		graphics.setColor(colorWhite);
		graphics.setFont(font);
		int lineStep = fontHeight + 3;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if( helpPage == 1 )
		{

            drawOutlinedText(graphics, "游戏简介", 0x798ab6, colorCyan, 88, 25, Graphics.HCENTER | Graphics.TOP);
			int lineCount = 0;
			startIndex = pageStart[0];
			while( startIndex >= 0 )
			{
				// Stops before a line would reach y 188, keeping the soft-key row clear. Example:
				// with fontHeight 12 the step is 15, so lines start at 55, 70 and so on up to 160,
				// eight lines in all.
				if( 55 + (lineCount + 1) * lineStep >= screenHeight - 20 )
					break;
				// The fifth argument of drawTextLine is the line's y coordinate, and 15 is both
				// the left x and the side margin.
				startIndex = drawTextLine( graphics, plot, startIndex, 15, 55 + lineCount * lineStep, 0xdef6dd, 0x24460d);
				lineCount++;
			}

			// A positive index means text is left over, so one more plot page is added after this
			// one.
			if( startIndex  > 0 )
			{
				pageCount = pageBase + 1;
			}
			pageStart[1] = startIndex;
		}
		else if( helpPage == pageCount - 1 )
		{
			drawOutlinedText(graphics, "过关说明", 0x798ab6, colorCyan, 88, 25, Graphics.HCENTER | Graphics.TOP);

            drawOutlinedText(graphics, "第一关 正确率50％", 0xdef6dd, 0x24460d,88, textTop, Graphics.HCENTER | Graphics.TOP);
            drawOutlinedText(graphics, "第二关 正确率60％", 0xdef6dd, 0x24460d,88, textTop + 1 * lineStep, Graphics.HCENTER | Graphics.TOP);
            drawOutlinedText(graphics, "第三关 正确率70％", 0xdef6dd, 0x24460d,88, textTop + 2 * lineStep, Graphics.HCENTER | Graphics.TOP);
            drawOutlinedText(graphics, "第四关 正确率80％", 0xdef6dd, 0x24460d,88, textTop + 3 * lineStep, Graphics.HCENTER | Graphics.TOP);
            drawOutlinedText(graphics, "第五关 正确率90％", 0xdef6dd, 0x24460d,88, textTop + 4 * lineStep, Graphics.HCENTER | Graphics.TOP);

		}
		else if( helpPage == pageCount )
		{
            drawOutlinedText(graphics, "客服电话：", 0xdef6dd, 0x24460d,contactX, textTop, Graphics.TOP | Graphics.LEFT);
            drawOutlinedText(graphics, "000-0000-0000", 0xdef6dd, 0x24460d,contactX, textTop + lineStep, Graphics.TOP | Graphics.LEFT);
            drawOutlinedText(graphics, "客服Email：", 0xdef6dd, 0x24460d,contactX, textTop + 3 * lineStep, Graphics.TOP | Graphics.LEFT);
            drawOutlinedText(graphics, "service", 0xdef6dd, 0x24460d,contactX, textTop + 4 * lineStep, Graphics.TOP | Graphics.LEFT);
            drawOutlinedText(graphics, "@mobilegames.example", 0xdef6dd, 0x24460d,contactX, textTop + 5 * lineStep, Graphics.TOP | Graphics.LEFT);
		}
		else if( helpPage == 2 )
		{

			int lineCount = 0;
			startIndex = pageStart[1];
			while( startIndex >= 0 )
			{
				if( 20 + (lineCount + 1) * lineStep >= screenHeight - 20 )
					break;
				startIndex = drawTextLine( graphics, plot, startIndex, 15, 20 + lineCount * lineStep, 0xdef6dd, 0x24460d);
				lineCount++;
			}
			if( startIndex  > 0 )
			{
				pageCount = pageBase + 2;
			}
			pageStart[2] = startIndex;
		}
		else if( helpPage == 3 )
		{

			int lineCount = 0;
			startIndex = pageStart[2];
			while( startIndex >= 0 )
			{
				if( 20 + (lineCount + 1) * lineStep >= screenHeight - 20 )
					break;
				startIndex = drawTextLine( graphics, plot, startIndex, 15, 20 + lineCount * lineStep, 0xdef6dd, 0x24460d);
				lineCount++;
			}
			if( startIndex  > 0 )
			{
				pageCount = pageBase + 3;
			}
			pageStart[3] = startIndex;
		}
		else if( helpPage == 4 )
		{
			int lineCount = 0;
			startIndex = pageStart[3];
			while( startIndex >= 0 )
			{
				if( 20 + (lineCount + 1) * lineStep >= screenHeight - 20 )
					break;
				startIndex = drawTextLine( graphics, plot, startIndex, 15, 20 + lineCount * lineStep, 0xdef6dd, 0x24460d);
				lineCount++;
			}
			if( startIndex  > 0 )
			{
				pageCount = pageBase + 4;
			}
			pageStart[4] = startIndex;
		}
		else if( helpPage == 5 )
		{
			int lineCount = 0;
			startIndex = pageStart[4];
			while( startIndex >= 0 )
			{
				if( 20 + (lineCount + 1) * lineStep >= screenHeight - 20 )
					break;
				startIndex = drawTextLine( graphics, plot, startIndex, 15, 20 + lineCount * lineStep, 0xdef6dd, 0x24460d);
				lineCount++;
			}
		}

		// Page arrows share prenext.png, four 6-pixel frames. The clip shows one 6 by 11 cell, and
		// shifting the image a further 12 pixels selects the pressed frame of each arrow.
		if (helpPage < pageCount) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setClip(170, 99, 6, 11);
			if (rightArrowPressed == 1) {
				graphics.drawImage(imgPrevNext, 152, 99, Graphics.LEFT | Graphics.TOP);
				rightArrowPressed = 0;
			} else {
				graphics.drawImage(imgPrevNext, 164, 99, Graphics.LEFT | Graphics.TOP);
			}
        }
		if( helpPage >1  )
		{
            graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.clipRect( 0, 99, 6, 11 );
			if( leftArrowPressed == 1 )
			{
				graphics.drawImage( imgPrevNext, -12, 99, Graphics.LEFT | Graphics.TOP );
				leftArrowPressed = 0;
			}
			else
			{
				graphics.drawImage( imgPrevNext, 0, 99, Graphics.LEFT | Graphics.TOP );
			}
		}
	}

	/**
	 * The clip is reset first because callers usually leave a small clip behind from sprite
	 * drawing, which would cut the box.
	 */
	private static final void fillRoundBox(Graphics gc, int x, int y, int w, int h, int angle, int color) {
		gc.setClip(0, 0, screenWidth, screenHeight);
		gc.setColor(color);
		gc.fillRoundRect(x, y, w, h, angle, angle);
	}

	/**
	 * Page turning for the instruction screen. Pages clamp at 1 and at pageCount, and the arrow
	 * hint is set only when the page actually changes. The right soft key resets to page 1 and
	 * returns to prevState.
	 */
	private void handleHelpKey(int keyCode) {
		if (keyCode == softKeyRight) {
			helpPage = 1;
			state = prevState;
			menuCursor = 0;
		}
		int action = getGameAction(keyCode);
		if (action == LEFT) {
			if( --helpPage < 1 )
			{
				helpPage = 1;
			}
			else
			{
				leftArrowPressed = 1;
			}
		}
		if (action == RIGHT) {
			if( ++helpPage > pageCount )
			{
				helpPage = pageCount;
			}
			else
			{
				rightArrowPressed = 1;
			}
		}
	}

    /**
     * Draws the string four times, offset by one pixel, in the outline colour, then once in the
     * fill colour on top, giving a one-pixel outline. The clip is reset to the full screen first.
     */
    public static final void drawOutlinedText(Graphics g, String str, int outlineCol, int fillCol, int x, int y, int anchor)
	{
		g.setFont(font);
		g.setColor(outlineCol);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.setColor(fillCol);
		g.drawString(str, x, y, anchor);
	}
	/**
	 * Reads the five high-score records, each an int score, an int level and a UTF name, and
	 * raises highestLevel to the best stored level. A new, empty store is seeded with five zero "N/A"
	 * entries written as records 1 to 5. Any failure deletes the store, so the next launch seeds
	 * it again.
	 */
	private void loadHiscores()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore( "Hiscore", true );
			if( rs.getNumRecords() > 0 )
			{
				for( int i = 0; i < 5; i++ )
				{
					// Record IDs in a MIDP store start at 1, so record i + 1 is table entry i;
					// this matches the order in which saveHiscores first adds them.
					byte[] buf = rs.getRecord(i+1);
					DataInputStream in = new DataInputStream( new ByteArrayInputStream( buf, 0, buf.length ) );
					hiscoreScores[i] = in.readInt();
					hiscoreLevels[i] = in.readInt();
					hiscoreNames[i] = in.readUTF();
                    if( hiscoreLevels[i] > highestLevel ) highestLevel = hiscoreLevels[i];
                }
			}
			else
			{
				for( int i = 0; i < 5; i++ )
				{
					hiscoreScores[i] = 0;
					hiscoreNames[i] = "N/A";
					hiscoreLevels[i] = 0;
				}
				saveHiscores( true );
			}
		}
		catch( Exception e )
		{
			System.out.println( "create score error " + e  );
			try
			{
				if( rs != null )
				{
					rs.closeRecordStore();
				}
				RecordStore.deleteRecordStore( "Hiscore" );
			}
			catch( Exception e_ )
			{
				System.out.println( "rs close error " + e_ );
			}
		}
		finally
		{
			// Closing a store that is already closed throws, and that exception is swallowed here,
			// so the store is released whichever path ran.
			if( rs != null ) try{ rs.closeRecordStore(); }catch( Exception e_ ){}
		}
	}
	/**
	 * Inserts at the first entry whose score is not higher, shifts the lower entries down, drops
	 * the last one and saves. A tie places the new entry above the old one. Example: [900, 500,
	 * 500, 0, 0] with a new 500 gives [900, 500 new, 500, 500, 0]. A score below all five is not
	 * inserted.
	 */
	private void insertScore(int score, int level, String name) {
		for (int i = 0; i < 5; i++) {
			if (score >= hiscoreScores[i]) {
				for (int j = 4; j > i; j--) {
					hiscoreScores[j] = hiscoreScores[j - 1];
					hiscoreLevels[j] = hiscoreLevels[j - 1];
					hiscoreNames[j] = hiscoreNames[j - 1];
				}
				hiscoreScores[i] = score;
				hiscoreLevels[i] = level;
				hiscoreNames[i] = name;
				saveHiscores(false);
				break;
			}
		}
	}

	/**
	 * Writes all five entries in the layout loadHiscores reads. With createNew the records are
	 * appended, which yields IDs 1 to 5 only in an empty store; otherwise records 1 to 5 are
	 * overwritten. Errors are ignored without a message, and highestLevel is raised to the best level
	 * written.
	 */
	private void saveHiscores(boolean createNew) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("Hiscore", true);
			for (int i = 0; i < 5; i++) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(out);
				dos.writeInt(hiscoreScores[i]);
				dos.writeInt(hiscoreLevels[i]);
				dos.writeUTF(hiscoreNames[i]);
				dos.flush();
				dos.close();
				byte[] buf = out.toByteArray();
				if (createNew) {
					store.addRecord(buf, 0, buf.length);
				} else {
					store.setRecord(i + 1, buf, 0, buf.length);
				}
				if (hiscoreLevels[i] > highestLevel) {
					highestLevel = hiscoreLevels[i];
				}
			}
		} catch (Exception e) {
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e_3) {
				}
			}
		}
	}

	/**
	 * True when the score is strictly higher than any entry; since the table is sorted, this is
	 * the same as beating the last one. An equal score never qualifies, so a score of 0 never
	 * does.
	 */
	private boolean isHiscore(int score) {
		for (int i = 0; i < 5; i++) {
			if (score > hiscoreScores[i]) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Name entry box. Each paint writes nameLetter into the letter at nameIndex, so the letter
	 * chosen with LEFT and RIGHT is kept when the index moves on. That letter is drawn only on
	 * every other paint, so it blinks. Letters sit at x 78, 88 and 98, and nameIndex values of 2
	 * and above use the last case.
	 */
	private void paintNameEntry(Graphics g) {
		cursorBlink = !cursorBlink;
		fillRoundBox(g, 20, 10, 136, 188, 10, 0x035f8d);
		int nameX = 68;
		int nameY = 104;
        g.setColor(colorWhite);
		g.setFont(font);
        g.drawString("进入排行榜", 88, nameY - 40, Graphics.HCENTER | Graphics.TOP);
        g.drawString("请输入名字:", 88, nameY - 20, Graphics.HCENTER | Graphics.TOP);
        g.drawString("左右键更改姓名", 88, nameY + 20, Graphics.HCENTER | Graphics.TOP);
        g.drawString("按左软键保存", 88, nameY + 35, Graphics.HCENTER | Graphics.TOP);
		g.setColor(colorRed);
		switch (nameIndex) {
		case 0:
			nameChar0 = (char) nameLetter;
            if (cursorBlink) g.drawString("" + nameChar0, nameX + 10, nameY, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + nameChar1, nameX + 10 + 10, nameY, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + nameChar2, nameX + 2 * 10 + 10, nameY, Graphics.LEFT | Graphics.TOP);
			break;
		case 1:
			nameChar1 = (char) nameLetter;
            if (cursorBlink) g.drawString("" + nameChar1, nameX + 10 + 10, nameY, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + nameChar0, nameX + 10, nameY, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + nameChar2, nameX + 2 * 10 + 10, nameY, Graphics.LEFT | Graphics.TOP);
			break;
		default:
			nameChar2 = (char) nameLetter;
            if (cursorBlink) g.drawString("" + nameChar2, nameX + 2 * 10 + 10, nameY, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + nameChar1, nameX + 10 + 10, nameY, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + nameChar0, nameX + 10, nameY, Graphics.LEFT | Graphics.TOP);
			break;
		}
		paintSoftKeys(g, true, false);
    }
	/**
	 * Zero-pads to the given width, or returns all nines when the number has more digits. Example:
	 * (42, 6) gives "000042" and (1234567, 6) gives "999999". Scores are never negative, so no
	 * sign appears.
	 */
	private String padNumber(int number, int digits) {
		String ret = "";
		String scoreStr = String.valueOf(number);
		int padding = digits - scoreStr.length();
		if (padding < 0) {
			for (int i = 0; i < digits; i++) {
				ret = ret + "9";
			}
		} else {
			for (int i = 0; i < padding; i++) {
				ret = ret + "0";
			}
			ret = ret + number;
		}
		return ret;
    }

	/**
	 * Only the right soft key leaves the table, returning to prevState; after name entry that is
	 * the cover menu.
	 */
	private void handleHiscoreKey(int keyCode)
	{
		if( keyCode == softKeyRight )
			state = prevState;
    }
	/**
	 * The font argument only supplies the row height; drawing uses the class font. The title is
	 * placed so that six rows of fontHeight + 5 would be centred: fontHeight 12 gives (208 - 102)
	 * / 2 = 53 and puts the title at 45. Each score row then moves down fontHeight + 8. Names are
	 * right-aligned at x 68, and scores are six digits wide from x 98.
	 */
	private void paintHiscores(Graphics g, Font font)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(colorBlack);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(this.font);
		g.setColor(colorWhite);
		int fontH = font.getHeight();

		String rankStr = "排行榜";
		int titleX = (screenWidth - this.font.stringWidth(rankStr));
		titleX >>= 1;
		int textY = screenHeight - (this.font.getHeight() + 5) * 6;
		textY >>= 1;
            drawOutlinedText(g, rankStr, 0x798ab6, colorCyan, titleX, textY - 8, Graphics.LEFT | Graphics.TOP);
		int nameX = 68;
		int scoreX = 98;
		for (int i = 0; i < 5; i++) {
			textY += fontH + 8;
			g.setColor(colorCyan);
			g.drawString(hiscoreNames[i], nameX, textY, Graphics.RIGHT | Graphics.TOP);
			g.drawString("...", nameX + 5, textY - 3, Graphics.LEFT | Graphics.TOP);
			g.setColor(colorRed);
			g.drawString(padNumber(hiscoreScores[i], 6), scoreX, textY, Graphics.LEFT | Graphics.TOP);


		}
		paintSoftKeys(g, false, true);
	}

	/**
	 * End screen of the demo build, reached from nextLevel; any key calls restartGame.
	 */
	private void paintDemoOver(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(colorBlack);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(colorWhite);
		g.setFont(Font.getDefaultFont());

        g.drawString("测试版结束", 88, 30, Graphics.HCENTER | Graphics.TOP);
        g.drawString("任意键返回主菜单", 88, 60, Graphics.HCENTER | Graphics.TOP);
        g.drawString("DEMO VERSION OVER", 88, 110, Graphics.HCENTER | Graphics.TOP);
        g.drawString("RETURN TO MENU", 88, 140, Graphics.HCENTER | Graphics.TOP);
	}
	/**
	 * Level picked on the level-select screen, between 1 and highestLevel (at most 3 in the demo);
	 * nextLevel also sets it to the level just reached.
	 */
	private static byte selectedLevel = 1;
	private void paintLevelSelect(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(colorBlack);
		g.fillRect(0, 0, screenWidth, screenHeight);
		fillRoundBox(g, 20, 20, 136, 168, 10, 0x035f8d);
		g.setColor(colorWhite);
		g.setFont(Font.getDefaultFont());
        drawOutlinedText(g, "选择继续关卡", colorBlack, colorCyan, 88, 30, Graphics.HCENTER | Graphics.TOP);
        String str = "第 " + selectedLevel + " 关";
        drawOutlinedText(g, str, colorBlack, colorCyan, 88, 50, Graphics.HCENTER | Graphics.TOP);
        drawOutlinedText(g, "左右键选择", colorBlack, colorCyan, 88, 70, Graphics.HCENTER | Graphics.TOP);
		paintSoftKeys(g, true, true);
	}

	/**
	 * Indexes 2 and 7 are the sound-on and sound-off labels used by paintOptions.
	 */
	private static String[] menuLabels = { "继  续", "帮  助", "声音～开", "排行榜", "关  于", "回主菜单", "退出游戏", "声音～关" };

	/**
	 * Options screen with a single sound entry; the label follows soundOn on every paint, so a
	 * toggle shows at once.
	 */
	private void paintOptions(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(colorBlack);
		g.fillRect(0, 0, screenWidth, screenHeight);
		paintSoftKeys(g, true, true);
		g.setClip(0, 0, screenWidth, screenHeight);
		int originX = 40;
		int labelX = originX + 30;
		int iconLeft = originX + 5;
		g.setClip(iconLeft, 84, iconHalfW, iconH);
		g.drawImage(imgMenuIcon, iconLeft - iconHalfW, 84, Graphics.LEFT | Graphics.TOP);
		int labelIndex = 0;
		if (soundOn) {
			labelIndex = 2;
		} else {
			labelIndex = 7;
		}
        drawOutlinedText(g, menuLabels[labelIndex], 0xbc7202, colorYellow, labelX, 84, Graphics.LEFT | Graphics.TOP);
    }

	/**
	 * With optionIndex at 0, the left soft key toggles sound and stops the current tune, so
	 * switching off takes effect immediately. The right soft key returns to prevState and resets
	 * the cursors.
	 */
	private void handleOptionKey(int keyCode)
	{
		if( keyCode == softKeyLeft )
		{
			switch( optionIndex )
			{
				case optItem0:
				soundOn = !soundOn;
		            stopSound();
					break;
				case optItem1:
					vibrateOn = !vibrateOn;
				break;
			}
		}
		if( keyCode == softKeyRight )
		{
			state = prevState;
			menuCursor = 0;
			optionIndex = 0;
		}
	}
	private static int optionIndex = 0;
	private static int subMenuIndex = 0;

	/**
	 * Level-select keys. The left soft key starts selectedLevel; LEFT and RIGHT move it within 1
	 * to highestLevel, and to at most 3 in the demo. Example: with highestLevel 3 at stage 3, RIGHT
	 * gives 4, which is pulled back to 3.
	 */
	private void handleLevelSelectKey(int keyCode) {
		switch (keyCode) {
		case softKeyRight:
			menuCursor = 0;
			state = prevState;
			break;
		case softKeyLeft:
			startLevel(selectedLevel);
			break;
		}
		int action = getGameAction(keyCode);
		if (action == LEFT) {
			selectedLevel--;
			if (selectedLevel < 1) {
				selectedLevel = 1;
			}
		}
		if (action == RIGHT) {
			selectedLevel++;
			if (selectedLevel > highestLevel) {
				selectedLevel = (byte) highestLevel;
			}
        if (isDemo && selectedLevel > 3) selectedLevel = 3;
		}
	}

	/**
	 * Upward scroll offset, in pixels, of the plot text in the story-scroll state; storyScrolling
	 * stops the scroll once the last line is on screen.
	 */
	private static short storyScrollY = 0;
	private static boolean storyScrolling = true;
	/**
	 * Static publisher page; only the right soft key (Back) is shown.
	 */
	private void paintAbout(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(colorBlack);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(colorWhite);
		g.setFont(font);
        drawOutlinedText(g, "发行：", 0x798ab6, colorCyan, 20, 50, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, "示例游戏工作室", 0xdef6dd, 0x24460d, 30, 70, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, "公司网址", 0xdef6dd, 0x24460d, 30, 90, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, "www.mobilegames.example", 0xdef6dd, 0x24460d, 88, 110, Graphics.HCENTER | Graphics.TOP);

		paintSoftKeys(g, false, true);
	}
	/**
	 * Keys for the publisher page. The right soft key returns to prevState, and LEFT and RIGHT
	 * move subIndex within 1 to 3, setting the arrow hints when it changes.
	 */
	private void handleAboutKey(int keyCode) {
		if (keyCode == softKeyRight) {
			subIndex = 1;
			state = prevState;
			menuCursor = 0;
		}
		int action = getGameAction(keyCode);
		if (action == LEFT) {
			if (--subIndex < 1) {
				subIndex = 1;
			} else {
				leftArrowPressed = 1;
			}
		}
		if (action == RIGHT) {
			if (++subIndex > 3) {
				subIndex = 3;
			} else {
				rightArrowPressed = 1;
			}
		}
	}
	private static int subIndex = 1;
	/**
	 * In-game pause menu drawn over the frozen game. cmdback.png and cmdfront.png are strips of
	 * eight rows, each cmdStepH pixels high. Row i is shown by drawing the image i rows higher
	 * than the clip: with a 16-pixel step and 12-pixel rows, entry 3 is clipped at y 98 and drawn
	 * at 62. Entry 2 is the sound entry and uses strip row 2 when sound is on or row 7 when it is
	 * off, taken from the front strip when selected.
	 */
	private void paintPauseMenu(Graphics g) {
		int x = 40;
		int y = 40;
		int ox = x + 28;
		int oy = y + 10;
		int step = 16;
		int mx = x + 6;
		int my = y + 9 + subMenuIndex * step;
		paintGame(g);

		fillRoundBox(g, 30, 30, 116, 148, 25, 0x5b41a1);
		g.setClip(mx, my, iconHalfW, iconH);
		g.drawImage(imgMenuIcon, mx - iconHalfW, my, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < 7; i++) {
			// Skips the sound row and the selected row, which are drawn separately below.
			g.setClip(ox, oy + i * step, cmdStepW, cmdStepH);
			if (i != 2 && i != subMenuIndex) {
				g.drawImage(imgCmdBack, ox, oy + i * step - i * cmdStepH, Graphics.LEFT | Graphics.TOP);
			}
		}
		g.setClip(ox, oy + subMenuIndex*step, cmdStepW, cmdStepH);
		if (subMenuIndex != 2) {
			g.drawImage(imgCmdFront, ox, oy + subMenuIndex * step - subMenuIndex * cmdStepH, Graphics.LEFT | Graphics.TOP);
			g.setClip(ox, oy + 2 * step, cmdStepW, cmdStepH);
			if (!soundOn) {
				g.drawImage(imgCmdBack, ox, oy + 2 * step - 7 * cmdStepH, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(imgCmdBack, ox, oy + 2 * step - 2 * cmdStepH, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			if (!soundOn) {
				g.drawImage(imgCmdFront, ox, oy + 2 * step - 7 * cmdStepH, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(imgCmdFront, ox, oy + 2 * step - 2 * cmdStepH, Graphics.LEFT | Graphics.TOP);
			}
		}
		paintSoftKeys(g, true, true);
	}
	/**
	 * Pause-menu keys. The left soft key acts on the selected entry: 0 resumes with music, 1 opens
	 * instructions, 2 toggles sound, 3 opens high scores, 4 opens the publisher page (not in the
	 * demo), 5 returns to the cover and 6 exits. The right soft key resumes directly. UP and DOWN
	 * wrap over 0 to 6.
	 */
	private void handlePauseMenuKey(int keyCode) {
		if (keyCode == softKeyLeft) {
			switch (subMenuIndex) {
			case 0:
				state = statePlay;
				playMusic(0, -1);
				System.gc();
				break;
			case 1:
				prevState = state;
				state = stateHelp;
				break;
			case 2:
				soundOn = !soundOn;
				stopSound();
				break;
			case 3:
				prevState = state;
				state = stateHiscores;
				break;
			case 4:
				if(!isDemo){
				prevState = state;
				state = stateAbout;
				}
				break;
			case 5:
				restartGame();
				break;
			case 6:
				exitGame();
				break;
			}
		}
		if (keyCode == softKeyRight) {
			state = statePlay;
			playMusic(0, -1);
			System.gc();
			subMenuIndex = 0;
		}
		int action = getGameAction(keyCode);
		if (action == UP) {
			subMenuIndex--;
			if (subMenuIndex < 0) {
				subMenuIndex = 6;
			}
		}
		if (action == DOWN) {
			subMenuIndex++;
			if (subMenuIndex > 6) {
				subMenuIndex = 0;
			}
		}
	}

	/**
	 * Called when the canvas is hidden. The current screen is saved only if it is not already the
	 * paused one, so a second hide cannot overwrite it. run has no branch for the paused state, so
	 * game logic stops while repaints continue until '*' restores lastState.
	 */
	protected void hideNotify() {
		if (state != statePaused) {
			lastState = state;
		}
		state = statePaused;
		System.gc();
	}

	/**
	 * Box shown while paused, telling the player which key resumes.
	 */
	private void paintPaused(Graphics g) {
		g.setColor(colorBlack);
		g.setClip(0, 0, screenWidth, screenHeight);

		g.fillRect(10, 10, 156, 188);
		g.setColor(colorWhite);
		g.drawRect(10, 10, 156, 188);
		g.drawRect(12, 12, 152, 184);
		g.setFont(font);
		g.drawString("游戏中断中...", 88, 40, Graphics.HCENTER | Graphics.TOP);
		g.drawString("按'*'键返回", 88, 80, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Story scroll before level 1. The whole plot is laid out from y 168 minus storyScrollY, so it
	 * rises two pixels per tick. When the bottom of the last line, plus 15, is above the screen
	 * end, the scroll stops and the left soft key appears. Example: 8 lines with a 15-pixel step
	 * stop once 168 + 120 + 15 - storyScrollY < 208, that is, when storyScrollY passes 95 after 48 ticks.
	 */
	private void paintStoryScroll(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x666666);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
        String plot = "    Kure从小酷爱街舞运动，她最大的梦想就是用自己精彩的舞姿征服所有观众。唯有用完美无缺的表演打动观众的心，Kuer才能最终实现自己世界级舞蹈明星的梦想。";
		int startY = 0;
		int nextLine = g.getFont().getHeight() + 3;
		int orgY = 168;
		int lineInc = 0;
		while( startY >= 0 )
		{
			startY = drawTextLine( g, plot, startY, 15, orgY + lineInc * nextLine - storyScrollY, 0x24460d, colorYellow);
			lineInc++;
		}
		if( orgY + lineInc * nextLine - storyScrollY  + 15 < screenHeight )
		{
			storyScrolling = false;
			paintSoftKeys(g, true, false);
		}
	}

	/**
	 * Runs once per loop tick in the story-scroll state.
	 */
	private void scrollStory()
	{
		if( storyScrolling ) storyScrollY += 2;
	}
	private static boolean introDone;
	private static int introResult;
	private static int introStart;
	private static int introFrames;
	/**
	 * Ending screen. While endingTextActive, it draws the girl picture, the text box and the current
	 * page of the ending text, and textNextIndex records whether more pages follow. Afterwards the
	 * name-entry box is shown if the score qualified.
	 */
	private void paintEnding(Graphics g) {
		if (endingTextActive) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(colorBlack);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(imgBg, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(imgGirl, 88, storyY, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawImage(imgBgText, 0, storyY, Graphics.LEFT | Graphics.TOP);
            textNextIndex = drawWrappedText(g, storyText, 0, colorRed, colorYellow);
        } else if (nameEntryActive) {
			paintNameEntry(g);
		}
	}
	private static short countdownTimer = 0;
	private static boolean countdownActive = true;
	/**
	 * While countdownActive, counts countdownTimer down; at zero it sets introDone and picks
	 * introResult from 0 to 2, and after that it only counts introFrames. When the count stands at
	 * 5, it loads the next girl image through shuffledOrder.
	 */
	private void updateCountdown() {
		if (countdownActive) {
			if (!introDone) {
				if (countdownTimer > 0) {
					countdownTimer--;
				} else {
					introDone = true;
					introResult = randomIndex(3);
				}
				if (countdownTimer == 5) {
					loadGirlImage(introStart + 1);
				}
			} else {
				introFrames++;

			}
		}
	}

	/**
	 * index must be below 10 because shuffledOrder holds ten entries; the file number comes from
	 * the shuffled list, so it is 1 to 10. A failed load is printed and imgGirlCur keeps its old
	 * value.
	 */
	private void loadGirlImage(int index) {
		if (index >= girlCount)
			return;
		try {
            imgGirlCur = Image.createImage("/girl" + shuffledOrder[index] + ".png");
		} catch (Exception e) {
            System.out.println("load allpass error" + index);
		}
	}

	private void releaseGirl() {
		imgGirlCur = null;
	}
	private static Image imgBg = null;
	private static Image imgGirlCur;

	/**
	 * The left soft key ends the story scroll, even partway through, and starts play; the scroll
	 * is reset so the next showing starts from the bottom again.
	 */
	private void handleStoryScrollKey(int keyCode) {
		if (keyCode == softKeyLeft) {
			state = statePlay;
			storyScrollY = 0;
			storyScrolling = true;
		}
	}

	/**
	 * While the level's story box is shown, any key turns the page. When the last paint reached
	 * the end (textNextIndex -1), the box closes, its images are freed and the music starts;
	 * otherwise the next page starts where the last one stopped.
	 */
	private void handleStoryBoxKey(int keyCode) {
		if (textNextIndex < 0 ) {
			showingStory = false;
			releaseGameImages();
			playMusic(0, -1);
		} else {
			textOffset = textNextIndex;
		}
	}
	/**
	 * Ten effect slots of [ticks left, x, y, kind]. Kind 0 is an explosion at a hit note, and
	 * kinds 1 to 6 pick a firework row. A slot is free when ticks left is 0.
	 */
	private static int[][] effectList;
	/**
	 * badgeTimer counts the ticks the level badge stays up. resultTimer is a shared countdown: the
	 * result display time after a failure and the celebration time after a pass.
	 */
	private static byte badgeTimer = 20;
	private static byte resultTimer = 20;
	/**
	 * Keys for the ending (failed false) and the failed-level result (failed true). On the
	 * result screen, a key first cuts a remaining time above 15 down to 10. On the ending, a key
	 * pages the text and finally closes it. In name entry, LEFT and RIGHT cycle A to Z and the
	 * left soft key moves to the next letter; after the third, the score is saved with the level
	 * reached and the high-score table opens, with Back leading to the cover. Without name entry,
	 * any key returns to the cover.
	 */
	private void handleNameInputKey(int keyCode, boolean failed) {
		if (failed) {
			if (resultTimer > 15) {
				resultTimer = 10;
				return;
			}
		} else if (endingTextActive) {
			if (textNextIndex < 0) {
				endingTextActive = false;
			} else {
				textOffset = textNextIndex;
			}
			return;
		}
		int action = getGameAction(keyCode);
		if (nameEntryActive) {
			if (action == LEFT) {
				// Letters wrap: LEFT on 'A' (65) gives 'Z' (90), and RIGHT on 'Z' gives 'A'.
				if (nameLetter > 65) {
					nameLetter--;
				} else {
					nameLetter = 90;
				}
				return;
			}
			if (action == RIGHT) {
				if (nameLetter < 90) {
					nameLetter++;
				} else {
					nameLetter = 65;
				}
				return;
			}
			if (keyCode == softKeyLeft) {
				if (nameIndex >= 2) {
					nameIndex++;
                    playerName = "" + nameChar0 + nameChar1 + nameChar2;
					insertScore(totalScore, currentLevel, playerName);
					releaseGameImages();
					releaseStepImages();
					loadCover();
					prevState = stateCover;
					state = stateHiscores;
					nameIndex = 0;

					releaseGameImages();
					releaseStepImages();
					loadCover();
					nameEntryActive = false;
					nameLetter = 65;
					return;
				} else {
					nameIndex++;
				}
			}
		} else {
			restartGame();
		}
	}
	/**
	 * Direction of the last key as an arrow state: 5 LEFT, 6 RIGHT, 7 UP, 8 DOWN, and 0 for other
	 * keys. Active notes carry the same values, so a hit is an equality test.
	 */
	private static byte lastKeyAction = 0;
	/**
	 * Notes alternate between the two columns at x 126 and 146; the hit window is the band from y
	 * 20 to 45.
	 */
	private static final int[] laneX = { 126, 146 };
	private static final int[] laneY = { 20, 45 };
	/**
	 * Height at which notes spawn; it moves to just above the button bar when that image loads at
	 * step 2.
	 */
	private static int noteBottom = 188;
	/**
	 * Game loop: each pass updates the current state, sleeps 150 ms and requests a repaint, about
	 * six updates per second. States without a branch only repaint. The loop never ends by itself,
	 * and an interruption is only printed.
	 */
	public void run() {
		while (true) {
			switch (state) {
			case stateLogo:
				logoTimer++;
				// The cover loads from the second tick onward, so the first logo frame appears
				// before the slower load.
				if (logoTimer >= 2 && !coverLoaded) {
					loadCover();
				}
				// Both conditions are needed: at least 45 ticks of logo and a successfully loaded
				// cover; otherwise the logo keeps running.
				if (coverLoaded && logoTimer > 45) {
					state = stateCover;
					releaseLogo();
				}
				break;

			case stateLoading:
				// loadStepImages sees loadStep before the increment, so steps 1 to 9 each load one
				// group and steps 0 and 10 load nothing. On reaching 11, the first level goes to
				// the story scroll and later levels go straight to play.
				loadStepImages();
				blinkToggle = !blinkToggle;
				if (++loadStep == 11) {
					if (currentLevel == 1) {
						state = stateStoryScroll;
					} else {
						state = statePlay;
					}
					blinkToggle = false;
					loadStep = 0;
				}
				break;
			case stateFailed:
				decrementTimer();
				break;
			case stateEnding:
				updateCountdown();
				break;
			case stateExit:
				exitGame();
				break;
			case stateStoryScroll:
				scrollStory();
				break;
			case statePlay:
				// Inside play, levelEnd only counts the timer down, a passed level runs the
				// celebration, and otherwise notes move.
				if (levelEnd) {
					decrementTimer();
				} else if (levelPass) {
					updateCelebration();
				} else {
					updatePlaying();
				}
				break;
			}
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				System.out.println(e);
			}
			repaint();
		}
	}

	/**
	 * Command-based menu path, mirroring the key handlers state by state. Each branch changes
	 * state and swaps the attached Commands so the soft-key labels fit the new screen, keeping
	 * cmdIndex and cmdVisible in step. Commands are ignored while paused.
	 */
	public void commandAction(Command cmd, Displayable disp) {
		if (disp != this)
			return;
		if (state == statePaused)
		{
			return;
		}
		switch( state )
		{
		case stateCover:
			if( cmd == cmdSelect )
			{
				stopSound();
				switch( menuCursor )
				{
				case optItem0:
					startLevel(1);
					removeCommand(cmdSelect);
					cmdIndex = -1;
					break;
				case optItem1:
					if( !isDemo )
					{
						prevState = state;
						state = stateLevelSelect;
                        addCommand(cmdBack);
                        cmdVisible = 1;
					}
					break;
				case optItem2:
					prevState = state;
					state = stateHelp;



					removeCommand(cmdSelect);
					cmdIndex = -1;
                    addCommand(cmdOk);
                    addCommand(cmdBack);
					cmdIndex = 3;
					cmdVisible = 1;
					break;
				case optItem3:
					if( !isDemo )
					{
						prevState = state;
						state = stateOptions;
                        addCommand(cmdBack);
						cmdVisible = 1;
					}
					break;
				case optItem4:
					prevState = state;
					state = stateHiscores;


					removeCommand(cmdSelect);
					cmdIndex = -1;
                    addCommand(cmdOk);
                    addCommand(cmdBack);
					cmdIndex = 3;
					cmdVisible = 1;
					break;
				case optItem5:
					if( !isDemo )
					{
						prevState = state;
						state = stateAbout;

						removeCommand(cmdSelect);

						cmdIndex = -1;

						addCommand(cmdOk);

						addCommand(cmdBack);

						cmdIndex = 3;

                        cmdVisible = 1;
					}
					break;
				case optItem6:
					exitGame();
					break;
				}
			}
			break;
		case statePlay:
			// During play, the start-game command opens the pause menu and swaps in Select and
			// Back.
			if( cmd == cmdStartGame )
			{
				state = statePauseMenu;


				removeCommand(cmdStartGame);
				cmdIndex = -1;
                addCommand(cmdSelect);

                addCommand(cmdBack);
				cmdIndex = 0;
				cmdVisible = 1;
			}
			break;
		case stateHelp:
			if( cmd == cmdBack )
			{
				// prevState stays -1 until some screen has been entered from another one, so Back
				// has no effect before that.
				if( prevState >= 0 )
				{
					helpPage = 1;
					state = prevState;
					menuCursor = 0;



					removeCommand(cmdOk);

					removeCommand(cmdBack);
					cmdIndex = -1;
					cmdVisible = -1;

                    addCommand(cmdSelect);

					cmdIndex = 0;
					// Returning to the pause menu needs Back as well as Select.
					if( state == statePauseMenu )
					{
                        addCommand(cmdBack);
						cmdVisible = 1;
					}
				}
			}
			break;
		case stateOptions:
			if( cmd == cmdBack )
			{
				state = stateCover;

				removeCommand(cmdBack);


				cmdVisible = -1;
			}
			// Unlike the key path, this toggle does not stop the playing tune.
			if( cmd == cmdSelect )
			{
				switch( optionIndex )
				{
				case optItem0:
					soundOn = !soundOn;
					break;
				case optItem1:
					vibrateOn = !vibrateOn;
					break;
				}
			}
			break;
		case stateAbout:
			if( cmd == cmdBack )
			{
				if( prevState >= 0 )
				{
					state = prevState;



					removeCommand(cmdOk);

					removeCommand(cmdBack);
					cmdIndex = -1;
					cmdVisible = -1;

                    addCommand(cmdSelect);

					cmdIndex = 0;
					if( state == statePauseMenu )
					{
                        addCommand(cmdBack);
						cmdVisible = 1;
					}
				}
			}
			break;
		case statePauseMenu:
			if( cmd == cmdBack )
			{
				state = statePlay;
				playMusic(0, -1);

				removeCommand(cmdSelect);

                removeCommand(cmdBack);
				cmdIndex = -1;
				cmdVisible = -1;

                addCommand(cmdStartGame);

				cmdIndex = 2;
			}
			if( cmd == cmdSelect )
			{
				switch( subMenuIndex )
				{
				case 0:
					state = statePlay;
					playMusic(0, -1);

					removeCommand(cmdSelect);

					removeCommand(cmdBack);
					cmdIndex = -1;
					cmdVisible = -1;

                    addCommand(cmdStartGame);

					cmdIndex = 2;
					break;
				case 1:
					prevState = statePauseMenu;
					state = stateHelp;

					removeCommand(cmdSelect);

					removeCommand(cmdBack);
					cmdIndex = -1;
					cmdVisible = -1;


                    addCommand(cmdOk);


                    addCommand(cmdBack);

					cmdIndex = 3;
					cmdVisible = 1;
					break;
				case 2:
					soundOn = !soundOn;
					break;
				case 3:
					prevState = statePauseMenu;
					state = stateHiscores;

					removeCommand(cmdSelect);

					removeCommand(cmdBack);
					cmdIndex = -1;
					cmdVisible = -1;


                    addCommand(cmdOk);


                    addCommand(cmdBack);

					cmdIndex = 3;
					cmdVisible = 1;
					break;
				case 4:
					prevState = statePauseMenu;
					state = stateAbout;

					removeCommand(cmdSelect);

					removeCommand(cmdBack);
					cmdIndex = -1;
					cmdVisible = -1;


                    addCommand(cmdOk);


                    addCommand(cmdBack);

					cmdIndex = 3;
					cmdVisible = 1;
					break;
				case 5:
					restartGame();
					removeCommand(cmdBack);
					cmdVisible = -1;
					break;
				case 6:
					midlet.exitApp();
					break;
				}
			}
			break;
		case stateHiscores:
			if( cmd == cmdBack )
			{
				if( prevState >= 0 )
				{
					state = prevState;



					removeCommand(cmdOk);

					removeCommand(cmdBack);
					cmdIndex = -1;
					cmdVisible = -1;

                    addCommand(cmdSelect);

					cmdIndex = 0;
					if( state == statePauseMenu )
					{
                        addCommand(cmdBack);
						cmdVisible = 1;
					}
				}
				else
				{
					restartGame();



					removeCommand(cmdOk);

					removeCommand(cmdBack);
					cmdIndex = -1;
					cmdVisible = -1;

                    addCommand(cmdSelect);

					cmdIndex = 0;
				}
			}
			break;
		case stateStoryScroll:
			if( cmd == cmdSelect )
			{
				state = statePlay;

				removeCommand(cmdSelect);

                addCommand(cmdStartGame);
				cmdIndex = 2;
				storyScrollY = 0;
				storyScrolling = true;
			}
			break;
		case stateEnding:
			if(cmd == cmdSelect)
			{
				// Select does nothing while countdownActive is set. Once it is clear, Select first
				// closes the text, then steps through the name letters, saving after the third; in
				// any other case it returns to the cover.
				if( countdownActive )
				{
					return;
				}
				if( endingTextActive  )
				{
					endingTextActive = false;
					return;
				}
				if ( nameEntryActive )
				{
					if( nameIndex < 2 )
					{
						nameIndex++;
					}
					else
					{
						nameIndex++;
                        playerName = "" + nameChar0 + nameChar1 + nameChar2;
						insertScore( totalScore, currentLevel, playerName );
						releaseGameImages();
						releaseStepImages();
						loadCover();
						prevState = stateCover;
						state = stateHiscores;

						removeCommand(cmdSelect);
						cmdIndex = -1;


                        addCommand(cmdOk);


                        addCommand(cmdBack);

						cmdIndex = 3;
						cmdVisible = 1;

					}
					nameLetter = 65;
					break;
				}

				restartGame();
			}
			break;
		case stateFailed:
		if( nameEntryActive )
		{
			if( nameIndex < 2 )
			{
				nameIndex++;
			}
			else
			{
				nameIndex++;
                playerName = "" + nameChar0 + nameChar1 + nameChar2;
				insertScore( totalScore, currentLevel, playerName );
				releaseGameImages();
				releaseStepImages();
				loadCover();
				prevState = stateCover;
				state = stateHiscores;

				removeCommand(cmdSelect);
				cmdIndex = -1;

                addCommand(cmdOk);

                addCommand(cmdBack);

				cmdIndex = 3;
				cmdVisible = 1;
			}
			nameLetter = 65;
			break;
		}
		restartGame();

		break;
		case stateLevelSelect:
			if( cmd == cmdBack )
			{
				state = stateCover;

				removeCommand(cmdBack);

				cmdVisible = -1;
			}
			if( cmd == cmdSelect )
			{
				startLevel( selectedLevel );

				removeCommand(cmdBack);
				cmdVisible = -1;

				removeCommand(cmdSelect);
				cmdIndex = -1;
			}
			break;
		}
    }

	/**
	 * Routes each key to the handler for the current screen; while paused, only '*' is accepted,
	 * and it restores the screen saved by hideNotify.
	 */
	protected void keyPressed( int keyCode )
	{
		switch( state )
		{
		case statePaused:
			if( keyCode == KEY_STAR )
			{
				state = lastState;
			}
			break;
		case stateLogo:
			ignoreKey( keyCode );
			break;
		case stateCover:
			handleCoverKey( keyCode );
			break;
		case statePlay:
			// During play, a key either pages the level story or is played as a step.
			if( !showingStory ) handleGameKeyDown( keyCode );
			else handleStoryBoxKey( keyCode );
			break;
		case stateLevelSelect:
			handleLevelSelectKey( keyCode );
			break;
		case stateHelp:
            handleHelpKey( keyCode );
			break;
		case stateOptions:
			handleOptionKey( keyCode );
			break;
		case stateAbout:
            handleAboutKey( keyCode );
			break;
		case stateDemoOver:
			restartGame();
			break;
		case statePauseMenu:
			handlePauseMenuKey( keyCode );
			break;
		case stateHiscores:
			handleHiscoreKey( keyCode );
			break;
		case stateStoryScroll:
			handleStoryScrollKey( keyCode );
			break;
		case stateEnding:
			handleNameInputKey( keyCode, false );
			break;
		case stateFailed:
			handleNameInputKey( keyCode, true );
			break;
        default:
			break;
		}
	}
	/**
	 * Only play reacts to key releases.
	 */
	protected void keyReleased( int keyCode )
	{
		switch( state )
		{
		case statePlay:
			handleGameKeyUp( keyCode );
			break;
		default:
			break;
		}
	}
	/**
	 * Chooses the painter for the current state; states without a case draw nothing new.
	 */
	public void paint( Graphics g )
	{
		switch( state )
		{
			case stateLogo:
				paintLogo( g );
				break;
			case stateLoading:
				drawLoading( g );
				break;
			case stateCover:
				paintCover( g );
				break;

			case stateDemoOver:
				paintDemoOver( g );
				break;
			case statePlay:
				paintGame( g );
				break;
			case stateHelp:
				paintHelp( g );
				break;
			case stateOptions:
				paintOptions( g );
				break;
			case stateAbout:
				paintAbout( g );
				break;
			case stateHiscores:
				paintHiscores( g, font);
				break;
			case statePauseMenu:
				paintPauseMenu( g );
				break;
			case stateStoryScroll:
				paintStoryScroll( g );
				break;
			case stateEnding:
				paintEnding( g );
				break;
			case stateFailed:
				paintResultOverlay( g );
				break;
			case stateLevelSelect:
				paintLevelSelect( g );
				break;
			case statePaused:
				paintPaused( g );
				break;
		}
	}

	/**
	 * Garbage collection is requested before asking the MIDlet to exit.
	 */
	private void exitGame()
	{
		System.gc();
		midlet.exitApp();
	}
	private void ignoreSound( int idx, int vol )
	{
		if( vibrateOn )
		{
		}
	}
	/**
	 * Stops whatever is playing and starts the Sound prepared by loadSound; idx and vol only
	 * appear in the log message. With sound off nothing plays, and a missing Sound ends in the
	 * printed exception.
	 */
	private static void playMusic( int idx, int vol )
	{
		try
		{
			if( soundOn )
			{
				stopSound();
				sound.play(0);
			}
		}
	catch( Exception e )
	{
		System.out.println( e + "play " + idx );
	}
	}
	/**
	 * Level 5 uses the tone data embedded in songData, and other levels read /danceN.ott; the
	 * second Sound argument, 1, is the tone-sequence format. Failures are printed and the previous
	 * Sound stays.
	 */
	private void loadSound( int index )
	{
		try
		{
			if( index == 5 )
			{
			sound = new Sound( songData[0], 1 );
			}
			else
			{
			sound = new Sound( readResource("/dance" + index + ".ott"), 1 );
			}
		}
		catch( Exception e )
		{
			System.out.println( e + "init Player " + index );
		}
	}
	/**
	 * Any exception, including one from a missing Sound before the first level, is caught and
	 * printed; idx only appears in that message.
	 */
	private static void stopSound()
		{
		int idx = 0;
		try
		{
			sound.stop();
		}
	catch( Exception e )
	{
		System.out.println( e + "stop Player " + idx );
	}
	}
	/**
	 * Opens the resource through the GameMIDlet class and returns the bytes delivered by a single
	 * read into a 1024-byte buffer, copied into an array of exactly that length.
	 */
	public byte[] readResource( String path ) throws Exception {
        DataInputStream dis = new DataInputStream(Class.forName("GameMIDlet").getResourceAsStream(path));
		byte[] b = new byte[1024];
		int len = dis.read(b);
        byte[] data = new byte[len];
        System.arraycopy(b, 0, data, 0, data.length);
        dis.close();
        return data;
	}
	/**
	 * Embedded tune for level 5, passed to the Sound constructor by loadSound.
	 */
	byte[][] songData = { {
			2, 74, 58, 64, 4, 1, -59, 28, -125, 16, 57, 5, 19, -86, 76, 65, 6, 32, 114, 10, 49, 84, -104,
			-126, 10, -64, -60, 20, 98, -87, 43, 4, 21, -127, -120, 40, -83, 82, 86, 8, 35, 2, -80, 81, -118, -92,
			-116, 16, 70, 5, 96, -94, 53, 73, 24, 32, -100, 11, -63, 68, -22, -110, 112, 65, 56, 23, -126, -119,
			-43, 36, -32, -125, 16, 57, 5, 24, -86, 76, 65, 6, 32, 114, 10, 39, 84, -104, -126, 10, -64, -60, 20,
			98, -87, 43, 4, 21, -127, -120, 40, -83, 82, 86, 8, 35, 2, -80, 81, -118, -92, -116, 16, 70, 5, 96, -94,
			53, 73, 24, 32, -100, 11, -63, 70, -86, -110, 112, 65, 56, 23, -126, -115, 85, 36, -32, -126, -80, 49,
			5, 21, -86, 74, -63, 5, 96, 98, 10, 57, 84, -107, -126, 9, -64, -60, 20, 114, -87, 39, 4, 19, -127,
			-120, 40, -27, 82, 78, 8, 35, 2, -80, 81, 26, -92, -116, 16, 70, 5, 96, -94, 53, 73, 24, 32, -100, 11,
			-63, 70, -86, -110, 112, 65, 56, 23, -126, -119, -43, 36, -32, -126, 48, 43, 5, 17, -86, 72, -63, 4, 96,
			86, 10, 35, 84, -111, -126, 8, -64, -84, 20, 98, -87, 35, 4, 17, -127, 88, 40, -59, 82, 70, 8, 39, 3,
			16, 81, 58, -92, -100, 16, 78, 6, 32, -93, 85, 73, 56, 32, -100, 11, -63, 68, -22, -110, 112, 81, -86,
			-96, -68, 20, 106, -87, 39, 0, 0}};
	private static Sound sound;
	/**
	 * Copies the w by h region at (x, y) of src into a new image: DirectUtils creates the image
	 * filled with ARGB 0, and the source is drawn shifted by (-x, -y) with LEFT | TOP.
	 */
	private Image createBufferImage(Image src, int x, int y, int w, int h) {
		Image im = DirectUtils.createImage(w, h, 0);
		Graphics g = im.getGraphics();
        g.drawImage(src, -x, -y, Graphics.LEFT | Graphics.TOP);
		return im;
	}
	private static Image imgDan = null;

	private static byte danW;
	private static byte danH;
	private static Image imgCmdBack;
	private static Image imgCmdFront;
	private static byte cmdStepW;
	private static byte cmdStepH;
	/**
	 * Loads level art in groups, one per loop tick, so the loading bar advances and garbage can be
	 * collected between groups. Sprite strips are divided into frames here: eight pause-menu rows,
	 * ten score digits, twelve level glyphs, eight arrows, ten by two dancer frames, three
	 * explosion and five value frames, four faces, and five by six firework frames. Step 9 must
	 * come last because initLevel uses the story-box size read at step 7. Errors are printed with
	 * the step number.
	 */
	private void loadStepImages() {

		try {
			if (loadStep == 1) {
				// Step 1 first drops the previous level's art and the cover images, then collects
				// garbage before loading.
				releaseStepImages();
				releaseCover();
				System.gc();
				if (imgBack == null) {
				imgBack = Image.createImage("/back.png");
				}
				imgCmdBack = Image.createImage("/cmdback.png");
				if (imgCmdFront == null) {
				imgCmdFront = Image.createImage("/cmdfront.png");
				}
				cmdStepW = (byte) imgCmdBack.getWidth();
				cmdStepH = (byte) (imgCmdBack.getHeight() / 8);
			}
			if (loadStep == 2) {
				imgProgress = Image.createImage("/star.png");
				progressW = (byte) (imgProgress.getWidth() / 2);
				progressH = (byte) imgProgress.getHeight();
				imgButton = Image.createImage("/btton.png");
				// Notes spawn directly above the button bar, whatever its height.
				noteBottom = screenHeight - imgButton.getHeight();
				imgScore = Image.createImage("/score.png");
				scoreDigitW = (byte) (imgScore.getWidth() / 10);
				scoreDigitH = (byte) imgScore.getHeight();
			}
			if (loadStep == 3) {
				imgPassOver = Image.createImage("/passover.png");
				passW = (byte) imgPassOver.getWidth();
				passH = (byte) (imgPassOver.getHeight() / 2);
				imgResult = Image.createImage("/result.png");
				if (imgLevel == null) {
					imgLevel = Image.createImage("/level.png");
				}
				levelW = (byte) (imgLevel.getWidth() / 12);
				levelH = (byte) imgLevel.getHeight();
			}
			if (loadStep == 4) {
				imgBg = Image.createImage("/bg" + currentLevel + ".png");
				imgArrow = Image.createImage("/arrow.png");
				arrowW = (byte) (imgArrow.getWidth() / 8);
				arrowH = (byte) imgArrow.getHeight();
				// arrowHalf is a quarter of the arrow height and is the tolerance used by every
				// hit-window test.
				arrowHalf = (byte) (arrowH / 4);
				imgXx = Image.createImage("/xx.png");
			}
			if (loadStep == 5) {
				imgDan = Image.createImage("/dan.png");
				danW = (byte) (imgDan.getWidth() / 10);
				danH = (byte) (imgDan.getHeight()/2);
			}
			if (loadStep == 6) {
				imgBoom = Image.createImage("/boom.png");
				effectFrames = 3;
				boomW = (byte) imgBoom.getWidth();
				boomH = (byte) (imgBoom.getHeight() / effectFrames);
				imgValue = Image.createImage("/value.png");
				valueW = (byte) imgValue.getWidth();
				valueH = (byte) (imgValue.getHeight() / 5);

			}
			if (loadStep == 7) {
				imgSmile = Image.createImage("/smile.png");
				smileW = (byte) (imgSmile.getWidth() / 4);
				smileH = (byte) imgSmile.getHeight();
				imgGirl = Image.createImage("/girl.png");
				imgBgText = Image.createImage("/bgtext.png");
				bgTextH = (byte) imgBgText.getHeight();
				// Centres the story box vertically; initLevel places the text area inside it.
				storyY = (screenHeight - bgTextH) / 2;
			}
			if (loadStep == 8) {
				imgRocket = Image.createImage("/rocket.png");
				rocketW = (byte) (imgRocket.getWidth() / 5);
				rocketH = (byte) (imgRocket.getHeight() / 6);
				imgBonus = Image.createImage("/50.png");
				loadSound(currentLevel);
			}
			if (loadStep == 9) {
				initLevel();
				System.gc();
			}

		} catch (Exception e) {

			System.out.println(e + "  step=" + loadStep);
		}
	}

	private static Image imgRocket = null;
	private static byte rocketW;
	private static byte rocketH;

	/**
	 * Called before a new level loads and when the game returns to the cover, so only one level's
	 * art is held at a time.
	 */
	private void releaseStepImages() {

		imgDan = null;
		imgBg = null;
		imgBgText = null;
		imgRocket = null;
		imgGirl = null;
		imgBoom = null;
		imgArrow = null;
		imgResult = null;
		imgXx = null;
		imgValue = null;
		imgRes1 = null;
		imgRes2 = null;
		imgRes3 = null;
		imgLevel = null;
		imgButton = null;
		imgScore = null;
		imgProgress = null;
		imgPassOver = null;
		imgSmile = null;
		imgBonus = null;
		imgLevel = null;
		System.gc();
	}

	/**
	 * Reloads the girl and text-box images for the ending, since releaseGameImages dropped them
	 * when the last level's story closed.
	 */
	private void loadPassImages() {
		try {
			imgGirl = Image.createImage("/girl.png");
			imgBgText = Image.createImage("/bgtext.png");
		} catch (Exception e) {
			System.out.println("load pass image error" + e);
		}
	}
	/**
	 * Frees the story-box images and text once the level's story has been dismissed;
	 * loadPassImages reloads them for the ending.
	 */
	private void releaseGameImages() {
		imgGirl = null;
		imgBgText = null;
		imgTemp = null;
        storyText = null;
    }
	static int debugLevel = 1;
	static boolean debugEnabled =false;
	static int debugPrimaryIndex = -1;
	static int debugSecondaryIndex = -1;
	/**
	 * Play key handling. After a pass, once the celebration timer is 0, any key moves on to
	 * nextLevel; otherwise the left soft key opens the pause menu. Next, while the level badge is
	 * up (firstFrame), a key only ends the badge. Otherwise a direction key becomes lastKeyAction
	 * and is tested against the notes.
	 */
	private void handleGameKeyDown( int keyCode )
	{
        if( levelPass && resultTimer  == 0)
		{
			nextLevel();
            }
		else if( keyCode == softKeyLeft )
		{
			state = statePauseMenu;
			stopSound();
            }
		if (firstFrame)
		{
			firstFrame = false;
			return;
		}
        clearKeyFlags();
		switch( getGameAction(keyCode) )
		{
		case UP:
			lastKeyAction = 7;
			break;
		case DOWN:
			lastKeyAction = 8;
			break;
		case RIGHT:
			lastKeyAction = 6;
			break;
		case LEFT:
			lastKeyAction = 5;
			break;
		default:
			lastKeyAction = 0;
			break;
		}
		// Only direction keys are judged; other keys neither hit nor miss.
		if( lastKeyAction > 0 ) tryHitNote();
	}

	private static boolean keyFlagA = false;
	private static boolean keyFlagB = false;
	private static boolean keyFlagC = false;
	private static boolean keyFlagD = false;
	/**
	 * Releases only clear the flags; no direction needs a release action.
	 */
	private void handleGameKeyUp( int keyCode )
	{
		clearKeyFlags();
		switch( getGameAction( keyCode ) )
		{
		case UP:
		case DOWN:
		case RIGHT:
		case LEFT:
		default:
			break;
		}
	}
	private void clearKeyFlags()
	{
		keyFlagA = false;
		keyFlagB = false;
		keyFlagC = false;
		keyFlagD = false;
	}
	private void decrementTimer()
	{
		if( resultTimer > 0 )
			resultTimer--;
	}

	/**
	 * Takes the first free effect slot; when all ten are busy, the effect is dropped. A plain
	 * effect is an explosion at the given point lasting effectFrames ticks. A firework ignores
	 * the point and places a firework of random row 1 to 6 at x 30 to 117 and y 10 to 78, lasting
	 * 5 ticks, one per animation column.
	 */
	private static void spawnParticle( int startX, int startY, boolean firework )
	{
		for( int i = 0; i < effectList.length; i++ )
		{
			if( effectList[i][0] == 0 )
			{
				if( !firework )
				{
					effectList[i][0] = effectFrames;
					effectList[i][3] = 0;
					effectList[i][1] = startX;
					effectList[i][2] = startY;
				}
				else
				{
					effectList[i][0] = 5;
					effectList[i][3] = 1 + randomIndex( 6 );
					effectList[i][1] = 30 + randomIndex( 88 );
					effectList[i][2] = 10 + randomIndex( 69 );
				}
				break;
			}
		}
	}
	/**
	 * Each tick ages every active effect by one; a slot is free again when it reaches 0.
	 */
	private void updateParticles()
	{
		for( int i = 0; i < effectList.length; i++ )
		{
			if( effectList[i][0] > 0 )
			{
				effectList[i][0]--;
			}
		}
	}
	/**
	 * Level failed: marks name entry if the score beats the table, shows the result for 30 ticks
	 * (about 4.5 seconds) and switches to the result state.
	 */
	private void failLevel()
	{
        if( isHiscore(totalScore) )
		{
			nameEntryActive = true;
		}
		resultTimer = 30;
		state = stateFailed;
    }

	/**
	 * Pass celebration, run once per tick while levelPass is set. Effects age, and while
	 * resultTimer is above 20, two fireworks spawn per tick, which from 35 lasts 15 ticks. Once
	 * resultTimer falls below 20, paintGame shows the result box, and at 0 a key starts the next
	 * level.
	 */
	private void updateCelebration()
	{
        blinkToggle = !blinkToggle;
		updateParticles();
		decayEffects();
		if( resultTimer > 20 )
		{
			spawnParticle( 0, 0, true );
			spawnParticle( 0, 0, true );
		}

		if( resultTimer > 0 )
		{
			resultTimer--;
		}
	}

	/**
	 * Runs when the level's last note is hit or missed. The hit rate is in whole percent and must
	 * exceed the threshold. Example: 45 hits of 80 gives 56, above level 1's 50; 40 of 80 gives
	 * exactly 50 and fails.
	 */
	private void checkLevelClear()
	{
		stopSound();
		System.out.println( notesTotal );
		System.out.println( notesHit );
		passPercent = notesHit * 100 / notesTotal;
		if( passPercent > levelParams[currentLevel - 1][0] )
		{
			levelPass = true;
			resultTimer = 35;
		}
		else
		{
			failLevel();
		}
	}

	/**
	 * Nothing moves while the level badge is up. The dancer frame danceFrame cycles from 0 to 18:
	 * every tick during a streak, otherwise every fourth tick through danceBeat, and only after
	 * the first hit has set dancing.
	 */
	private void updatePlaying()
	{
		if( !firstFrame )
		{
            blinkToggle = !blinkToggle;
			updateParticles();
			decayEffects();
            tickCount++;
			if( dancing )
			{
				if( comboActive )
				{
					if( danceFrame < 18 )
					{
						danceFrame++;
					}
					else
					{
						danceFrame = 0;
					}
				}
				else if( danceBeat == 3 )
				{
					danceBeat = 0;
					if( danceFrame < 18 )
					{
						danceFrame++;
					}
					else
					{
						danceFrame = 0;
					}
                }
				else
				{
					danceBeat++;
				}
			}
            updateNotes();
		}
	}
	/**
	 * The score popup rises 3 pixels and the face 1 pixel per tick during the popup's 8 ticks; the
	 * +50 banner rises 1 pixel per tick for 10 ticks.
	 */
	private void decayEffects()
	{
		if( valueTimer > 0 )
		{
			hintY -= 3;
			valueTimer--;
			smileY--;
		}
        if( bonusTimer > 0 )
		{
			bonusTimer--;
			bonusY--;
		}
	}

	private static int tickCount = 0;
	private static boolean levelEnd = false;
	private static boolean levelPass = false;
	private static byte danceFrame = 0;
	private static final byte ringMax = 19;
	private static byte danceBeat;
	private static boolean dancing = false;
	private static boolean blinkToggle;
	/**
	 * noteList slots are [state, x, y, marker ticks]. State 0 is free; 1 to 4 is a note still
	 * below the window, drawn with arrow frames 0 to 3; 5 to 8 is an active note whose value is
	 * the direction key that hits it; 9 is a miss marker shown for the ticks in column 3.
	 */
	private static int[][] noteList;
	private static boolean laneToggle;
	private static int directionCount;
	private static int noteRise;
	private static int lastNote = -1;
	private static int spawnTimer = 0;
	private static int spawnBase = 0;
	private static int spawnRange = 0;
	private static int hitStreak = 0;
	private static int notesSpawned = 0;
	private static int notesHit = 0;
	private static int passPercent;
	/**
	 * Per tick, spawns a note when the gap has run out and sets a new gap of spawnBase plus 0 to
	 * spawnRange - 1 ticks, for example 3 to 6 on level 1. Each live note rises noteRise pixels. A
	 * note in states 1 to 4 becomes active (+4) once its top is inside the window, and an active
	 * note whose lower part has passed above y 20 is a miss. A slot frees up once its note is
	 * above the screen or a marker's ticks run out.
	 */
	private synchronized void updateNotes()
	{
		if( spawnTimer > 0 )
		{
			spawnTimer--;
		}
		else
		{
			spawnNote( randomIndex( directionCount ) );
			spawnTimer = spawnBase + randomIndex( spawnRange );
		}
		for( int i = 0; i < noteList.length; i++ )
		{
			if( noteList[i][0] > 0 )
			{
				if( noteList[i][0] < 5 )
				{
					if( noteList[i][2] < laneY[1] - arrowHalf ) noteList[i][0] += 4;
				}
				else if( noteList[i][0] < 9 )
				{
					if( noteList[i][2] + arrowH - arrowHalf < laneY[0] ) missNote( i );
				}
				if( noteList[i][2] > -arrowH ) noteList[i][2] -= noteRise;
				else noteList[i][0] = 0;
			}
			if( noteList[i][0] > 8 )
			{
				if( noteList[i][3] > 0 ) noteList[i][3]--;
				else noteList[i][0] = 0;
			}
		}
	}

	/**
	 * Stops once the level's note count is reached; when the list is full, the spawn is skipped
	 * without being counted. direction is 0 to directionCount - 1, so level 1 gives
	 * only LEFT and RIGHT notes. Columns alternate, and the last note spawned is remembered as
	 * lastNote so that resolving it ends the level.
	 */
	private void spawnNote( int direction )
	{
		if( notesSpawned >= levelParams[currentLevel - 1][1] ) return;
		for( int i = 0; i < noteList.length; i++ )
		{
			if( noteList[i][0] == 0 )
			{
				noteList[i][0] = 1 + direction;
				noteList[i][2] = noteBottom;
				if( laneToggle ) noteList[i][1] = laneX[0];
				else noteList[i][1] = laneX[1];
				laneToggle = !laneToggle;
				notesSpawned++;
				if( notesSpawned == levelParams[currentLevel - 1][1] )
				{
					lastNote = i;
				}
				break;
			}
		}
	}
	/**
	 * Turns the note into a miss marker for 6 ticks, breaks the streak, applies the miss penalty
	 * through scoreHit and counts the note; missing the final note ends the level.
	 */
	private void missNote( int idx )
	{
		hitStreak = 0;
		noteList[idx][0] = 9;
		noteList[idx][3] = 6;
		scoreHit();
		notesTotal++;
		if( idx == lastNote ) checkLevelClear();
	}
	/**
	 * Judges a key against the nearest note. It is a hit only when the direction matches and the
	 * arrow overlaps the window: y + arrowH - arrowHalf above 20 and y + arrowHalf below 45, so
	 * with arrowH 16 and arrowHalf 4, y must be 9 to 40. A wrong key, or a key pressed while that
	 * note is still inactive, counts as a miss of it. Any press that is not a hit ends the streak.
	 */
	private synchronized void tryHitNote()
	{
		boolean handled = false;
		int nearest = findNearestNote();
		if( noteList[nearest][0] > 0 && noteList[nearest][0] < 9 )
		{
			if( noteList[nearest][0] == lastKeyAction && noteList[nearest][2] + arrowH - arrowHalf > laneY[0] && noteList[nearest][2] + arrowHalf < laneY[1] )
			{
				handled = true;
				noteList[nearest][0] = 0;
				spawnParticle( noteList[nearest][1], noteList[nearest][2], false );
				notesHit++;
				notesTotal++;
				hitStreak++;
				scoreHit();
				if( nearest == lastNote ) checkLevelClear();
			}
			else
			{
				missNote( nearest );
			}
		}
		if( !handled ) hitStreak = 0;
	}
	/**
	 * Returns the live note highest on screen that has not yet left the window from above. When
	 * none qualifies, it returns 0, and the caller's state check rejects a free slot. A miss
	 * marker can also be returned, and then the press only ends the streak.
	 */
	private int findNearestNote()
	{
		int idx = 0;
		int first;
		for( first = 0; first < noteList.length; first++ )
		{
			if( noteList[first][0] > 0 && noteList[first][2] >= laneY[0] - arrowH + arrowHalf )
			{
				idx = first;
				break;
			}
		}
		for( int i = first + 1; i < noteList.length; i++ )
		{
			if( noteList[i][0] > 0 && noteList[i][2] >= laneY[0] - arrowH + arrowHalf && noteList[i][2] < noteList[idx][2] ) idx = i;
		}
		return idx;
	}
	/**
	 * Scores the last judgement from hitStreak. A streak of 1 to 2 gives +5, 3 to 5 gives +10, and
	 * 6 to 8 gives +15 with a face. At 9 and above a hit gives +20, with three fireworks per hit
	 * from 11 to 19, or +50 with the banner and six fireworks at 30, 40 and so on; a streak of 20
	 * gives +20 because 20 / 10 is not above 2. A streak of 0 is a miss: -10, and failCount grows.
	 * passCount counts hits at streak 9 and above.
	 */
	private void scoreHit()
	{
		hintY = laneY[0] + 3;
		int points = 0;
		smileFrame = 0;
		smileY = 80;
		if( hitStreak > 0 )
		{
            dancing = true;
			comboActive = true;
			if( hitStreak > 8 )
			{
				if( hitStreak > 10 && hitStreak < 20 )
				{
					for( int i = 0; i < 3; i++ )
					{
						spawnParticle( 0, 0, true );
					}
				}
				valueFrame = 4;
				if( ( hitStreak / 10 ) > 2 && hitStreak % 10 == 0 )
				{
						points = 50;
					bonusTimer = 10;
                    bonusY = 108;
					for( int i = 0; i < 6; i++ )
					{
						spawnParticle( 0, 0, true );
					}
				}
				else
				{
					points = 20;
				}
				addScore( points );
				scoreHint = "+" + points;
				passCount++;
				smileFrame = (byte) ( 2 + randomIndex( 2 ) );
			}
			else if( hitStreak > 5 )
			{
				valueFrame = 3;
				addScore( 15 );
				scoreHint = "+15";
				smileFrame = 1;
			}
			else if( hitStreak > 2 )
			{
				valueFrame = 2;
				addScore( 10 );
				scoreHint = "+10";
			}
			else
			{
				valueFrame = 1;
				addScore( 5 );
				scoreHint = "+5";
			}
			valueTimer = 8;
		}
		else
		{
			comboActive = false;
			smileFrame = 4;
			valueFrame = 0;
			addScore( -10 );
			failCount++;
			scoreHint = "-10";
			valueTimer = 8;
		}
	}
	/**
	 * Starts a new game at the given level: the score is zeroed here and only here, the cover art
	 * is released and the loading state takes over.
	 */
	private void startLevel( int level )
	{
		currentLevel = (byte) level;
		totalScore = 0;
        splitScoreDigits( totalScore );
		releaseCover();
        state = stateLoading;
	}

	private static byte currentLevel = 1;
	private static String storyText;
	private static byte bgTextH;
	private static int storyY;
	private static Image imgGirl;
	private static Image imgBgText;

	/**
	 * Per-level reset, run at loading step 9. It clears the counters, the name-entry letters and
	 * the text paging, sets the level's story text and shows it first (showingStory). It also
	 * places the text area 20 pixels in from the left and 5 pixels inside the story box, 136
	 * pixels wide.
	 */
	private void initLevel()
	{

		tickCount   = 0;
        badgeTimer  = 8;
        resultTimer     = 0;
		notesSpawned = 0;
        nameEntryActive  = false;
        storyScrollY = 0;
        countdownTimer      = 0;
        nameChar2 = 'A';
        nameChar1 = 'A';
        nameChar0 = 'A';
        nameLetter = 65;
        nameIndex = 0;
		firstFrame  = true;
        bonusTimer      = 0;
        textOffset = 0;
        textNextIndex = 0;
        showingStory = true;
		switch( currentLevel )
		{
        case 1:
            storyText = "这是一个小镇街头的简易舞台，人们总是会在无聊的夜晚去街上看热舞表演。不过即使观众不多，也是Kure打出名气的机会，好好表现！";
			break;
		case 2:
            storyText = "努力的付出终于取得了回报，S市的舞台下，观众正期待着看到舞蹈新秀Kure的精彩表演。";
			break;
		case 3:
            storyText = "Kure接到了B省旅游节晚会的邀请，来到这里表演独舞，来参加旅游节的不乏国内国际上有头有脸的人物，努力把握这次机会哦！";
			break;
		case 4:
            storyText = "是金子总会闪光，国家舞蹈团的正式聘请，正是对Kure这数年不不懈努力的肯定。";
			break;
		case 5:
            storyText = "站在A市国际舞台上，面对台下不同肤色不同种族的观众，Kure的心里暗暗决心，一定要用最出色的表演，让自己成为一颗耀眼的、永恒的明星！";
			break;
		}
        setTextArea( 20, storyY + 5, 136, bgTextH - 10 );
        resetLevel();
    }
	private static boolean firstFrame = false;

	private static boolean showingStory = false;
	private static int notesTotal = 0;
	/**
	 * Clears the note and effect slots and the judging counters, then applies this level's tuning
	 * and note count.
	 */
	private void resetLevel()
	{
        levelEnd =  false;
        levelPass =  false;
        danceFrame =  0;
        dancing = false;
		for( int i = 0; i < noteList.length; i++ ) noteList[i][0] = 0;
		for( int i = 0; i < effectList.length; i++ ) effectList[i][0] = 0;
		lastNote = -1;
		danceBeat = 0;
		spawnTimer = 0;
		valueTimer = 0;
		passCount = 0;
		failCount = 0;
		hitStreak = 0;
		notesHit = 0;
		notesTotal = 0;
		comboActive = false;
        setLevelParams( currentLevel );
		System.gc();
	}
    private static int[][] levelParams;
	/**
	 * Tuning per level. directionCount is how many directions appear (2 gives LEFT and RIGHT, 3 adds
	 * UP, 4 gives all four), noteRise is how many pixels a note rises per tick, and spawnBase and
	 * spawnRange set the gap between notes. Level 1 has 80 notes and needs more than 50 percent;
	 * level 5 has 200 and needs more than 90.
	 */
	private void setLevelParams(int level) {
		switch (level) {
		case 1:
			directionCount = 2;
			noteRise  = 6;
			spawnBase = 3;
			spawnRange = 4;
			levelParams[currentLevel - 1][1] = 80;
			levelParams[currentLevel - 1][0] = 50;
			break;
		case 2:
			directionCount = 3;
			noteRise  = 7;
			spawnBase = 2;
			spawnRange = 5;
			levelParams[currentLevel - 1][1] = 110;
			levelParams[currentLevel - 1][0] = 60;
			break;
		case 3:
			directionCount = 4;
			noteRise  = 8;
			spawnBase = 2;
			spawnRange = 4;
			levelParams[currentLevel - 1][1] = 140;
			levelParams[currentLevel - 1][0] = 70;
			break;
		case 4:
			directionCount = 4;
			noteRise  = 9;
			spawnBase = 2;
			spawnRange = 4;
			levelParams[currentLevel - 1][1] = 170;
			levelParams[currentLevel - 1][0] = 80;
			break;
		case 5:
			directionCount = 4;
			noteRise  = 10;
			spawnBase = 1;
			spawnRange = 4;
			levelParams[currentLevel - 1][1] = 200;
			levelParams[currentLevel - 1][0] = 90;
			break;
		}
	}

	/**
	 * After a pass: the demo stops after level 2, and levels below 5 move on to loading the next
	 * level with the score kept. After level 5 the ending opens, with its text chosen by total
	 * score (above 12000, above 10000, or lower) and name entry if the score qualifies.
	 */
	private void nextLevel() {
		if (isDemo && currentLevel == 2) {
			stopSound();
			state = stateDemoOver;
			return;
		}
		if (currentLevel < 5) {
			stopSound();
			currentLevel++;
			selectedLevel = currentLevel;
			state = stateLoading;
		} else {
            if( isHiscore(totalScore) )
			{
				nameEntryActive = true;
			}
			stopSound();
			loadPassImages();

			textNextIndex = 0;
			textOffset = 0;
			endingTextActive = true;
			if( totalScore > 12000 )
			{
                storyText = "Kure完美无暇的表演，震惊了全世界，她的舞蹈成为了众多从事热舞事业的青年人的努力目标，然而此后的数十年间，也无人能够达到如她般无可挑剔的顶峰。她成了全世界观众心目中舞动着的女神。";
			}
			else if( totalScore > 10000 )
			{
                storyText = "Kure是幸运的，她不仅得到了全世界观众的认可，成为了一位世界级的舞蹈明星，更得到了Y国的王子的倾幕，因而成就了一段浪漫姻缘。";
			}
			else
			{
                storyText = "Kure终于让自己站在了国际舞台上，然而她只是群星中的不那么耀眼的一颗，会有人记住她的名字，也终究会被人遗忘。Kure就这样，波澜不惊地继续着她的热舞生涯。";
            }
			state = stateEnding;
			levelPass = false;
            levelEnd = false;
		}
	}
	private static byte[] scoreDigits;
	/**
	 * Adds or subtracts points, never letting the total go below zero, and refreshes the display
	 * digits.
	 */
	private static void addScore( int inc )
	{
		totalScore += inc;
		if( totalScore < 0 ) totalScore = 0;
        updateScoreDigits();
    }
	/**
	 * Five display digits, least significant first; totals of 100000 or more show only their last
	 * five digits.
	 */
	private static void updateScoreDigits()
	{
		scoreDigits[0] = (byte) ( totalScore % 10 );
		scoreDigits[1] = (byte) ( totalScore / 10 % 10 );
		scoreDigits[2] = (byte) ( totalScore / 100 % 10 );
		scoreDigits[3] = (byte) ( totalScore / 1000 % 10 );
		scoreDigits[4] = (byte) ( totalScore / 10000 % 10 );
	}
	/**
	 * Adds a single-digit value to one display digit and carries into the next; carries beyond
	 * digit 4 are dropped. Example: digits 8, 9, 4 plus 3 at digit 0 give 1, 0, 5.
	 */
	private static void carryDigit( int digitIdx, int value )
	{
		if( value >= 10 || digitIdx >= 5 || digitIdx < 0 )
		{
		return;
		}
		scoreDigits[digitIdx] += value;
		if( scoreDigits[digitIdx] > 9 )
		{
			scoreDigits[digitIdx] -= 10;
			carryDigit( digitIdx + 1, 1 );
        }
	}
	/**
	 * Same split as updateScoreDigits, taken from totalScore.
	 */
	private void splitScoreDigits( int scoreValue )
	{
		scoreDigits[4] = (byte) ( totalScore / 10000 % 10 );
		scoreDigits[3] = (byte) ( totalScore / 1000 % 10 );
		scoreDigits[2] = (byte) ( totalScore / 100 % 10 );
		scoreDigits[1] = (byte) ( totalScore / 10 % 10 );
		scoreDigits[0] = (byte) ( totalScore % 10 );
	}
	private static Image imgRes1 = null;
	private static Image imgRes2;
	private static Image imgRes3;
	private static Image imgLevel;
	private static byte levelW;
	private static byte levelH;
	private static Image imgPassOver;
	private static byte passW;
	private static byte passH;
	private static Image imgResult;
	private static int passCount;
	private static int failCount;
	/**
	 * Draws play and its overlays in this order: background, score bar (except under the pause
	 * menu), then either the story box or the dancer, lane and notes. The lane and notes are
	 * replaced by the result box once the celebration timer is under 20 ticks, and popups, effects
	 * and the level badge follow.
	 */
	private void paintGame( Graphics g )
	{
		g.setClip(0,0,screenWidth,screenHeight);
		g.setColor(colorBlack);
		g.fillRect(0,0,screenWidth,screenHeight);
		g.drawImage( imgBg, 0, 0, Graphics.LEFT | Graphics.TOP );
		if( state != statePauseMenu ) paintScoreBar( g );
		g.setClip(0,0,screenWidth,screenHeight);
		if( showingStory )
		{
			paintStoryBox( g );
		}
		else
		{
			g.setClip(60, 70, danW, danH );
			// dan.png holds ten frames per row in two rows; danceFrame 13, for example, is column 3
			// of row 1.
			g.drawImage( imgDan, 60 - danceFrame%10 *danW, 70 -danceFrame/10* danH, Graphics.LEFT|Graphics.TOP );
			if( !levelPass )
			{
				paintLane( g );
				paintNotes( g );
			}
			else if( resultTimer < 20 )
			{
				paintResult( g );
			}
			paintHud( g );
			paintParticles( g );
			if( firstFrame )
			{
				paintLevelBadge( g );
			}
		}
		if( levelEnd )
		{
			paintPause( g );
		}
	}

	/**
	 * Also stores the index returned by drawWrappedText, which handleStoryBoxKey uses to choose
	 * between the next page and closing the story.
	 */
	private void paintStoryBox(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(imgGirl, 88, storyY, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(imgBgText, 0, storyY, Graphics.LEFT | Graphics.TOP);
		textNextIndex = drawWrappedText( g, storyText, 0, colorRed, colorYellow);
	}
	private static byte effectFrames;
	private static Image imgBoom;
	private static int boomW;
	private static int boomH;
	/**
	 * Explosion frames are stacked vertically and shown in order as the ticks run out. Firework
	 * frames run across the columns as ticks fall from 5 to 1, and kind picks the row.
	 */
	private void paintParticles( Graphics g )
	{
		for( int i = 0; i < effectList.length; i++ )
		{
			if( effectList[i][0] > 0 )
			{
				if( effectList[i][3] == 0 )
				{
					g.setClip(effectList[i][1], effectList[i][2], boomW, boomH );
					g.drawImage( imgBoom, effectList[i][1], effectList[i][2] - ( effectFrames - effectList[i][0] ) * boomH, Graphics.LEFT | Graphics.TOP );
				}
				else
				{
					g.setClip(effectList[i][1], effectList[i][2], rocketW, rocketH );
					g.drawImage( imgRocket, effectList[i][1] - (5 - effectList[i][0]) * rocketW, effectList[i][2] - ( effectList[i][3] - 1 ) * rocketH, Graphics.LEFT | Graphics.TOP );
				}
			}
		}
	}
	private void paintPause( Graphics g )
	{
		g.setClip(0,0,screenWidth,screenHeight);
	}
	/**
	 * Pass result box: the top half of passover.png, then hits at streak 9 or more, misses and the
	 * hit percentage, right-aligned at x 128.
	 */
	private void paintResult(Graphics g) {
		fillRoundBox(g, 20, 30, 136, 148, 15, 0x5b41a1);
        g.setClip((screenWidth - passW) / 2, 54, passW, passH);
		g.drawImage(imgPassOver, (screenWidth - passW) / 2, 54, Graphics.LEFT | Graphics.TOP);

		g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(imgResult, (screenWidth - imgResult.getWidth()) / 2, 104, Graphics.LEFT | Graphics.TOP);

		drawNumber(g, passCount, 128, 104);
		drawNumber(g, failCount, 128, 123);
		drawNumber(g, passPercent, 128, 143);
	}
	/**
	 * Failed-level screen over the frozen game. While resultTimer runs, it shows the result box
	 * with the lower half of passover.png; afterwards it shows the name-entry box if the score
	 * qualified.
	 */
	private void paintResultOverlay(Graphics g) {
		paintGame(g);
		if (resultTimer > 0) {
			fillRoundBox(g, 20, 30, 136, 148, 15, 0x5b41a1);
            g.setClip((screenWidth - passW) / 2, 54, passW, passH);
            g.drawImage(imgPassOver, (screenWidth - passW) / 2, 54 - passH, Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(imgResult, (screenWidth - imgResult.getWidth()) / 2, 104, Graphics.LEFT | Graphics.TOP);
			drawNumber(g, passCount, 128, 104);
			drawNumber(g, failCount, 128, 123);
			drawNumber(g, passPercent, 128, 143);
		} else {
			if (nameEntryActive) {
				paintNameEntry(g);
			}
		}
	}
	private static Image imgArrow;
	private static byte arrowW;
	private static byte arrowH;
	private static byte arrowHalf;
	private static Image imgXx;

	/**
	 * Double green frame around the hit window, from x 116 to 171 and y 20 to 45.
	 */
	private void paintLane(Graphics g)
	{
		g.setClip(0,0,screenWidth,screenHeight);
		g.setColor( colorGreen );
		int lx = laneX[0] - 10;
		int lw = screenWidth - lx - 5;
		g.drawRect( lx, laneY[0], lw, laneY[1] - laneY[0] );
		g.drawRect( lx + 1, laneY[0] + 1, lw - 2, laneY[1] - laneY[0] - 2 );
	}
	/**
	 * The clip stops at noteBottom, so new notes stay hidden under the button bar until they rise.
	 * The arrow frame is the state minus 1, and miss markers draw xx.png instead.
	 */
	private void paintNotes( Graphics g )
	{
		g.setClip(0, 0, screenWidth, noteBottom );
		for( int i = 0; i < noteList.length; i++ )
		{
			if( noteList[i][0] > 0 && noteList[i][0] < 9 )
			{
				g.setClip(noteList[i][1], noteList[i][2], arrowW, arrowH );
				g.drawImage( imgArrow, noteList[i][1] - ( noteList[i][0] - 1 ) * arrowW, noteList[i][2], Graphics.LEFT | Graphics.TOP );
			}
			else if( noteList[i][0] > 8 )
			{
				g.setClip(0,0,screenWidth,screenHeight);
				g.drawImage( imgXx, noteList[i][1] + 2, noteList[i][2], Graphics.LEFT | Graphics.TOP );
			}
		}
	}
	private static Image imgValue;
	private static byte valueW;
	private static byte valueH;
	private static byte valueTimer;
	private static byte valueFrame;
	private static String scoreHint;
	private static int hintY;
	/**
	 * The popup, text and face are drawn only during the popup's 8 ticks; the +50 banner replaces
	 * the text while its own timer runs.
	 */
	private void paintHud(Graphics g){
        if (valueTimer > 0) {
			g.setClip(10, hintY, valueW, valueH);
			g.drawImage(imgValue, 10, hintY - valueFrame * valueH, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, screenWidth, screenHeight);

            if (bonusTimer > 0) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(imgBonus, 20, bonusY, Graphics.LEFT | Graphics.TOP);
            } else {
                if (blinkToggle) {
					g.setColor(colorCyan);
				} else {
					g.setColor(colorWhite);
				}
				g.drawString(scoreHint, 70, hintY + valueH + 8, Graphics.LEFT | Graphics.TOP);
			}
            if (smileFrame > 0) {
				g.setClip(25, smileY, smileW, smileH);
				g.drawImage(imgSmile, 25 - (smileFrame - 1) * smileW, smileY, Graphics.LEFT | Graphics.TOP);
			}

		}
        }
    private static int bonusY = 128;

	private static boolean comboActive = false;

    /**
     * bonusTimer counts the +50 banner's ticks. The level badge uses level.png's twelve glyphs:
     * glyph 0 on the left, glyph 1 on the right and glyph level + 1 in the middle, so level 3 uses
     * glyph 4; two-digit levels use glyph 11 and the units glyph. Each call also counts
     * badgeTimer down and clears firstFrame at 0, which releases play.
     */
    private static byte bonusTimer = 0; private void paintLevelBadge(Graphics g )
	{
		if( currentLevel < 11 )
		{
			g.setClip(72 - levelW, 89, levelW, levelH );
			g.drawImage( imgLevel, 72 - levelW, 89, Graphics.LEFT | Graphics.TOP );
			g.setClip(104, 89, levelW, levelH );
			g.drawImage( imgLevel, 104 - levelW, 89, Graphics.LEFT | Graphics.TOP );
			g.setClip(76, 89, levelW, levelH );
			g.drawImage( imgLevel, 76 - ( currentLevel + 1 ) * levelW, 89, Graphics.LEFT | Graphics.TOP );
		}
		else
		{
			g.setClip(58 - levelW, 89, levelW, levelH );
			g.drawImage( imgLevel, 58 - levelW, 89, Graphics.LEFT | Graphics.TOP );
			g.setClip(118, 89, levelW, levelH );
			g.drawImage( imgLevel, 118 - levelW, 89, Graphics.LEFT | Graphics.TOP );
			g.setClip(88 - levelW, 89, levelW, levelH );
			g.drawImage( imgLevel, 88 - 12 * levelW, 89, Graphics.LEFT | Graphics.TOP );
			g.setClip(88, 89, levelW, levelH );
			g.drawImage( imgLevel, 88 - ( currentLevel % 10 + 1 ) * levelW, 89, Graphics.LEFT | Graphics.TOP );
		}
		if( badgeTimer > 0 )
		{
			badgeTimer--;
		}
		else
		{
			firstFrame = false;
		}
	}

	private static Image imgButton;
	private static Image imgScore;
	private static byte scoreDigitW;
	private static byte scoreDigitH;

	/**
	 * Draws the button bar, the five score digits from the digit strip (most significant at x 45)
	 * and a progress star that moves along x 105 to 155 as notes spawn. Example: 40 of 80 notes
	 * gives 50 * 40 / 80 = 25, so the star sits at 130.
	 */
	private void paintScoreBar( Graphics g )
	{
		g.setClip(0,0,screenWidth,screenHeight);
		g.drawImage( imgButton, 0, noteBottom, Graphics.LEFT | Graphics.TOP );
		int dx = 45;
		int dy = noteBottom + 4;
		g.setClip( dx, dy, scoreDigitW, scoreDigitH );
		g.drawImage( imgScore, dx - scoreDigits[4] * scoreDigitW, dy, Graphics.LEFT | Graphics.TOP );
		g.setClip( dx + scoreDigitW, dy, scoreDigitW, scoreDigitH );
		g.drawImage( imgScore, dx + scoreDigitW - scoreDigits[3] * scoreDigitW, dy, Graphics.LEFT | Graphics.TOP );
		g.setClip(dx + 2 * scoreDigitW, dy, scoreDigitW, scoreDigitH );
		g.drawImage( imgScore, dx + 2 * scoreDigitW - scoreDigits[2] * scoreDigitW, dy, Graphics.LEFT | Graphics.TOP );
		g.setClip(dx + 3 * scoreDigitW, dy, scoreDigitW, scoreDigitH );
		g.drawImage( imgScore, dx + 3 * scoreDigitW - scoreDigits[1] * scoreDigitW, dy, Graphics.LEFT | Graphics.TOP );
		g.setClip(dx + 4 * scoreDigitW, dy, scoreDigitW, scoreDigitH );
		g.drawImage( imgScore, dx + 4 * scoreDigitW - scoreDigits[0] * scoreDigitW, dy, Graphics.LEFT | Graphics.TOP );
		int starY = noteBottom + 3;
		int barStart = 105;
		int barEnd = 155;
		int trackW = barEnd - barStart;
		int filled;
		if (levelParams[currentLevel - 1][1] > notesSpawned) {
			filled = trackW * notesSpawned / levelParams[currentLevel - 1][1];
		} else {
			filled = trackW;
		}
		g.setClip(barStart + filled, starY, progressW, progressH);
		g.drawImage(imgProgress, barStart + filled, starY, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * back.png holds both soft-key labels side by side. The left half is clipped under the left
	 * soft key at x 15 and the right half under the right soft key at x 150, both at y 193.
	 */
	private void paintSoftKeys( Graphics g, boolean showLeft, boolean showRight )
	{
		if( showLeft )
		{
			g.setClip(15, softKeyY, backHalfW, backH);
			g.drawImage( imgBack, 15, softKeyY, Graphics.LEFT | Graphics.TOP );
        }

		if (showRight) {
			g.setClip(150, softKeyY, backHalfW, backH);
            g.drawImage(imgBack, 150 - backHalfW, softKeyY, Graphics.LEFT | Graphics.TOP);
		}
        }
	private static Image imgProgress;
	private static byte progressW;
	private static byte progressH;
	private static boolean gameStarted;
	private static boolean restartPending;
	private static Image imgSmile = null;
	private static byte smileW;

	private static byte smileH;
	private static byte smileY;
	private static byte smileFrame;
	private static Image imgBonus = null;

	/**
	 * Sets the wrapped-text rectangle and estimates its capacity from the widest glyph; returns
	 * false when the area is shorter than one line. Example: 136 pixels wide with 12-pixel glyphs
	 * gives 11 characters as the starting guess.
	 */
	public boolean setTextArea( int x, int y, int w, int h ){
		areaX = x;
		areaY = y;
		areaW = w;
		areaH = h;
		charsPerLine = areaW / fontCharWidth;
		linesPerArea = areaH / fontHeight;
		if( linesPerArea < 1 )
		{
			return false;
		}
		return true;
	}

	/**
	 * Draws one line of text starting at index and returns the next start index, or -1 when this
	 * line reached the end. It starts from the number of widest glyphs that fit in the screen
	 * width minus both margins, then adds characters while the next longer prefix is still
	 * narrower. margin is also the left x.
	 */
	public int drawTextLine( Graphics g, String text, int index, int margin, int y, int outlineCol, int fillCol )
	{
		int len = text.length();
		int currentIndex = index;
		int drawWidth = screenWidth - 2 * margin;
		g.setClip(0, 0, screenWidth, screenHeight);
		int charsToDraw = drawWidth / fontCharWidth;
		int remaining = len - ( currentIndex + charsToDraw );
		// Example: margin 15 leaves 146 pixels; with 12-pixel glyphs the guess starts at 12
		// characters and grows for narrower Latin letters.
		while( ( remaining > 0 ) && font.stringWidth( text.substring(currentIndex, currentIndex + charsToDraw + 1) ) < drawWidth )
		{
			charsToDraw++;
			remaining = len - (currentIndex + charsToDraw);
		}
		if( remaining > 0 )
		{
			drawSubstringOutlined( g, text, currentIndex, charsToDraw, outlineCol, fillCol, margin, y, Graphics.TOP|Graphics.LEFT );
		}
		else
		{
			// On the last line remaining is zero or negative, so remaining + charsToDraw is
			// exactly the number of characters left.
			drawSubstringOutlined( g, text, currentIndex, remaining + charsToDraw, outlineCol, fillCol, margin, y, Graphics.TOP|Graphics.LEFT );
		}
		currentIndex += charsToDraw;
		if( remaining > 0 )
		{
			return currentIndex;
		}
		else
		{
			return -1;
		}

	}

	
	/**
	 * Fills the text rectangle with up to linesPerArea lines, starting at textOffset rather than
	 * at index. Returns the start of the next page, or -1 when the text ended on this page;
	 * callers store it and advance textOffset on a key.
	 */
	public int drawWrappedText( Graphics g, String text, int index, int outlineCol, int fillCol )
	{
		int len = text.length();
		int currentIndex = textOffset;
		g.setClip(areaX, areaY, areaW, areaH);
		int remaining = 0;

		for( int lineIndex = 0; lineIndex < linesPerArea; lineIndex++ )
		{
			int charsOnLine = charsPerLine;
			int lineY = areaY + lineIndex * fontHeight;
			remaining = len - ( currentIndex + charsOnLine );
			while( ( remaining > 0 ) && font.stringWidth( text.substring(currentIndex, currentIndex + charsOnLine + 1) ) < areaW )
			{
				charsOnLine++;
				remaining = len - ( currentIndex + charsOnLine );
			}
			if( remaining > 0 )
			{
				drawSubstringOutlined( g, text, currentIndex, charsOnLine, outlineCol, fillCol, areaX, lineY, Graphics.LEFT|Graphics.TOP );
				currentIndex += charsOnLine;
			}
			else
			{
				drawSubstringOutlined( g, text, currentIndex, remaining + charsOnLine, outlineCol, fillCol, areaX, lineY, Graphics.LEFT|Graphics.TOP );
				break;
			}
		}
		if( remaining > 0 )
		{
			return currentIndex;
		}
		else
		{
			return -1;
		}

	}
    /**
     * Outlined version of drawSubstring: four one-pixel offsets in the outline colour, then the
     * fill on top.
     */
    public static final void drawSubstringOutlined(Graphics g, String text, int offset, int length, int outlineColor, int fillColor, int x, int y, int anchor) {

        g.setFont(font);
        g.setColor(outlineColor);
        g.drawSubstring(text, offset, length, x - 1, y, anchor);
        g.drawSubstring(text, offset, length, x + 1, y, anchor);
        g.drawSubstring(text, offset, length, x, y - 1, anchor);
        g.drawSubstring(text, offset, length, x, y + 1, anchor);
		g.setColor(fillColor);
        g.drawSubstring(text, offset, length, x, y, anchor);

	}

	/**
	 * Draws a number of up to five digits, right-aligned so its last digit ends at x, omitting
	 * leading zeros but always showing the units. Example: 56 puts 5 at x - 2w and 6 at x - w,
	 * where w is the digit width.
	 */
	public void drawNumber( Graphics g, int num, int x, int y )
	{
		int tenThousands = num / 10000;
		int thousands = num / 1000 % 10;
		int hundreds = num / 100 % 10;
		int tens = num / 10 % 10;
		int units = num % 10;

		g.setClip(0,0,screenWidth,screenHeight);
		if( tenThousands != 0 )
		{
			g.setClip(x - 5 * scoreDigitW, y, scoreDigitW, scoreDigitH );
			g.drawImage( imgScore, x - 5 * scoreDigitW - tenThousands * scoreDigitW, y, Graphics.LEFT | Graphics.TOP );
		}
		if( tenThousands != 0 || thousands !=0 )
		{
			g.setClip(x - 4 * scoreDigitW, y, scoreDigitW, scoreDigitH );
			g.drawImage( imgScore, x - 4 * scoreDigitW - thousands * scoreDigitW, y, Graphics.LEFT | Graphics.TOP );
		}
		if( tenThousands != 0 || thousands !=0 || hundreds != 0 )
		{
			g.setClip(x - 3 * scoreDigitW, y, scoreDigitW, scoreDigitH );
			g.drawImage( imgScore, x - 3 * scoreDigitW - hundreds * scoreDigitW, y, Graphics.LEFT | Graphics.TOP );
		}
		if( tenThousands != 0 || thousands != 0 || hundreds != 0 || tens !=0 )
		{
			g.setClip(x - 2 * scoreDigitW, y, scoreDigitW, scoreDigitH );
			g.drawImage( imgScore, x - 2 * scoreDigitW - tens * scoreDigitW, y, Graphics.LEFT | Graphics.TOP );
		}
		g.setClip(x - scoreDigitW, y, scoreDigitW, scoreDigitH );
		g.drawImage( imgScore, x - scoreDigitW - units * scoreDigitW, y, Graphics.LEFT | Graphics.TOP );
	}

	/**
	 * Picks maxIndex values from source without repeats: each step takes a random remaining entry,
	 * moves the last remaining entry into its place and shrinks the range. source is changed in
	 * the process, and asking for more values than source holds throws.
	 */
	private static byte[] shuffleBytes(byte[] source, int maxIndex) throws Exception {
		byte[] outList = new byte[maxIndex];
		int remaining = source.length;
		if (maxIndex > remaining) {
			throw new Exception("randomlist out length");
		}
		for (int i = 0; i < outList.length; i++) {
			int rnd = randomIndex(remaining) ;
			outList[i] = source[rnd];
			source[rnd] = source[remaining - 1];
			remaining--;
		}
		return outList;
	}

	/**
	 * Returns 0 to limit - 1: the remainder of nextInt lies between -(limit - 1) and limit - 1,
	 * and its absolute value is taken. limit must be positive; 0 throws ArithmeticException.
	 */
	private static int randomIndex(int limit) {
		return Math.abs(random.nextInt() % limit);
	}
}
