package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen game canvas: its thread runs the frame loop, playing the map scene or, while
 * stats[6] names an open farm screen, FarmGame.
 */
public final class Game extends Canvas implements Runnable
{

	/**
	 * [1], [8] profile values, [2] effort, [3] calendar day, [5] money below 10000, [6] the open farm
	 * screen (0 for none), [9] money in ten thousands, [19] the gift mode.
	 */
	public static short[] stats = new short[20];

	public static Image backgroundImage;

	public static String[] backgroundNames = { null, null, "shangdian", "zhizuo", "choujiang", null,
			"nongchang", "liwu" };

	public static byte currentScene;

	public static int state;

	/** How many sprite records map.bin holds. */
	public static int spriteCount = 3;

	public static int loadProgress;

	/** Slot 0 is the player, actor id 0, drawn with sprite 2 of map.bin. */
	public static Actor[] actors = { new Actor() };

	/**
	 * Ids below 120 are looked up through this table into actors; higher ids index extraActors
	 * from 120.
	 */
	public static byte[] actorSlots = new byte[120];

	public static Actor[] extraActors = new Actor[0];

	public static Vector effectActors = new Vector();

	public static int frameCounter;

	private static byte mode;

	public static int scrollY;

	public static boolean overlayVisible;

	public static SpriteFrame[] overlayData;

	public static int overlayIndex;

	public static int overlayFrame = -1;

	public static Image overlayImage;

	public static TileMap map;

	public static int cameraX, cameraY;

	private static Game canvas;

	/**
	 * About 12 frames a second, so a held walk key steps roughly every 320 ms.
	 */
	private static final int FRAME_MS = 80;

	private static final String SAVE_NAME = "farm";

	public Game()
	{
		canvas = this;
		// The drawing code assumes a 176 x 208 screen throughout.
		setFullScreenMode(true);
		Layout.load();
		// This has to exist before changeScene below loads the map.
		TileMap.sprites = new SpriteFrame[spriteCount];

		// the player: drawn last (kind 100, which never blocks), starting on cell (5, 5)
		short[] player = actors[0].data;
		player[2] = 2;
		player[4] = 100;
		player[8] = 5 * 16;
		player[9] = 5 * 16;

		// With no save, a new game starts with 1000 money, gift mode 5 and all three plots empty
		// (-1).
		if (!loadGame())
		{
			stats[5] = 1000;
			stats[19] = 5;
			for (int i = 0; i < 3; i++)
				FarmGame.plotGrowthSaved[i] = -1;
		}
		// A start always lands in scene 8, which also writes a save straight away.
		changeScene((byte) 8);
	}

