/*
 * Marks an event annotation with the setter name, listener interface and callback name that
 * InjectHelper uses to bind proxy listeners.
 */
package com.app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface _BaseEvent {

    public String listenerSetter();

    public Class<?> listenerType();

    public String methodName();
}
