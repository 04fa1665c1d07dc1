package com.syntevo.q.core.prop;

import java.lang.annotation.Annotation;

/** A boolean setting read from the system properties named by the @QPropDescB on its superclass type. */
public abstract class BooleanProperty {
    private final QPropDescB desc;

    protected BooleanProperty() {
        desc = find(getClass(), QPropDescB.class);
    }

    public final boolean getValue() {
        final String v = lookup(desc.key(), desc.alternates());
        final String t = v == null ? null : v.trim();
        return "true".equalsIgnoreCase(t) || !"false".equalsIgnoreCase(t) && desc.def();
    }

    static <A extends Annotation> A find(Class<?> c, Class<A> type) {
        for (Class<?> k = c; k != Object.class; k = k.getSuperclass()) {
            final A a = k.getAnnotatedSuperclass().getAnnotation(type);
            if (a != null) {
                return a;
            }
        }
        throw new IllegalStateException("No @" + type.getSimpleName() + " on " + c.getName());
    }

    /** The value under the key, else under the first alternate that is set, else null. */
    static String lookup(String key, String[] alternates) {
        String v = System.getProperty(key);
        for (int i = 0; v == null && i < alternates.length; i++) {
            v = System.getProperty(alternates[i]);
        }
        return v;
    }
}
