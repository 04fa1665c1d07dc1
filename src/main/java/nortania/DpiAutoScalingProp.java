/*
 * Declares the boolean preference ui.dpiAutoScaling, false by default; its key, default and
 * description all come from the annotation.
 */
package nortania;

import com.syntevo.q.core.prop.QPropDescB;

class DpiAutoScalingProp extends com.syntevo.q.core.prop.@QPropDescB(key = "ui.dpiAutoScaling", def = false, desc = "This defines whether SWT should handle"
		  + " scaling automatically. Usually this is done on macOS and Linux.") BooleanProperty {

}
