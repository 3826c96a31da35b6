package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import fvas.lib.h1provider.H1Device;
import fvas.lib.h1provider.H1Provider;

/**
 * Stand-in for the native library H1Provider: a Robolectric shadow of the jni methods the project calls.
 * Device calls work through the H1Device they are handed, as the native library does: a command is
 * built and sent with executeCommand, and the reader (VeinReader) answers it.
 * The matcher is no real vein matcher: a template is the mean brightness of 512 bands of the image,
 * averaged over the captures; a score is 100 less the mean difference of two templates in percent,
 * and a match at level 0 (low) to 4 (high) needs a score of 80 to 96.
 */
@Implements(value = H1Provider.class, isInAndroidSdk = false)
public class ShadowH1Provider {

    private static final int INVALID_PARAMETER = -2;
    private static final int TEMPLATE_SIZE = 512;
    private static final byte[] SEED = "H1 stand-in seed".getBytes(StandardCharsets.US_ASCII);

    @RealObject
    private H1Provider provider;

    /** Keeps the class from loading the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int jniOpenDevice(H1Device usbHandle) {
        return command(usbHandle, VeinReader.OPEN);
    }

    @Implementation
    protected int jniCloseDevice(H1Device usbHandle) {
        return command(usbHandle, VeinReader.CLOSE);
    }

    @Implementation
    protected int jniControlLed(H1Device usbHandle, byte what, byte color, byte repeat, byte delay) {
        return command(usbHandle, VeinReader.LED, what, color, repeat, delay);
    }

    @Implementation
    protected int jniControlBuzzer(H1Device usbHandle, byte frequency, byte repeat, byte delay) {
        return command(usbHandle, VeinReader.BUZZER, frequency, repeat, delay);
    }

    @Implementation
    protected int jniCapture(H1Device usbHandle, int enroll) {
        int status = command(usbHandle, VeinReader.CAPTURE);
        if (status == 0) {
            provider.setCapturedData(usbHandle.getResponseData());
        }
        return status;
    }

    @Implementation
    protected int jniReadSerialNumber(H1Device usbHandle, String h1SerialNumber) {
        int status = command(usbHandle, VeinReader.SERIAL);
        if (status == 0) {
            provider.setH1SerialNumber(new String(usbHandle.getResponseData(), StandardCharsets.US_ASCII));
        }
        return status;
    }

    @Implementation
    protected int jniCancel() {
        return 0;
    }

    @Implementation
    protected int jniSetDecodingParameterForCmnKey() {
        provider.setSeed(SEED.clone());
        return 0;
    }

    /** The captures are handed in as the second argument, the key first. */
    @Implementation
    protected int jniCreateTemplate(byte[] license, byte[][] captures) {
        if (captures.length == 0) {
            return INVALID_PARAMETER;
        }
        int[] sums = new int[TEMPLATE_SIZE];
        for (byte[] capture : captures) {
            byte[] bands = bands(capture);
            for (int i = 0; i < TEMPLATE_SIZE; i++) {
                sums[i] += bands[i] & 0xFF;
            }
        }
        byte[] template = new byte[TEMPLATE_SIZE];
        for (int i = 0; i < TEMPLATE_SIZE; i++) {
            template[i] = (byte) (sums[i] / captures.length);
        }
        provider.setCmnTemplateData(template);
        return 0;
    }

    /** Called as (key, level, capture, template). */
    @Implementation
    protected int jniVerifyMatch(byte[] license, int level, byte[] captured, byte[] template) {
        provider.setVerifyResult(score(bands(captured), template));
        return 0;
    }

    /** Called as (key, level, capture, templates). */
    @Implementation
    protected int jniIdentifyMatch(byte[] license, int level, byte[] captured, byte[][] templates) {
        if (level < 0) {
            return INVALID_PARAMETER;
        }
        byte[] bands = bands(captured);
        int[] matches = new int[templates.length];
        int count = 0;
        for (int i = 0; i < templates.length; i++) {
            if (score(bands, templates[i]) >= 80 + 4 * level) {
                matches[count++] = i;
            }
        }
        provider.setIdentifyResult(Arrays.copyOf(matches, count));
        return 0;
    }

    private static int command(H1Device device, byte... command) {
        if (device == null) {
            return INVALID_PARAMETER;
        }
        int status = device.executeCommand(command);
        return status != 0 ? status : device.getResponseCode();
    }

    private static byte[] bands(byte[] pixels) {
        byte[] bands = new byte[TEMPLATE_SIZE];
        for (int i = 0; i < TEMPLATE_SIZE; i++) {
            int from = i * pixels.length / TEMPLATE_SIZE;
            int to = Math.max(from + 1, (i + 1) * pixels.length / TEMPLATE_SIZE);
            int sum = 0;
            for (int p = from; p < to; p++) {
                sum += pixels[p] & 0xFF;
            }
            bands[i] = (byte) (sum / (to - from));
        }
        return bands;
    }

    private static int score(byte[] bands, byte[] template) {
        if (template.length != TEMPLATE_SIZE) {
            return 0;
        }
        long difference = 0;
        for (int i = 0; i < TEMPLATE_SIZE; i++) {
            difference += Math.abs((bands[i] & 0xFF) - (template[i] & 0xFF));
        }
        return (int) (100 - difference * 100 / (255L * TEMPLATE_SIZE));
    }
}
