/*
 * Declares the integer percentage preference selection.backgroundColor.unfocused, default 15 and
 * capped at 100. Its settings are held in the annotation.
 */
package nortania;

import com.syntevo.q.core.prop.QPropDescI;

class UnfocusedSelectionProp extends com.syntevo.q.core.prop.@QPropDescI(key = "selection.backgroundColor.unfocused", max = 100, def = 15, desc = "This percentage"
		  + " defines the weight of the background color (0) and the foreground color (100) "
		  + "used for the default theme background selection color if unfocused.") IntProperty {

}
