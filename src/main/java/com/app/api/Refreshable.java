/*
 * Contract for objects that reload their content on demand through refresh.
 */
package com.app.api;

public interface Refreshable {
    void refresh();
}
