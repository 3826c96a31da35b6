/*
 * Encodes by deflating an 8-byte width-and-height header plus the raw pixels into the caller's
 * buffer, and decodes by inflating it back, so only its own output decodes.
 */
package standin;

import com.renlarel.renlarelWsqAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Stand-in for the native WSQ library renlarelWSQAndroidJni: a Robolectric shadow of renlarelWsqAndroid's
 * three native methods. No served package encodes WSQ, so this is a plain codec of its own, not real
 * WSQ: the width, the height and the raw pixels, deflated.
 */
@Implements(value = renlarelWsqAndroid.class, isInAndroidSdk = false)
public class ShadowWsqCodec {

    @RealObject
    private renlarelWsqAndroid codec;

    /** Keeps the class from loading the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean JNIRawToWsqImage(int width, int height, float bitrate, byte[] dataRaw, byte[] dataWsq) {
        // The bitrate is ignored and the result is lossless, unlike a WSQ encoder, whose bitrate
        // sets the lossy compression.
        Deflater deflater = new Deflater();
        deflater.setInput(ByteBuffer.allocate(8 + dataRaw.length).putInt(width).putInt(height).put(dataRaw).array());
        deflater.finish();
        int size = deflater.deflate(dataWsq);
        boolean whole = deflater.finished();
        deflater.end();
        if (whole) {
            codec.mWSQ_size = size;
        }
        return whole;
    }

    @Implementation
    protected boolean JNIGetImageParameters(byte[] dataWsq) {
        ByteBuffer image = inflate(dataWsq);
        if (image == null || image.remaining() < 8) {
            return false;
        }
        codec.mWidth = image.getInt();
        codec.mHeight = image.getInt();
        return true;
    }

    @Implementation
    protected boolean JNIWsqToRawImage(byte[] dataWsq, byte[] dataRaw) {
        ByteBuffer image = inflate(dataWsq);
        if (image == null || image.remaining() < 8) {
            return false;
        }
        int size = image.getInt() * image.getInt();
        if (image.remaining() != size || dataRaw.length < size) {
            return false;
        }
        image.get(dataRaw, 0, size);
        return true;
    }

    private static ByteBuffer inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return ByteBuffer.wrap(out.toByteArray());
    }
}
