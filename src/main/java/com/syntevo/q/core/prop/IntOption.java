/*
 * An int property type, read and clamped by IntProperty's system-property lookup.
 */
package com.syntevo.q.core.prop;

public abstract class IntOption extends IntProperty {
}
