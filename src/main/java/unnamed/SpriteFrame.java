package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite: a sheet image and the rects of its frames. A record is the image name (UTF), the
 * frame count (byte), then x, y, w, h (shorts) for each frame.
 */
public final class SpriteFrame
{

	private Image image;

	private short[] frames;

	public static final SpriteFrame load(DataInputStream stream) throws IOException
	{
		SpriteFrame sprite = new SpriteFrame();
		sprite.image = FarmUtils.loadImage(stream.readUTF());
		// Four shorts per frame, so frame n's rect starts at n * 4; the count is unsigned, up to
		// 255 frames.
		sprite.frames = new short[stream.readUnsignedByte() << 2];
		for (int i = 0; i < sprite.frames.length; i++)
			sprite.frames[i] = stream.readShort();
		return sprite;
	}

	public final void draw(Graphics g, int frame, int x, int y, int anchor, int transform)
	{
		int i = frame << 2;
		// frame must be below the frame count read in load.
		g.drawRegion(image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3], transform, x, y, anchor);
	}

}
