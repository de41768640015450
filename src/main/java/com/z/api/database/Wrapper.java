/*
 * Pairs a name with a lazily fetched value, which is null without a Source.
 */
package com.z.api.database;

public class Wrapper {
    public String name;
    public Source source = null;

    public Object getValue() {
        return source != null ? source.fetch() : null;
    }
}
