package com.app.api;

public interface FragmentAttachListener {
    /**
     * Callback for attach events; it receives the Fragment instance that was attached.
     */
    void onAttachFragment(android.support.v4.app.Fragment fragment);
}
