package com.obrinor.app.utils;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Fresco配置
 *
 * Fresco runs without its native code: encoded images are held in Java-heap buffers and
 * resized/rotated by the platform, the same on a phone and on the JVM (Robolectric), where the
 * native libraries cannot load.
 */
public class FrescoConfig {

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        // Without a native library directory (the JVM), SoLoader, which Fresco.initialize starts,
        // could not set up its sources; its test mode looks for no libraries.
        if (context.getApplicationInfo().nativeLibraryDir == null) {
            SoLoader.setInTestMode();
        }
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        builder.experiment().setNativeCodeDisabled(true);
        return builder.build();
    }
}
