/*
 * Declares the integer preference styledText.lineSpacing, default 0, experimental and applied
 * without restart. LineSpacingText reads it when each widget is built and applies only values
 * above 0.
 */
package nortania;

import com.syntevo.q.core.prop.QPropDescI;

class LineSpacingProp extends com.syntevo.q.core.prop.@QPropDescI(key = "styledText.lineSpacing", def = 0, experimental = true, needsRestart = false, desc = "This option lets you increase the "
		  + "line spacing for all used styled text controls. Only applies for newly "
		  + "created controls.") IntProperty {

}
