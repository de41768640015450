package com.dw.jm.caijing;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for the device's native libraries, which Robolectric has none of: Fresco's
 * SoLoader.init would build a File from the null nativeLibraryDir, so it does nothing here.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(android.content.Context context, int flags) {
    }
}
