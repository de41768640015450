/*
 * Class-level layout id read by InjectHelper.getInjectContentView, which returns -1 when the
 * annotation is absent.
 */
package com.app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface _ContentView {
    int value();
}
