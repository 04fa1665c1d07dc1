package com.syntevo.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes an IntProperty; placed on the superclass type of a property class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescI {
    String key();

    int def();

    int min() default 0;

    int max() default Integer.MAX_VALUE;

    String[] alternates() default {};

    boolean experimental() default false;

    boolean needsRestart() default true;

    String desc();
}
