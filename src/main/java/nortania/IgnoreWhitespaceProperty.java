/*
 * Declares the integer whitespace setting for comparisons through an annotation on its supertype,
 * whose description defines the values 0 to 2.
 */
package nortania;

import com.syntevo.q.core.prop.QPropDescI;

class IgnoreWhitespaceProperty extends com.syntevo.q.core.prop.@QPropDescI(key = "changes.ignoreWhitespace", def = 0, max = 2, needsRestart = false, desc = "This option defines"
		  + " which whitespace changes are ignored when comparing: 0=don't ignore whitespace, "
		  + "1=ignore changes in amount of whitespace, 2=ignore all whitespace.") IntProperty {

}
