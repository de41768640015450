/*
 * Runtime-retained field annotation holding four string attributes, which can be read by
 * reflection at run time.
 */
package com.app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface _ExpressionInject {

    public String eType();

    public String eValue();

    public String eIntr();

    public String eId();
}
