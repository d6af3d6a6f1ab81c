package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's default device set up without a window, as its Headless starter
 * does, with the record stores in memory.
 */
final class Phone implements EmulatorContext
{

	private final DisplayComponent displayComponent = new NoUiDisplayComponent();

	private final InputMethod inputMethod = new J2SEInputMethod();

	private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

	private final FontManager fontManager = new J2SEFontManager();

	static
	{
		// "--rms memory" keeps record stores in memory, so nothing is written to disk.
		new Common(new Phone()).initParams(new ArrayList(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		// a MIDlet made on this thread becomes its current one, whose class loads the resources
		new GameMIDlet();
	}

	public DisplayComponent getDisplayComponent()
	{
		return displayComponent;
	}

	public InputMethod getDeviceInputMethod()
	{
		return inputMethod;
	}

	public DeviceDisplay getDeviceDisplay()
	{
		return deviceDisplay;
	}

	public FontManager getDeviceFontManager()
	{
		return fontManager;
	}

	public InputStream getResourceAsStream(String name)
	{
		return Phone.class.getResourceAsStream(name);
	}

	public boolean platformRequest(String url)
	{
		// Always refused.
		return false;
	}

	/** Phone key codes: arrows, fire, left soft key, right soft key (back). */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, BACK = -7;

	/** A new game: no save, the shared statics cleared, then Game's own start. */
	static Game newGame() throws Exception
	{
		try
		{
			// A missing store throws, which is already the wanted state.
			RecordStore.deleteRecordStore("farm");
		}
		catch (Exception e)
		{
		}
		// Game() does not reset the stats, the inventory or the keys, so they are cleared here.
		Game.stats = new short[20];
		FarmGame.inventory = new int[4][10];
		KeyInput.reset();
		return new Game();
	}

	/** Each key pressed for one frame and released the next, every frame painted. */
	static void press(Game game, int... keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			// The release gets a frame of its own, so each press is seen as a fresh one.
			game.keyPressed(keys[i]);
			frame(game);
			game.keyReleased(keys[i]);
			frame(game);
		}
	}

	static Image frame(Game game)
	{
		// Runs one tick on this thread in place of Game's loop, then paints into an image.
		Game.tick();
		return screen(game);
	}

	/** From the start cell to door 0..4 (shop, farm, lottery, craft, gift) and through it. */
	static void enter(Game game, int door)
	{
		press(game, LEFT, LEFT, UP, UP, UP);
		// Door n is 4 * n steps right of column 3 on row 2.
		for (int i = 0; i < door * 4; i++)
			press(game, RIGHT);
		press(game, FIRE);
	}

	static Image screen(Game game)
	{
		Image image = Image.createImage(176, 208);
		game.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so only RGB is compared.
		return rgb[0] & 0xFFFFFF;
	}

}