	public void run()
	{
		while (true)
		{
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			// Sleeps out the rest of the 80 ms; a frame that runs over still sleeps 1 ms, never 0.
			long left = FRAME_MS - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(left > 0 ? left : 1);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the loop and with it the thread.
				return;
			}
		}
	}

	static final void tick()
	{
		KeyInput.update();
		// Keys are read once per frame before either scene updates, so both see the same key
		// state.
		if (stats[6] != 0)
			FarmGame.update();
		else
			updateMap();
		frameCounter++;
	}

	protected void paint(Graphics g)
	{
		if (stats[6] != 0)
			FarmGame.paint(g);
		else
			map.render(g, cameraX, cameraY);
	}

	protected void keyPressed(int keyCode)
	{
		// phone codes -1..-7 are keyToMask's 1..7; digits, * and # pass as they are
		KeyInput.lastKey = KeyInput.keyToMask(keyCode < 0 ? -keyCode : keyCode);
		KeyInput.enqueue(KeyInput.lastKey);
	}

	protected void keyReleased(int keyCode)
	{
		// A release clears the key whichever key it was; the 0 in the queue marks the release.
		KeyInput.lastKey = 0;
		KeyInput.enqueue(0);
	}

	/**
	 * Back to the map scene: every scene is played on the one map of map.bin, with the player
	 * where it stood. The game is saved each time.
	 */
	public static final void changeScene(byte scene)
	{
		currentScene = scene;
		// The map is reloaded from map.bin, so layer 1 starts fresh; the cell lists are cleared to
		// match, then the player is put back in.
		stats[6] = 0;
		map = TileMap.load(0);
		for (int i = 0; i < TileMap.cellCounts.length; i++)
			TileMap.cellCounts[i] = 0;
		enterCell(actors[0]);
		setState(8);
		saveGame();
	}

	/**
	 * Entering state 8, the map scene, puts the camera back on the player.
	 */
	public static final void setState(int newState)
	{
		state = newState;
		if (state == 8)
			followPlayer();
	}

	private static void updateMap()
	{
		short[] player = actors[0].data;
		int x = player[8];
		int y = player[9];
		// Only one direction per frame, tried in the order up, down, left, right, and always a
		// whole tile.
		if (walks(1))
			y -= map.tileH;
		else if (walks(2))
			y += map.tileH;
		else if (walks(4))
			x -= map.tileW;
		else if (walks(8))
			x += map.tileW;

		// leaveCell finds the list from the position, so the player leaves before its coordinates
		// change.
		if ((x != player[8] || y != player[9]) && !map.isBlocked(x, y))
		{
			leaveCell(actors[0]);
			player[8] = (short) x;
			player[9] = (short) y;
			enterCell(actors[0]);
			followPlayer();
		}

		// the left soft key opens the menu; confirm on a layer-2 cell holding a farm screen id, that
		// screen's door, opens it
		int door = map.layerAt((byte) 2, player[8], player[9]);
		if (KeyInput.isPressed(65536))
			openScreen(1);
		else if (KeyInput.isPressed(327680) && (door == 5 || door == 8 || door == 9 || door == 10 || door == 13))
			openScreen(door);
	}

	/**
	 * One step on the press, then one every fourth frame while the key is held.
	 */
	private static boolean walks(int mask)
	{
		// && binds before ||, so a fresh press always steps, and a held key steps only on frames
		// divisible by 4.
		return KeyInput.isPressed(mask) || KeyInput.isHeld(mask) && frameCounter % 4 == 0;
	}

	private static void openScreen(int screen)
	{
		FarmGame.openScreen(screen);
		// A non-zero stats[6] hands the following frames to FarmGame.
		stats[6] = (short) screen;
	}

	private static void followPlayer()
	{
		short[] player = actors[0].data;
		// Centres the player's tile on screen, clamped to the map; e.g. x 352 on a 384-pixel map
		// gives min(352 + 8 - 88, 384 - 176) = 208. A map narrower than the screen gives 0.
		cameraX = Math.max(0, Math.min(player[8] + map.tileW / 2 - 88, map.pixelW - 176));
		cameraY = Math.max(0, Math.min(player[9] + map.tileH / 2 - 104, map.pixelH - 208));
	}

	/**
	 * Puts the actor's id into the list of the cell it stands in; an empty cell gets the first
	 * free list.
	 */
	private static void enterCell(Actor actor)
	{
		int x = actor.data[8];
		int y = actor.data[9];
		// Layer 1 holds -1 for an empty cell and -(list + 2) for a cell using that list, so -2 is
		// list 0.
		int list = -map.layerAt((byte) 1, x, y) - 2;
		if (list < 0)
		{
			// Takes the lowest-numbered list with no actors.
			for (list = 0; TileMap.cellCounts[list] != 0; list++)
				;
			map.setLayerAt((byte) 1, x, y, (byte) (-list - 2));
		}
		// Each list has 5 slots from list * 5 in cellActors; a cell holding 5 actors is blocked.
		TileMap.cellActors[list * 5 + TileMap.cellCounts[list]++] = actor.data[1];
	}

	/**
	 * Takes the actor's id out of its cell's list, the last id filling its place; a list left
	 * empty frees the cell.
	 */
	private static void leaveCell(Actor actor)
	{
		int x = actor.data[8];
		int y = actor.data[9];
		int list = -map.layerAt((byte) 1, x, y) - 2;
		// The count drops first, so last indexes the final id, which is copied over the leaving
		// one; if the leaving id is the last, the drop alone removes it.
		int last = list * 5 + --TileMap.cellCounts[list];
		for (int i = list * 5; i < last; i++)
			if (TileMap.cellActors[i] == actor.data[1])
				TileMap.cellActors[i] = TileMap.cellActors[last];
		// Back to -1, so a later cell can take the freed list.
		if (TileMap.cellCounts[list] == 0)
			map.setLayerAt((byte) 1, x, y, (byte) -1);
	}

	public static final Actor findActor(short id)
	{
		// A slot that holds some other id gives null.
		Actor actor = id < 120 ? actors[actorSlots[id]] : extraActors[id - 120];
		return actor != null && actor.data[1] == id ? actor : null;
	}

	public static final boolean isMode(byte m)
	{
		return mode == m;
	}

	public static final void drawOverlay(Graphics g, int y)
	{
		// x 88 is the middle of the 176-pixel screen.
		overlayData[overlayIndex].draw(g, overlayFrame, 88, y, Graphics.TOP | Graphics.HCENTER, 0);
	}

	public static final void refresh()
	{
		canvas.repaint();
	}

	public static final void paintBackdrop(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0, 0, 176, 208);
	}

	/**
	 * The whole resource is read at once, so the skip calls of its readers are never cut short.
	 */
	public static final DataInputStream openResource(String name) throws IOException
	{
		InputStream in = Game.class.getResourceAsStream("/" + name);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	/**
	 * The save record holds the stats, then FarmGame.save.
	 */
	private static void saveGame()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(bytes);
			FarmUtils.writeShorts(stats, stream);
			FarmGame.save(stream);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
			// The store keeps one record, id 1: the first save adds it, later saves overwrite it.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			// A failed save is only logged, and play goes on.
			e.printStackTrace();
		}
	}

	private static boolean loadGame()
	{
		try
		{
			// With no store this throws, and a new game starts.
			RecordStore store = RecordStore.openRecordStore(SAVE_NAME, false);
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// getRecord hands back a copy of the bytes, so the store can close before they are
			// read.
			store.closeRecordStore();
			// Replaced by an array of whatever length was saved.
			stats = FarmUtils.readShorts(stream);
			FarmGame.load(stream);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

}
