/*
 * Declares the boolean moved-line detection setting through an annotation on its supertype; it is
 * on by default.
 */
package nortania;

import com.syntevo.q.core.prop.QPropDescB;

class MoveDetectionProperty extends com.syntevo.q.core.prop.@QPropDescB(key = "changes.moveDetection", def = true, needsRestart = false, desc = "This option defines"
		  + " whether moved lines are detected when comparing.") BooleanProperty {

}
