/*
 * Declares one supplier-style method that produces a value on demand.
 */
package com.z.api.database;

public interface Source {
    Object fetch();
}
