/*
 * Class-level list of layout ids, which getInjectLayoutIds uses only when _LayoutId is absent.
 */
package com.app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface _LayoutIds {
    int[] value();
}
