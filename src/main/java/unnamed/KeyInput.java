/*
 * Turns key codes into bitmask button state once per frame, taking each frame's mask either from a
 * ring of queued masks or from a loaded script of button steps. update must run once per frame: it
 * compares the frame's mask with the previous held mask to find newly pressed bits, and it tracks
 * quick repeats of the same press. isHeld, isPressed and anyKeyPressed then read that frame's
 * result, and reset clears all of it along with the queue.
 */
package unnamed;

import java.util.Vector;

public final class KeyInput
{

	/**
	 * heldKeys is the whole mask of the last update, pressedKeys only the bits that were not set
	 * in the update before it, and doublePressedKeys the mask of a quick second press.
	 */
	private static int heldKeys, pressedKeys, doublePressedKeys;

	private static int lastPressed, framesSincePress;

	public static int lastKey;

	private static int[] keyQueue = new int[6];

	/**
	 * queueHead is the next slot to write and queueTail the next to read; equal values mean empty,
	 * and one slot always stays free, so the ring holds at most five masks.
	 */
	private static int queueHead, queueTail;

	public static Vector script = new Vector();

	public static boolean scriptActive;

	/** The hold count each script step starts with, in step order, for its repeats. */
	private static Vector scriptHolds = new Vector();

	public static final void reset()
	{
		heldKeys = pressedKeys = doublePressedKeys = lastPressed = framesSincePress = lastKey = 0;

		for (int i = 0; i < 6; i++)
			keyQueue[i] = 0;

		queueHead = queueTail = 0;
	}

	/**
	 * Returns false and drops the mask when full, for example with head 4 and tail 5.
	 */
	public static final boolean enqueue(int mask)
	{
		if ((queueHead + 1) % 6 == queueTail)
			return false;

		keyQueue[queueHead] = mask;
		queueHead = (queueHead + 1) % 6;
		return true;
	}

	/**
	 * With nothing queued it returns lastKey, so the last known mask keeps being reported frame
	 * after frame.
	 */
	public static final int dequeue()
	{
		if (queueHead == queueTail)
			return lastKey;

		int mask = keyQueue[queueTail];
		queueTail = (queueTail + 1) % 6;
		return mask;
	}

	/**
	 * Indices 0 to 9 give the same mask as keyToMask(48 + index), index 10 the same as
	 * keyToMask(42) and 11 the same as keyToMask(35); any other index yields -1.
	 */
	public static final int buttonMask(int index)
	{
		switch (index)
		{

		case 0:
			return 16;
		case 1:
			return 32;
		case 2:
			return 1;
		case 3:
			return 128;
		case 4:
			return 4;
		case 5:
			return 262144;
		case 6:
			return 8;
		case 7:
			return 2048;
		case 8:
			return 2;
		case 9:
			return 8192;
		case 10:
			return 16384;
		case 11:
			return 32768;
		}

		return -1;
	}

	/**
	 * Appends to any script already loaded, four values per step; the third value of each step is
	 * also kept in scriptHolds, as the same String object, so repeats can restore it.
	 */
	public static final void loadScript(int[] keyActions)
	{
		scriptActive = true;
		for (int i = 0; i < keyActions.length; i++)
		{
			script.addElement(String.valueOf(keyActions[i]));
			if (i % 4 == 2)
				scriptHolds.addElement(script.lastElement());
		}
	}

	public static final void update()
	{
		int mask;

		if (scriptActive)
		{
			if (script.size() == 0)
			{
				scriptActive = false;
				if (Game.state == 8)
					Game.setState(Game.state);
				return;
			}

			// each script entry is four values: button, action type, hold frames, repeat count
			int holdFrames = Integer.parseInt((String) script.elementAt(2));
			int actionType = Integer.parseInt((String) script.elementAt(1));
			int repeatCount = Integer.parseInt((String) script.elementAt(3));

			mask = buttonMask(Integer.parseInt((String) script.elementAt(0)));

			// Clearing the button from heldKeys before pressedKeys is worked out makes a type-2
			// step report the button as newly pressed on every frame it is sent, not only on the
			// first.
			if (actionType == 2)
				heldKeys &= ~mask;

			// Once the hold count reaches zero the step sends no keys; a positive repeat count
			// replays it, with its hold count restored, after a full reset.
			if (holdFrames == 0)
			{
				mask = 0;

				// Trace for hold 3, repeat 1: the button is sent while the hold drops 3→2, 2→1,
				// 1→0; the next frame resets, restores hold 3 and returns; three more frames send
				// it; a final frame with hold 0 removes the step and sends mask 0.
				if (repeatCount > 0)
				{
					reset();
					repeatCount--;
					script.removeElementAt(3);
					script.insertElementAt(String.valueOf(repeatCount), 3);
					script.setElementAt(scriptHolds.elementAt(0), 2);
					return;
				}

				// The front of scriptHolds is removed together with the step, which keeps its
				// first element matched to the step now at the head of the script.
				scriptHolds.removeElementAt(0);
				script.removeElementAt(3);
				script.removeElementAt(2);
				script.removeElementAt(1);
				script.removeElementAt(0);
			}
			else if (holdFrames > 0)
			{
				holdFrames--;
				script.removeElementAt(2);
				script.insertElementAt(String.valueOf(holdFrames), 2);
			}

			pressedKeys = mask & ~heldKeys;
			heldKeys = mask;
		}
		else
		{
			mask = dequeue();
			pressedKeys = mask & ~heldKeys;
			heldKeys = mask;
		}

		// Example: a press at frame F sets framesSincePress to 0; the same mask pressed again at
		// F+3 sees 3 and counts as a double press, while at F+4 it sees 4 and starts a new first
		// press.
		framesSincePress++;
		if (pressedKeys != 0)
		{
			// The same key pressed again within four frames of the previous press is reported in
			// doublePressedKeys, and the pair is then cleared.
			if (lastPressed != 0 && framesSincePress < 4 && lastPressed == pressedKeys)
			{
				doublePressedKeys = pressedKeys;
				lastPressed = 0;
				return;
			}

			framesSincePress = 0;
			doublePressedKeys = 0;
			lastPressed = pressedKeys;
			return;
		}

		// A double press is reported only on the frame it happens; the first frame with no new
		// press clears it.
		if (doublePressedKeys != 0)
			doublePressedKeys = 0;

	}

	public static final boolean isHeld(int mask)
	{
		return (heldKeys & mask) != 0;
	}

	public static final boolean anyKeyPressed()
	{
		return pressedKeys != 0;
	}

	public static final boolean isPressed(int mask)
	{
		// A zero mask asks whether nothing at all was newly pressed this frame.
		return (mask == 0 && pressedKeys == 0) || (pressedKeys & mask) != 0;
	}

	/**
	 * Unknown codes map to 0; several codes share one mask, for example 1 and 50 both give 1.
	 */
	public static final int keyToMask(int keyCode)
	{
		switch (keyCode)
		{
		case -1:
			return 524288;
		case 1:
		case 50:
			return 1;
		case 2:
		case 56:
			return 2;
		case 3:
		case 52:
			return 4;
		case 4:
		case 54:
			return 8;
		case 5:
		case 8:
		case 53:
			return 262144;
		case 6:
		case 65536:
			return 65536;
		case 7:
		case 131072:
			return 131072;
		case 35:
			return 32768;
		case 42:
			return 16384;
		case 48:
			return 16;
		case 49:
			return 32;
		case 51:
			return 128;
		case 55:
			return 2048;
		case 57:
			return 8192;
		default:
			break;
		}

		return 0;
	}

}
