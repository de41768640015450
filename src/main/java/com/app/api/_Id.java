/*
 * Runtime-retained field annotation holding a single string value, which can be read through
 * reflection.
 */
package com.app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface _Id {
    public String value();
}
