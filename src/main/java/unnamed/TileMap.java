/*
 * Loads one level from the map.bin resource and draws it with MIDP Graphics on a 176 by 208
 * screen. load walks the resource in order: offset tables, then the level's tile layers, its
 * tileset, its cell set and finally sprite data, reading only the sprites that the tileset or cell
 * set names. render stores the camera and visible tile range in static fields, draws background
 * images and the base tile layer, then drawScene draws layer1 cells and the actors listed in them.
 * isBlocked reads the same layer1 actor lists and layer2 for collision. cellCounts and cellActors
 * are static and shared by all maps.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{

	/**
	 * One count per actor list; list n keeps its up to five actor ids at cellActors[n * 5] onward,
	 * so 121 lists need 605 slots.
	 */
	public static byte[] cellCounts = new byte[121];

	public static short[] cellActors = new short[605];

	public static SpriteFrame[] sprites;

	private short mapWidth;

	private short mapHeight;

	public byte tileW;

	public byte tileH;

	public short pixelW;

	public short pixelH;

	private byte[] layer0;

	private byte[] layer1;

	private byte[] layer2;

	private byte[] layer3;

	private byte tilesetIndex;

	private short[] tileSpriteIds;

	private short[][] tileSpriteLists;

	private byte[] tileFrames;

	private byte[] tileEntries;

	private byte tileSpriteCount;

	private byte cellSetIndex;

	private short[] cellSpriteIds;

	private short[][] cellSpriteLists;

	private byte[] cellFrames;

	private byte[][] cellParts;

	private byte cellSpriteCount;

	private static int cameraX;

	private static int cameraY;

	private static int viewLeftTile;

	private static int viewTopTile;

	private static int offsetX;

	private static int offsetY;

	private static int viewRightTile;

	private static int viewBottomTile;

	private static byte tilesPerViewX;

	private static byte tilesPerViewY;

	/**
	 * Deferred draws, three shorts each: actor id, screen x and screen y.
	 */
	private static short[] drawBuffer = new short[120];

	private static short drawCount;

	private static short[] drawLastBuffer = new short[120];

	private static short drawLastCount;

	public static short[] frameImageY = { 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140,
			0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140 };

	public static String[] imageNames = { "No", "No", "No", "No", "No", "N0", "N0", "N0", "N0", "N0",
			"N0" };

	public static Image leftImage;

	public static short leftY;

	public static short leftX;

	public static int leftOffset;

	public static Image rightImage;

	public static short rightY;

	public static short rightX;

	public static int rightOffset;

	/**
	 * Row and column are tile coordinates; screen positions count from startCol and startRow,
	 * shifted by the sub-tile camera offset.
	 */
	private void drawTileRange(Graphics g, int startRow, int endRow, int startCol,
			int endCol)
	{
		for (int row = startRow; row < endRow; row++)
		{
			if (row < 0)
				continue;
			// Rows only grow, so once one is past the map none of the rest can be drawn.
			if (row >= this.mapHeight)
				return;

			int rowOffset = row * this.mapWidth;
			for (int col = startCol; col < endCol; col++)
			{
				if (col < 0)
					continue;
				if (col >= this.mapWidth)
					break;

				int idx = this.layer0[rowOffset + col] & 0xFF;
				int x = (col - startCol) * tileW + offsetX;
				int y = (row - startRow) * tileH + offsetY;

				// 255 marks an empty tile
				if (idx != 255)
				{
					// tileEntries has two bytes per tile (frame-list index, transform) and
					// tileFrames two per frame (sprite index, frame index); tile 3 reads
					// tileEntries[6] and [7], and a frame-list index of 5 reads tileFrames[10] and
					// [11].
					int tileIndex = tileEntries[idx << 1] & 255;
					int transform = tileEntries[(idx << 1) + 1] & 255;
					tileIndex <<= 1;

					int spriteIndex = tileFrames[tileIndex++] & 255;
					int frameIndex = tileFrames[tileIndex] & 255;

					// Anchor 20 is Graphics.TOP | Graphics.LEFT.
					sprites[spriteIndex].draw(g, frameIndex, x, y, 20, transform);
				}
			}
		}
	}

	/**
	 * Changes the static view range and does not put it back; render recomputes the range before
	 * each call.
	 */
	private void drawScene(Graphics g)
	{
		drawCount = 0;
		drawLastCount = 0;

		int savedTopTile = viewTopTile;
		int savedLeftTile = viewLeftTile;

		// Widening the scan by 8 rows and 16 columns each way also visits cells off screen, so
		// sprites and actors anchored there but reaching onto the screen are still drawn.
		viewTopTile -= 8;
		viewBottomTile += 8;
		viewLeftTile -= 16;
		viewRightTile += 16;

		for (int row = viewTopTile; row < viewBottomTile; row++)
		{
			if (row < 0)
				continue;
			if (row >= mapHeight)
				break;

			int rowOffset = row * mapWidth;
			for (int col = viewLeftTile; col < viewRightTile; col++)
			{
				if (col < 0)
					continue;
				if (col >= mapWidth)
					break;

				byte cellValue = layer1[rowOffset + col];
				if (cellValue == -1)
					continue;

				if (cellValue > -1)
				{
					// Positions use the saved range, not the widened one, so a cell left of the
					// screen gets a negative x.
					int screenX = (col - savedLeftTile) * tileW + offsetX;
					int screenY = (row - savedTopTile) * tileH + offsetY;
					if (!Actor.screenBlack)
						drawCellSprites(g, screenX, screenY, cellValue);
				}
				else if (cellValue > -123)
				{
					// values -2 to -122 reference a list of actors standing in this cell; -123 and
					// lower are solid cells, as isBlocked reads them, with nothing to draw
					int list = -cellValue - 2;

					// Each cell holds up to five actor ids at list * 5; ids below 120 go
					// through the actor slot table, higher ids into extraActors.
					for (int i = 0; i < cellCounts[list]; i++)
					{
						short actorId = cellActors[list * 5 + i];
						Actor actor;
						if (actorId < 120)
							actor = Game.actors[Game.actorSlots[actorId]];
						else
							actor = Game.extraActors[actorId - 120];

						int screenX = actor.data[8] - cameraX;
						int screenY = actor.data[9] - cameraY;

						// A state of 0 draws the actor at once in scan order; 100 defers it to the
						// last pass and any other value to the middle pass, so later passes paint
						// over earlier ones.
						if (actor.data[4] == 0)
							actor.draw(g, screenX, screenY);
						else if (actor.data[4] == 100)
						{
							drawLastBuffer[drawLastCount++] = actor.data[1];
							drawLastBuffer[drawLastCount++] = (short) screenX;
							drawLastBuffer[drawLastCount++] = (short) screenY;
						}
						else
						{
							drawBuffer[drawCount++] = actor.data[1];
							drawBuffer[drawCount++] = (short) screenX;
							drawBuffer[drawCount++] = (short) screenY;
						}
					}
				}
			}
		}

		// Effect actors are drawn after every scanned cell but before both deferred buffers.
		for (int i = 0; i < Game.effectActors.size(); i++)
		{
			Actor actor = (Actor) Game.effectActors.elementAt(i);
			actor.draw(g, actor.data[8] - cameraX, actor.data[9] - cameraY);
		}

		for (int i = 0; i < drawCount; i += 3)
		{
			// A negative id is read as a cell-parts index: -1 gives index 0 and -3 gives index 2.
			if (drawBuffer[i] < 0)
			{
				int partsIndex = -(drawBuffer[i] + 1);
				drawCellSprites(g, drawBuffer[i + 1], drawBuffer[i + 2], partsIndex);
			}
			else
			{
				// Ids are looked up again at draw time, and an id with no actor is skipped.
				Actor actor = Game.findActor(drawBuffer[i]);
				if (actor != null)
					actor.draw(g, drawBuffer[i + 1], drawBuffer[i + 2]);
			}
		}

		for (int i = 0; i < drawLastCount; i += 3)
		{
			Actor actor = Game.findActor(drawLastBuffer[i]);
			if (actor != null)
				actor.draw(g, drawLastBuffer[i + 1], drawLastBuffer[i + 2]);
		}
	}

	/**
	 * Each part takes four bytes of cellParts: frame-list index, transform and signed x and y
	 * offsets from the cell's corner; the frame-list index then picks two bytes of cellFrames.
	 */
	private void drawCellSprites(Graphics g, int x, int y, int index)
	{
		int count = cellParts[index].length >> 2;
		for (int i = 0; i < count; i++)
		{
			int offset = i << 2;
			byte listIndex = cellParts[index][offset++];
			byte transform = cellParts[index][offset++];
			byte dx = cellParts[index][offset++];
			byte dy = cellParts[index][offset];

			offset = listIndex << 1;
			byte spriteIndex = cellFrames[offset++];
			byte frameIndex = cellFrames[offset];

			sprites[spriteIndex].draw(g, frameIndex, x + dx, y + dy, 20, transform);
		}
	}

	/**
	 * Returns null after printing the exception if any read fails; loadProgress is increased
	 * either way.
	 */
	public static final TileMap load(int levelIndex)
	{
		DataInputStream stream = null;
		try
		{
			// one bit per sprite set that this map actually uses
			long[] usedMask = new long[(Game.spriteCount / 64) + 1];

			stream = Game.openResource("map.bin");

			int count = stream.readByte();
			int[] mapOffsets = new int[count + 1];
			for (int i = 0; i < mapOffsets.length; i++)
				mapOffsets[i] = stream.readInt();

			count = stream.readByte();
			int[] levelOffsets = new int[count + 1];
			for (int i = 0; i < levelOffsets.length; i++)
				levelOffsets[i] = stream.readInt();

			// Skips are counted from the end of the level offset table. Example with offsets {0,
			// 100, 250, 400} and level 1: skip 100, read the level, then skip 400 - 250 = 150 to
			// the end of the section; this holds only if the level's data takes exactly 150 bytes.
			stream.skip(levelOffsets[levelIndex]);

			TileMap tileMap = new TileMap();

			// Width and height keep only the low eight bits, so each is at most 255 tiles.
			tileMap.mapWidth = (short) (stream.readShort() & 255);
			tileMap.mapHeight = (short) (stream.readShort() & 255);
			tileMap.tileW = stream.readByte();
			tileMap.tileH = stream.readByte();
			tileMap.pixelW = (short) (tileMap.mapWidth * tileMap.tileW);
			tileMap.pixelH = (short) (tileMap.mapHeight * tileMap.tileH);
			tileMap.tilesetIndex = stream.readByte();
			tileMap.cellSetIndex = stream.readByte();

			tileMap.layer0 = new byte[tileMap.mapWidth * tileMap.mapHeight];
			stream.readFully(tileMap.layer0);

			tileMap.layer1 = new byte[tileMap.mapWidth * tileMap.mapHeight];
			stream.readFully(tileMap.layer1);

			tileMap.layer2 = new byte[tileMap.mapWidth * tileMap.mapHeight];
			stream.readFully(tileMap.layer2);

			// layer3 is not stored in the resource; it starts as all zeros, sized like the other
			// layers.
			tileMap.layer3 = new byte[tileMap.layer2.length];

			stream.skip(levelOffsets[count] - levelOffsets[levelIndex + 1]);

			count = stream.readByte() & 255;
			int[] tilesetOffsets = new int[count + 1];
			for (int i = 0; i < tilesetOffsets.length; i++)
				tilesetOffsets[i] = stream.readInt();

			stream.skip(tilesetOffsets[tileMap.tilesetIndex]);

			tileMap.tileSpriteCount = stream.readByte();

			tileMap.tileSpriteIds = new short[tileMap.tileSpriteCount];
			tileMap.tileSpriteLists = new short[tileMap.tileSpriteCount][];

			for (int i = 0; i < tileMap.tileSpriteCount; i++)
			{
				tileMap.tileSpriteIds[i] = stream.readShort();
				usedMask[tileMap.tileSpriteIds[i] / 64] |= (1L << (tileMap.tileSpriteIds[i] % 64));
			}

			for (int i = 0; i < tileMap.tileSpriteCount; i++)
			{
				short len = stream.readShort();
				tileMap.tileSpriteLists[i] = new short[len];

				for (int j = 0; j < tileMap.tileSpriteLists[i].length; j++)
					tileMap.tileSpriteLists[i][j] = stream.readShort();
			}

			tileMap.tileFrames = new byte[(stream.readByte() & 255) << 1];
			stream.readFully(tileMap.tileFrames);

			tileMap.tileEntries = new byte[(stream.readByte() & 255) << 1];
			stream.readFully(tileMap.tileEntries);

			// Reaches the end of the tileset section the same way as after the level data.
			stream.skip(tilesetOffsets[count] - tilesetOffsets[tileMap.tilesetIndex + 1]);

			count = stream.readByte();
			int[] cellSetOffsets = new int[count + 1];
			for (int i = 0; i < cellSetOffsets.length; i++)
				cellSetOffsets[i] = stream.readInt();

			stream.skip(cellSetOffsets[tileMap.cellSetIndex]);

			tileMap.cellSpriteCount = stream.readByte();

			tileMap.cellSpriteIds = new short[tileMap.cellSpriteCount];
			tileMap.cellSpriteLists = new short[tileMap.cellSpriteCount][];

			for (int i = 0; i < tileMap.cellSpriteCount; i++)
			{
				tileMap.cellSpriteIds[i] = stream.readShort();

				usedMask[tileMap.cellSpriteIds[i] / 64] |= (1L << (tileMap.cellSpriteIds[i] % 64));
			}

			for (int i = 0; i < tileMap.cellSpriteCount; i++)
			{
				short len = stream.readShort();

				tileMap.cellSpriteLists[i] = new short[len];
				for (int j = 0; j < tileMap.cellSpriteLists[i].length; j++)
					tileMap.cellSpriteLists[i][j] = stream.readShort();

			}

			tileMap.cellFrames = new byte[stream.readByte() << 1];
			stream.readFully(tileMap.cellFrames);

			byte cellCount = stream.readByte();

			tileMap.cellParts = new byte[cellCount][];

			for (int i = 0; i < cellCount; i++)
			{
				byte partCount = stream.readByte();
				tileMap.cellParts[i] = new byte[partCount << 2];
				stream.readFully(tileMap.cellParts[i]);
			}

			stream.skip(cellSetOffsets[count] - cellSetOffsets[tileMap.cellSetIndex + 1]);

			// Sprite data runs in id order, each entry's length being the difference of two
			// neighbouring offsets; SpriteFrame.load must read exactly that many bytes or every
			// later read is misaligned.
			int[] frameOffsets = new int[Game.spriteCount + 1];
			for (int i = 0; i < frameOffsets.length; i++)
				frameOffsets[i] = stream.readInt();

			for (int i = 0; i < Game.spriteCount; i++)
			{
				// Entries for unused ids are skipped and their slots in the static sprites array
				// are left as they were.
				if ((usedMask[i / 64] & (1L << (i % 64))) != 0L)
					sprites[i] = SpriteFrame.load(stream);
				else
					stream.skip(frameOffsets[i + 1] - frameOffsets[i]);
			}

			stream.close();
			tileMap.updateTileScale();
			return tileMap;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			Game.loadProgress++;
		}
		return null;
	}

	/**
	 * Counts the tiles needed to fill the screen, plus one for a partly shown column or row when
	 * the camera is not tile-aligned. With 16 by 16 tiles: 176 / 16 = 11 plus 1 = 12 across and
	 * 208 / 16 = 13 plus 1 = 14 down; with 24-pixel tiles, 176 / 24 = 7 rounds up to 8, plus 1 =
	 * 9.
	 */
	private void updateTileScale()
	{
		tilesPerViewX = (byte) (176 / tileW);
		tilesPerViewY = (byte) (208 / tileH);
		if (176 % tileW != 0)
			tilesPerViewX++;
		if (208 % tileH != 0)
			tilesPerViewY++;
		tilesPerViewX++;
		tilesPerViewY++;
	}

	/**
	 * Takes pixel coordinates; layer 0 comes back unsigned from 0 to 255, the other layers signed,
	 * and an unknown layer gives -1.
	 */
	public final int layerAt(byte layer, int x, int y)
	{
		int tileX = x / tileW;
		int tileY = y / tileH;
		int idx = tileY * mapWidth + tileX;
		return layerValue(layer, idx);
	}

	public final int layerValue(byte layer, int idx)
	{
		switch (layer)
		{
		case 0:
			return layer0[idx] & 255;
		case 1:
			return layer1[idx];
		case 2:
			return layer2[idx];
		case 3:
			return layer3[idx];
		}
		return -1;
	}

	/**
	 * Takes pixel coordinates and returns the flat tile index that was written.
	 */
	public final short setLayerAt(byte layer, int x, int y, byte n)
	{
		x = (y / tileH) * mapWidth + (x / tileW);
		setLayer(layer, n, x);
		return (short) x;
	}

	/**
	 * Same as setLayerAt, but x and y are already tile coordinates.
	 */
	public final short setLayerValue(byte layer, int x, int y, byte n)
	{
		x = y * mapWidth + x;
		setLayer(layer, n, x);
		return (short) x;
	}

	private void setLayer(byte layer, byte value, int index)
	{
		switch (layer)
		{
		case 0:
			layer0[index] = value;
			break;

		case 1:
			layer1[index] = value;
			break;

		case 2:
			layer2[index] = value;
			break;

		case 3:
			layer3[index] = value;
			break;
		}
	}

	/**
	 * Pixel coordinates; an index outside the map counts as blocked.
	 */
	public final boolean isBlocked(int x, int y)
	{
		int tileX = x / tileW;
		int tileY = y / tileH;
		int idx = tileY * mapWidth + tileX;
		if (idx < 0 || idx >= layer0.length)
			return true;

		if (layer2[idx] == 1)
			return true;

		if (layer1[idx] == -1)
			return false;

		// A cell value of 0 or more (a cell sprite) blocks, and so does any value from -123 down.
		if (layer1[idx] > -2)
			return true;
		else if (layer1[idx] <= -123)
			return true;
		else
		{
			int list = -layer1[idx] - 2;

			// a full cell always blocks
			if (cellCounts[list] == 5)
				return true;

			Actor actor = null;
			for (int i = 0; i < cellCounts[list]; i++)
			{
				short value = cellActors[list * 5 + i];
				if (value < 120)
					actor = Game.actors[Game.actorSlots[value]];
				else
					actor = Game.extraActors[value - 120];

				// Only actors in a state other than 0 or 100 block; a null slot ends the check as
				// not blocked, and an empty list does not block.
				if (actor == null)
					return false;
				else if (actor.data[4] == 0 || actor.data[4] == 100)
					continue;
				else
					return true;
			}

			return false;
		}
	}

	/**
	 * Every draw and lookup method reads these arrays, so call this only once the map is no longer
	 * drawn or queried; the static sprites stay loaded.
	 */
	public final void releaseData()
	{
		layer0 = null;
		layer1 = null;
		layer2 = null;
		layer3 = null;
		tileSpriteIds = null;
		tileSpriteLists = null;
		tileFrames = null;
		tileEntries = null;
		cellSpriteIds = null;
		cellSpriteLists = null;
		cellFrames = null;
		cellParts = null;
	}

	/**
	 * Example: x = 37 with 16-pixel tiles gives left tile 2 and offsetX -5, so tile 2 begins five
	 * pixels off the left edge.
	 */
	public final void render(Graphics g, int x, int y)
	{
		cameraX = x;
		cameraY = y;
		viewTopTile = y / tileH;
		viewLeftTile = x / tileW;
		viewBottomTile = viewTopTile + tilesPerViewY;
		viewRightTile = viewLeftTile + tilesPerViewX;
		offsetY = -(y % tileH);
		offsetX = -(x % tileW);
		drawLeftImage(g);
		drawRightImage(g);
		drawTileRange(g, viewTopTile, viewBottomTile, viewLeftTile, viewRightTile);
		// The black fill hides the tiles, and drawScene then skips cell sprites, but actors are
		// still drawn on top.
		if (Actor.screenBlack)
		{
			g.setColor(0);
			g.setClip(0, 0, 176, 208);
			g.fillRect(0, 0, 176, 208);
		}
		// 16711680 is 0xFF0000 (red) and 16777215 is 0xFFFFFF (white); testing the frame counter
		// fills only on even frames, so the screen flashes every other frame.
		if (Actor.flashRed && Game.frameCounter % 2 == 0)
		{
			g.setColor(16711680);
			g.setClip(0, 0, 176, 208);
			g.fillRect(0, 0, 176, 208);
		}
		if (Actor.flashWhite && Game.frameCounter % 2 == 0)
		{
			g.setColor(16777215);
			g.setClip(0, 0, 176, 208);
			g.fillRect(0, 0, 176, 208);
		}
		drawScene(g);
		if (Game.overlayVisible && Game.overlayData[Game.overlayIndex] != null && Game.overlayFrame != -1)
		{
			Game.drawOverlay(g, 0);
			if (Game.overlayImage != null)
				g.drawImage(Game.overlayImage, 88, 0, 17);
		}
	}

	/**
	 * Only modes 1, 2 and 4 use the side images; any other mode clears them. The right image name
	 * is five entries after the left one, so frame must be 0 to 5 for imageNames.
	 */
	public static final void setFrame(int frame)
	{
		if (!Game.isMode((byte) 2) && !Game.isMode((byte) 1) && !Game.isMode((byte) 4))
		{
			leftImage = null;
			rightImage = null;
			return;
		}

		loadFrameImages(frame);
		leftY = frameImageY[frame];
		rightY = frameImageY[frame];
	}

	private static void loadFrameImages(int frame)
	{
		leftImage = FarmUtils.loadImage(imageNames[frame]);
		rightImage = FarmUtils.loadImage(imageNames[frame + 5]);
	}

	public static final void drawLeftImage(Graphics g)
	{
		if (!Game.isMode((byte) 2) && !Game.isMode((byte) 1) && !Game.isMode((byte) 4))
			return;

		g.setClip(0, 0, 176, 208);

		int scroll;
		// Modes 4 and 1 use a fixed scroll of 115; mode 2 follows Game.scrollY. Anchor 36 is
		// Graphics.BOTTOM | Graphics.LEFT.
		if (Game.isMode((byte) 4) || Game.isMode((byte) 1))
			scroll = 115;
		else
			scroll = Game.scrollY;

		if (leftImage != null)
			g.drawImage(leftImage, leftX + leftOffset, -scroll + leftY, 36);

		// second copy so the scrolling image wraps around
		int dir = leftOffset < 0 ? -1 : 1;

		if (leftImage != null)
			g.drawImage(leftImage, leftX + leftOffset - dir * leftImage.getWidth(), -scroll + leftY, 36);

	}

	public static final void drawRightImage(Graphics g)
	{
		if (!Game.isMode((byte) 2) && !Game.isMode((byte) 1) && !Game.isMode((byte) 4))
			return;

		g.setClip(0, 0, 176, 208);

		int scroll;
		// As for the left image, except that modes 4 and 1 use a fixed scroll of 215.
		if (Game.isMode((byte) 4) || Game.isMode((byte) 1))
			scroll = 215;
		else
			scroll = Game.scrollY;

		if (rightImage != null)
			g.drawImage(rightImage, rightX + rightOffset, -scroll + rightY, 36);

		int dir = rightOffset < 0 ? -1 : 1;

		if (rightImage != null)
			g.drawImage(rightImage, rightX + rightOffset - dir * rightImage.getWidth(), -scroll + rightY, 36);

	}

}
