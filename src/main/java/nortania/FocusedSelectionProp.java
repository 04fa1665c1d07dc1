/*
 * Declares an integer percentage preference, selection.backgroundColor.focused, with a default of
 * 25 and an upper bound of 100. All of its settings sit in the annotation on the base type.
 */
package nortania;

import com.syntevo.q.core.prop.QPropDescI;

class FocusedSelectionProp extends com.syntevo.q.core.prop.@QPropDescI(key = "selection.backgroundColor.focused", max = 100, def = 25, desc = "This percentage defines"
		  + " the weight of the normal background color (0) and the selection background "
		  + "color (100) to use for the default theme background selection color.") IntProperty {

}
