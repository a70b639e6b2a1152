// Stand-in for the phone's image decoder on a file descriptor. From API 34 ImageDecoder creates a decoder
// for a content URI's file with nCreate(fd, length, ...), a native call that Robolectric's legacy graphics
// leaves out; this shadow (listed in robolectric.properties) reads the file through Robolectric's own
// decoder for streams.
package com.jalnobex.panoramastitcher.stubs

import android.graphics.ImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.InputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(value = ImageDecoder::class, minSdk = 34)
class ShadowFileImageDecoder : ShadowImageDecoder() {
    companion object {
        @JvmStatic
        @Implementation
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, source: ImageDecoder.Source): ImageDecoder =
            ReflectionHelpers.callStaticMethod(
                ShadowImageDecoder::class.java, "nCreate",
                ClassParameter.from(InputStream::class.java, FileInputStream(fd)),
                ClassParameter.from(ByteArray::class.java, ByteArray(16 * 1024)),
                ClassParameter.from(Boolean::class.javaPrimitiveType, preferAnimation),
                ClassParameter.from(ImageDecoder.Source::class.java, source)
            )
    }
}
