/*
 * Drives Game frame by frame through the Phone helpers and checks its statics and painted pixels.
 * It covers the new-game defaults, the map's look, walking into walls, every door's screen, the
 * camera clamp, and a save made by changeScene being read back by a fresh Game.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest
{

	@Test
	public void startsANewGameInSceneEightAndDrawsTheMap() throws Exception
	{
		Game game = newGame();

		assertEquals(8, Game.currentScene);
		assertEquals(8, Game.state);
		assertEquals(1000, Game.stats[5]);
		assertEquals(5, Game.stats[19]);

		// wall border, grass, a tree on cell (2, 8) and the player on (5, 5); the camera is at 0, 0
		Image screen = screen(game);
		int wall = pixel(screen, 0, 0);
		int grass = pixel(screen, 24, 24);
		assertEquals(wall, pixel(screen, 0, 150));
		assertTrue(wall != grass);
		assertEquals(grass, pixel(screen, 120, 120));
		int tree = pixel(screen, 40, 136);
		int player = pixel(screen, 88, 88);
		assertTrue(tree != grass && tree != wall);
		assertTrue(player != grass && player != wall && player != tree);
	}

	@Test
	public void thePlayerWalksStopsAtWallsAndEachDoorOpensItsScreen() throws Exception
	{
		Game game = newGame();
		short[] player = Game.actors[0].data;

		// up from (3, 5) to (3, 1): the border wall above stops it
		press(game, LEFT, LEFT, UP, UP, UP, UP, UP);
		assertEquals(3 * 16, player[8]);
		assertEquals(16, player[9]);
		// The new cell's layer 1 holds -2, list 0 as enterCell codes it (-list - 2), and the cell
		// left behind is back to -1.
		assertEquals(-2, Game.map.layerAt((byte) 1, player[8], player[9]));
		assertEquals(-1, Game.map.layerAt((byte) 1, 3 * 16, 5 * 16));

		press(game, DOWN);
		int[] doors = { 5, 8, 9, 10, 13 };
		for (int i = 0; i < doors.length; i++)
		{
			if (i > 0)
				press(game, RIGHT, RIGHT, RIGHT, RIGHT);
			press(game, FIRE);
			assertEquals(doors[i], Game.stats[6]);
			press(game, BACK);
			assertEquals(0, Game.stats[6]);
			// the gift screen always goes back to scene 4, the others to 8 from scene 8
			assertEquals(doors[i] == 13 ? 4 : 8, Game.currentScene);
			// Four presses right move four cells, so door i sits in column 3 + 4i.
			assertEquals((3 + 4 * i) * 16, player[8]);
			assertEquals(2 * 16, player[9]);
		}

		// the camera follows the player and stays inside the 24 x 24 map
		press(game, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(22 * 16, player[8]);
		// From column 19 the wall in column 23 stops the player at 22; the camera's 352 + 8 - 88 =
		// 272 is clamped to 384 - 176 = 208.
		assertEquals(24 * 16 - 176, Game.cameraX);
		assertEquals(0, Game.cameraY);
	}

	@Test
	public void theGameIsSavedOnEnteringTheMapAndLoadedAtStart() throws Exception
	{
		newGame();
		FarmGame.inventory[1][2] = 3;
		FarmGame.plotGrowthSaved[1] = 4;
		FarmGame.plotSeed[1] = 2;
		FarmGame.affection[3] = 7;
		Game.stats[5] = 321;
		Game.changeScene((byte) 8);

		// Every value is wiped so only loadGame in the new Game can bring it back.
		Game.stats = new short[20];
		FarmGame.inventory = new int[4][10];
		FarmGame.plotGrowthSaved = new short[3];
		FarmGame.plotSeed = new short[3];
		FarmGame.affection = new short[5];
		new Game();

		assertEquals(321, Game.stats[5]);
		assertEquals(3, FarmGame.inventory[1][2]);
		// Plots 0 and 2 keep the -1 the first new game gave them.
		assertArrayEquals(new short[] { -1, 4, -1 }, FarmGame.plotGrowthSaved);
		assertEquals(2, FarmGame.plotSeed[1]);
		assertEquals(7, FarmGame.affection[3]);
	}

}
