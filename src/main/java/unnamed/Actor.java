package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor's state lives in the data shorts below; only the sprite and frame are read when
 * drawing.
 */
public final class Actor
{

	public static boolean screenBlack, flashRed, flashWhite;

	/**
	 * [1] id, [2] sprite in TileMap.sprites, [3] its frame, [4] draw kind, [8] and [9] map x, y in
	 * pixels.
	 */
	public short[] data = new short[10];

	public final void draw(Graphics g, int x, int y)
	{
		// The caller gives the screen position; the map position in data[8] and data[9] is not
		// read here.
		TileMap.sprites[data[2]].draw(g, data[3], x, y, Graphics.TOP | Graphics.LEFT, 0);
	}

}
