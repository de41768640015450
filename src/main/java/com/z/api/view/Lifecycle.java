/*
 * Declares two no-argument callbacks, onJsBack and onJsOk, for implementers.
 */
package com.z.api.view;

public interface Lifecycle {

    public void onJsBack();

    public void onJsOk();

}
