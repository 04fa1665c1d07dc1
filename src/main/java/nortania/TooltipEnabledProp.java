/*
 * Declares the boolean preference tooltip.enabled, true by default, which applies without a
 * restart.
 */
package nortania;

import com.syntevo.q.core.prop.QPropDescB;

class TooltipEnabledProp extends com.syntevo.q.core.prop.@QPropDescB(key = "tooltip.enabled", def = true, needsRestart = false, desc = "This option allows "
		  + "to disable the multi-line tooltips.") BooleanProperty {

}
