package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The screens' elements and sprite sets, read from layout.bin: a screen count (byte), for each
 * screen an element count (byte) and six shorts per element (x, y, w, h, then the sprite and frame
 * in commonSprites of its own picture, -1 for none), then the six sprite sets, each a sprite count
 * (byte) followed by SpriteFrame records.
 */
public final class Layout
{

	private static short[][][] elements;

	public static SpriteFrame[] commonSprites, itemSprites, shopSprites, farmSprites, craftSprites,
			lotterySprites;

	public static final void load()
	{
		try
		{
			DataInputStream stream = Game.openResource("layout.bin");
			// Counts are signed bytes, so a count above 127 reads as negative.
			elements = new short[stream.readByte()][][];
			for (int screen = 0; screen < elements.length; screen++)
			{
				elements[screen] = new short[stream.readByte()][6];
				for (int i = 0; i < elements[screen].length; i++)
					for (int j = 0; j < 6; j++)
						elements[screen][i][j] = stream.readShort();
			}

			// The six sets follow in this fixed order, and any other order misreads the file.
			commonSprites = loadSprites(stream);
			itemSprites = loadSprites(stream);
			shopSprites = loadSprites(stream);
			farmSprites = loadSprites(stream);
			craftSprites = loadSprites(stream);
			lotterySprites = loadSprites(stream);
			stream.close();
		}
		catch (Exception e)
		{
			// A bad or missing file is only logged, leaving the arrays unset or only partly read.
			e.printStackTrace();
		}
	}

	private static SpriteFrame[] loadSprites(DataInputStream stream) throws IOException
	{
		SpriteFrame[] set = new SpriteFrame[stream.readByte()];
		for (int i = 0; i < set.length; i++)
			set[i] = SpriteFrame.load(stream);
		return set;
	}

	/**
	 * A new array each call, so callers may move it.
	 */
	public static final short[] getRect(int screen, int index)
	{
		short[] element = elements[screen][index];
		return new short[] { element[0], element[1], element[2], element[3] };
	}

	public static final void drawSprite(Graphics g, SpriteFrame[] set, int sprite, int frame, int screen,
			int index)
	{
		drawSpriteOffset(g, set, sprite, frame, 0, 0, screen, index);
	}

	public static final void drawSpriteOffset(Graphics g, SpriteFrame[] set, int sprite, int frame, int dx,
			int dy, int screen, int index)
	{
		short[] element = elements[screen][index];
		// Drawn at the element's corner; its w and h are not used here.
		set[sprite].draw(g, frame, element[0] + dx, element[1] + dy, Graphics.TOP | Graphics.LEFT, 0);
	}

	public static final void drawSpriteAt(Graphics g, SpriteFrame[] set, int sprite, int frame, short[] rect)
	{
		set[sprite].draw(g, frame, rect[0], rect[1], Graphics.TOP | Graphics.LEFT, 0);
	}

	public static final void drawIcon(Graphics g, int screen, int index)
	{
		short[] element = elements[screen][index];
		// Only for elements that have a picture; a -1 sprite is not filtered out here.
		drawSprite(g, commonSprites, element[4], element[5], screen, index);
	}

	/**
	 * Breaks the text wherever the next character would pass the element's width; lines stand
	 * font height plus lineGap apart.
	 */
	public static final void drawWrapped(Graphics g, String text, int screen, int index, int color,
			int outlineColor, int lineGap)
	{
		short[] element = elements[screen][index];
		Font font = g.getFont();
		int y = element[1];
		int start = 0;
		// Empty text draws nothing.
		for (int end = 1; end <= text.length(); end++)
		{
			// The length test comes first, so substringWidth is never asked to measure past the
			// end. It measures one character ahead: with width 20 and 6-pixel characters, "abcde"
			// breaks after "abc", since "abcd" is 24.
			if (end == text.length() || font.substringWidth(text, start, end + 1 - start) > element[2])
			{
				FarmUtils.drawText(g, text.substring(start, end), element[0], y, Graphics.TOP | Graphics.LEFT,
						color, outlineColor);
				y += font.getHeight() + lineGap;
				start = end;
			}
		}
	}

}
