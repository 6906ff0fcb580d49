/*
 * Runtime retention is needed because AView reads the annotation by reflection; only fields can
 * carry it.
 */
package com.zm.telbefen.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to the view with this id; click names a public method (View) of the same object
 * that the view's clicks call. {@link AView#initView} does the binding.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();

    /**
     * The empty default means no click handler is attached.
     */
    String click() default "";
}
