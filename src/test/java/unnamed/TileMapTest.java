/*
 * Checks TileMap's blocking rules on the game's map, then, in a class loader of its own, the
 * reading of the second map of a two-map file.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class TileMapTest
{

	@Test
	public void wallsObjectsAndFullCellsBlockButThePlayerDoesNotBlockItself() throws Exception
	{
		Game game = newGame();
		TileMap map = Game.map;
		short[] player = Game.actors[0].data;
		// The player's list, decoded from layer 1 as enterCell stores it.
		int list = -map.layerAt((byte) 1, player[8], player[9]) - 2;

		assertTrue(map.isBlocked(0, 0));
		assertTrue(map.isBlocked(2 * 16, 8 * 16));
		assertFalse(map.isBlocked(16, 16));
		assertFalse(map.isBlocked(player[8], player[9]));
		player[4] = 0;
		assertFalse(map.isBlocked(player[8], player[9]));
		player[4] = 7;
		assertTrue(map.isBlocked(player[8], player[9]));
		player[4] = 100;
		// A list holds five ids, so a count of five fills and blocks the cell; one puts it back to
		// the player alone.
		TileMap.cellCounts[list] = 5;
		assertTrue(map.isBlocked(player[8], player[9]));
		TileMap.cellCounts[list] = 1;

		// -123 and lower mark solid cells, not actor lists: they block, and the map still draws
		map.setLayerAt((byte) 1, 16, 16, (byte) -123);
		assertTrue(map.isBlocked(16, 16));
		screen(game);
	}

	/**
	 * TileMap.load reads resource map.bin: it runs here in a class loader of its own that finds
	 * the test's file of two maps first.
	 */
	@Test
	public void loadsTheSecondOfTwoMapsAndAddressesItsNonSquareTiles() throws Exception
	{
		newGame();
		URL[] path = { TileMapTest.class.getResource("/twomaps/"),
				Game.class.getProtectionDomain().getCodeSource().getLocation(),
				TileMapTest.class.getProtectionDomain().getCodeSource().getLocation() };
		// Classes of package unnamed are defined again here, not delegated, so they get fresh
		// statics and find resources through this loader.
		ClassLoader loader = new URLClassLoader(path, TileMapTest.class.getClassLoader())
		{
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				if (!name.startsWith("unnamed."))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name))
				{
					Class loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}

			public URL getResource(String name)
			{
				// Its own URLs come first, so the twomaps map.bin shadows the game's.
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		};
		((Runnable) loader.loadClass(SecondMap.class.getName()).newInstance()).run();
	}

	public static class SecondMap implements Runnable
	{

		public void run()
		{
			// Game's constructor never runs in this loader, so the sprite array it would make is
			// made here.
			TileMap.sprites = new SpriteFrame[Game.spriteCount];
			assertEquals(32, TileMap.load(0).pixelH);
			TileMap map = TileMap.load(1);
			assertEquals(64, map.pixelW);
			assertEquals(24, map.pixelH);

			// layer 2 holds 10 * row + col + 2, but a wall at column 3 of row 0
			assertEquals(25, map.layerAt((byte) 2, 3 * 16 + 5, 2 * 8 + 3));
			assertEquals(14, map.layerAt((byte) 2, 2 * 16 + 15, 8));
			assertTrue(map.isBlocked(3 * 16 + 5, 3));
			assertFalse(map.isBlocked(5, 2 * 8 + 3));
			// setLayerAt gives the cell index row * 4 + column: x 18, y 23 is column 1, row 2, so
			// 9.
			assertEquals(2 * 4 + 1, map.setLayerAt((byte) 1, 16 + 2, 2 * 8 + 7, (byte) 9));
			assertEquals(9, map.layerValue((byte) 1, 9));
		}

	}

}
