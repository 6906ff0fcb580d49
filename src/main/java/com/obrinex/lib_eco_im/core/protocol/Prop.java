/*
 * Field annotation kept at runtime so reflection can read it; gen marks a field as HEAD or
 * DEFAULT, and idx gives its position, defaulting to DEFAULT and 0.
 */
package com.obrinex.lib_eco_im.core.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Prop {
    Gen gen() default Gen.DEFAULT;
    int idx() default 0;

    enum Gen {
        HEAD,
        DEFAULT;
    }
}
