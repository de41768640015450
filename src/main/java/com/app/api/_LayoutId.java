/*
 * Class-level single layout id; getInjectLayoutIds prefers it over _LayoutIds.
 */
package com.app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface _LayoutId {
    int value();
}
