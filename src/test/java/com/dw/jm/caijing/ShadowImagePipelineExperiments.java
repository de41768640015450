package com.dw.jm.caijing;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for the device's native libraries, which Robolectric has none of: Fresco's pipeline runs
 * as with native code disabled, keeping fetched images in Java byte buffers and transcoding them
 * in Java, and decodes them with the platform BitmapFactory as before.
 */
@Implements(ImagePipelineExperiments.class)
public class ShadowImagePipelineExperiments {

    @Implementation
    public boolean isNativeCodeDisabled() {
        return true;
    }
}
