/*
 * Declares a single accessor returning a string key for an object.
 */
package com.z.api.database;

public interface Keyed {
    String getKey();
}
