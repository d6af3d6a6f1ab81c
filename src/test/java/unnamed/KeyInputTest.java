package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class KeyInputTest
{

	@Test
	public void theQueueHoldsFiveKeysAndAHeldKeyRepeats() throws Exception
	{
		Game game = newGame();
		for (int i = 0; i < 5; i++)
			assertTrue(KeyInput.enqueue(1 << i));
		// A sixth key is refused while five are waiting.
		assertFalse(KeyInput.enqueue(64));
		for (int i = 0; i < 5; i++)
			assertEquals(1 << i, KeyInput.dequeue());

		game.keyPressed(FIRE);
		KeyInput.update();
		// A press counts for one update only; after that the key reads as held until it is
		// released.
		assertTrue(KeyInput.isPressed(327680));
		KeyInput.update();
		assertFalse(KeyInput.isPressed(327680));
		assertTrue(KeyInput.isHeld(262144));
		game.keyReleased(FIRE);
		KeyInput.update();
		assertFalse(KeyInput.isHeld(262144));
	}

	@Test
	public void aKeyScriptWalksThePlayerAndEndsBackInTheMapScene() throws Exception
	{
		Game game = newGame();
		// button 8 (down), pressed for one frame
		KeyInput.loadScript(new int[] { 8, 0, 1, 0 });
		frame(game);
		// One step down from row 5 is 6 * 16.
		assertEquals(6 * 16, Game.actors[0].data[9]);

		// the script's end re-enters state 8, which puts the camera back on the player
		Game.cameraY = 99;
		frame(game);
		frame(game);
		assertFalse(KeyInput.scriptActive);
		assertEquals(8, Game.state);
		assertEquals(0, Game.cameraY);

		// a repeat presses the step's key again, for its whole hold count, after a frame with none
		KeyInput.loadScript(new int[] { 8, 0, 1, 1 });
		for (int i = 0; i < 4; i++)
			frame(game);
		// Two steps this time, from row 6 to row 8.
		assertEquals(8 * 16, Game.actors[0].data[9]);
		assertEquals(0, KeyInput.script.size());
	}

}
