package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest
{

	@Test
	public void startsANewGameInSceneEightAndDrawsTheMap() throws Exception
	{
		Game game = Phone.newGame();

		assertEquals(8, Game.currentScene);
		assertEquals(8, Game.state);
		assertEquals(1000, Game.stats[5]);
		assertEquals(5, Game.stats[19]);

		// wall border, grass inside, the player on its cell (5, 5) with the camera at the corner
		Image screen = Phone.screen(game);
		int wall = Phone.pixel(screen, 0, 0);
		int grass = Phone.pixel(screen, 24, 24);
		assertEquals(wall, Phone.pixel(screen, 0, 150));
		assertTrue(wall != grass);
		assertEquals(grass, Phone.pixel(screen, 120, 120));
		int player = Phone.pixel(screen, 88, 88);
		assertTrue(player != grass && player != wall);
	}

}
