/*
 * A boolean property type whose value comes from BooleanProperty's system-property lookup.
 */
package com.syntevo.q.core.prop;

public abstract class BooleanOption extends BooleanProperty {
}
