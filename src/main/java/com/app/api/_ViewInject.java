/*
 * Field annotation giving the view id that InjectHelper.injectView looks up and assigns to the
 * field.
 */
package com.app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface _ViewInject {
    int value();
}
