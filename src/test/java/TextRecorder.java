import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that draws nothing and records each piece of text drawn in the given fill colour
 * (the outlined text draws its outline in another colour first), with its position.
 */
public class TextRecorder extends Graphics {
	public final List<String> texts = new ArrayList<String>();
	public final List<int[]> places = new ArrayList<int[]>();
	private final int fill;
	private int color;
	private Font font = Font.getDefaultFont();

	public TextRecorder(int fill) {
		this.fill = fill;
	}

	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	public void drawString(String str, int x, int y, int anchor) {
		if (color == fill) {
			texts.add(str);
			places.add(new int[] { x, y });
		}
	}

	public void setColor(int rgb) {
		color = rgb & 0xffffff;
	}

	public void setFont(Font f) {
		font = f;
	}

	public Font getFont() {
		return font;
	}

	public void setClip(int x, int y, int w, int h) {
	}

	public void clipRect(int x, int y, int w, int h) {
	}

	public void fillRect(int x, int y, int w, int h) {
	}

	public void drawRect(int x, int y, int w, int h) {
	}

	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
	}

	public void drawImage(Image img, int x, int y, int anchor) {
	}
}
