/*
 * Declares the integer preference tooltip.compactLineLimit, with a default of 3 and a minimum of
 * 1. It applies without a restart.
 */
package nortania;

import com.syntevo.q.core.prop.QPropDescI;

class TooltipLineLimitProp extends com.syntevo.q.core.prop.@QPropDescI(key = "tooltip.compactLineLimit", def = 3, min = 1, needsRestart = false, desc = "If a"
		  + " tooltip has more lines than this property defines, it will show by default " + "only the first line and can be expanded by pressing F1.") IntProperty {

}
