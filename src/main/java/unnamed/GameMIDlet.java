package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the class the phone calls. It shows the game canvas and starts its thread.
 */
public final class GameMIDlet extends MIDlet
{

	private Game game;

	protected void startApp()
	{
		// startApp runs again after a pause; the game and its thread carry on untouched.
		if (game != null)
			return;

		game = new Game();
		Display.getDisplay(this).setCurrent(game);
		new Thread(game).start();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

}
