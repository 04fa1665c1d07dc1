package com.syntevo.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes a BooleanProperty; placed on the superclass type of a property class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescB {
    String key();

    boolean def();

    String[] alternates() default {};

    boolean needsRestart() default true;

    String desc();
}
