package com.syntevo.q.core.prop;

/** An int setting read from the system properties named by the @QPropDescI on its superclass type. */
public abstract class IntProperty {
    private final QPropDescI desc;

    protected IntProperty() {
        desc = BooleanProperty.find(getClass(), QPropDescI.class);
    }

    public final int getValue() {
        final String v = BooleanProperty.lookup(desc.key(), desc.alternates());
        int value = desc.def();
        if (v != null) {
            try {
                value = Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                // not a number: keep the default
            }
        }
        return Math.max(desc.min(), Math.min(desc.max(), value));
    }
}
