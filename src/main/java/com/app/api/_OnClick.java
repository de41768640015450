/*
 * Method annotation listing view ids whose clicks call the annotated method, through an
 * OnClickListener proxy that InjectHelper attaches.
 */
package com.app.api;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@_BaseEvent(listenerSetter = "setOnClickListener", listenerType = View.OnClickListener.class, methodName = "onClick")
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface _OnClick {
    int[] value();
}
