package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmUtils
{

	/**
	 * Not final, because the tests swap in a seeded Random to get fixed draws.
	 */
	static Random random = new Random();

	/**
	 * Images live under /bin/ as PNG files named without folder or extension; a name with no such
	 * image gives null.
	 */
	public static final Image loadImage(String name)
	{
		try
		{
			return Image.createImage("/bin/" + name + ".png");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * A colour with an alpha byte is blended row by row through drawRGB, since setColor drops the
	 * alpha.
	 */
	public static final void fillBox(Graphics g, int color, int x, int y, int w, int h)
	{
		// A top byte of 0 counts as opaque, so plain 0xRRGGBB colours take the plain fillRect
		// path.
		if ((color >>> 24) == 0)
		{
			g.setColor(color);
			g.fillRect(x, y, w, h);
			return;
		}

		// One row of w pixels is reused for every line, and drawRGB blends it over what is already
		// there.
		int[] row = new int[w];
		for (int i = 0; i < w; i++)
			row[i] = color;
		for (int i = 0; i < h; i++)
			g.drawRGB(row, 0, w, x, y + i, w, 1, true);
	}

	public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color,
			int outlineColor)
	{
		// Four copies one pixel off in each direction, then the text on top, give a one-pixel
		// outline.
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * A label on a box in the outline colour, placed by the anchor like drawString.
	 */
	public static final void drawButton(Graphics g, String text, int x, int y, int anchor, int color,
			int outlineColor)
	{
		Font font = g.getFont();
		int w = font.stringWidth(text);
		int h = font.getHeight();
		// The anchor is turned into a top-left corner, since box and text are both drawn from
		// top-left; any vertical anchor but BOTTOM acts as TOP.
		if ((anchor & Graphics.RIGHT) != 0)
			x -= w;
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= w / 2;
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= h;

		g.setColor(outlineColor);
		// The box reaches 2 pixels past the text on each side.
		g.fillRect(x - 2, y, w + 4, h);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Digit d is the cell at d * cellW of the strip; each next digit is drawn cellW + spacing further
	 * right from the rect's corner.
	 */
	public static final void drawNumber(Graphics g, Image digits, String number, short[] rect, int cellW,
			int cellH, int spacing)
	{
		// A strip that failed to load draws nothing.
		if (digits == null)
			return;

		for (int i = 0; i < number.length(); i++)
		{
			// The number may hold only the characters 0 to 9; e.g. "42" draws cell 4 at rect[0],
			// then cell 2 at rect[0] + cellW + spacing.
			int digit = number.charAt(i) - '0';
			g.drawRegion(digits, digit * cellW, 0, cellW, cellH, 0, rect[0] + i * (cellW + spacing), rect[1],
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public static final int randomInt(int n)
	{
		// Gives 0 to n - 1; n must be positive.
		return random.nextInt(n);
	}

	public static final void writeIntMatrix(int[][] matrix, DataOutputStream stream) throws IOException
	{
		// Lengths go out as shorts, so no dimension may reach 32768; readIntMatrix reads the same
		// layout back.
		stream.writeShort(matrix.length);
		for (int i = 0; i < matrix.length; i++)
		{
			stream.writeShort(matrix[i].length);
			for (int j = 0; j < matrix[i].length; j++)
				stream.writeInt(matrix[i][j]);
		}
	}

	public static final int[][] readIntMatrix(DataInputStream stream) throws IOException
	{
		// Row count, then each row's length and its ints, as writeIntMatrix wrote them.
		int[][] matrix = new int[stream.readShort()][];
		for (int i = 0; i < matrix.length; i++)
		{
			matrix[i] = new int[stream.readShort()];
			for (int j = 0; j < matrix[i].length; j++)
				matrix[i][j] = stream.readInt();
		}
		return matrix;
	}

	public static final void writeShorts(short[] values, DataOutputStream stream) throws IOException
	{
		// A short length, then each value; readShorts mirrors this.
		stream.writeShort(values.length);
		for (int i = 0; i < values.length; i++)
			stream.writeShort(values[i]);
	}

	public static final short[] readShorts(DataInputStream stream) throws IOException
	{
		short[] values = new short[stream.readShort()];
		for (int i = 0; i < values.length; i++)
			values[i] = stream.readShort();
		return values;
	}

}
