/*
 * One small plain system font, made once when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontHolder
{

	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

}
