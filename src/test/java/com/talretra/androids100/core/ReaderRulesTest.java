/*
 * Tests the vein reader's core classes directly against the VeinReader device, with no activity
 * involved. The transport and session tests check return codes for framing, open and close. The
 * capture and match tests send AsyncTasks to a PausedExecutorService, so each test chooses when
 * background work runs relative to main-looper time. The log list records each callback as a line
 * in arrival order, so one assertion checks both results and order.
 */
package com.talretra.androids100.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static standin.Fingers.KEY;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;

import com.talretra.androids100.callback.CaptureCallback;
import com.talretra.androids100.callback.MatchCallback;
import com.talretra.androids100.callback.StartCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Fingers;
import standin.Pgm;
import standin.Phone;
import standin.VeinReader;

@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = context.getSystemService(UsbManager.class);
    private final UsbDevice reader = VeinReader.device();

    @Test
    public void transportReadsShortAndLongFramesAndFailsWhenUnplugged() {
        Phone.plug(reader, true);
        UsbTransport transport = new UsbTransport(usbManager, reader);
        // Before open, commands fail with errNotOpen.
        assertEquals(transport.errNotOpen, transport.sendCommand(new byte[] {VeinReader.SERIAL}));
        // A different USB device, not the one plugged in and permitted, fails to open with -6.
        assertEquals(-6, transport.open(VeinReader.usbDevice("/dev/bus/usb/001/009", 0x04A4, 0x005C, null)));
        assertEquals(0, transport.open(reader));

        assertEquals(0, transport.sendCommand(new byte[] {VeinReader.SERIAL}));
        assertEquals(VeinReader.SERIAL_NUMBER, new String(transport.takeData(), StandardCharsets.US_ASCII));
        assertEquals(0, transport.getStatusByte());

        // 700 bytes: the long header 0x82 0x02 0xBC, and two packets of the 512-byte endpoint.
        Pgm finger = Fingers.finger(35, 20, false);
        VeinReader.lay(finger);
        assertEquals(0, transport.sendCommand(new byte[] {VeinReader.CAPTURE}));
        assertEquals(700, transport.getPayloadLength());
        assertArrayEquals(finger.pixels, transport.takeData());

        VeinReader.lay(null);
        assertEquals(0, transport.sendCommand(new byte[] {VeinReader.CAPTURE}));
        // With no finger the command still returns 0; the failure shows only as an empty payload
        // and status byte 1.
        assertEquals(0, transport.takeData().length);
        assertEquals(1, transport.getStatusByte());

        shadowOf(usbManager).removeUsbDevice(reader);
        // Once the device is gone, the still-open transport fails at the write with errWrite.
        assertEquals(transport.errWrite, transport.sendCommand(new byte[] {VeinReader.SERIAL}));
    }

    @Test
    public void sessionClosesOnlyWhatIsOpen() {
        Phone.plug(reader, true);
        H1Session session = new H1Session();
        // close returns -25 when nothing is open, 0 for an open session, and -25 again afterwards,
        // so a second close only yields the code.
        assertEquals(-25, session.close());
        assertEquals(0, session.open(usbManager, reader));
        assertEquals(0, session.close());
        assertEquals(-25, session.close());
    }

    /**
     * Background tasks wait here for runAll or runNext once a test installs this executor with
     * overrideExecutor.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final List<String> log = new ArrayList<>();

    private CaptureCallback listener(final String name) {
        return new CaptureCallback() {
            @Override
            public void onError(int code) {
                log.add(name + " " + code);
            }

            @Override
            public void onCaptured(byte[] data) {
                log.add(name + " " + data.length);
            }
        };
    }

    private MatchCallback matched(final String name) {
        return new MatchCallback() {
            @Override
            public void onMatched(int score) {
                log.add(name + " " + score);
            }

            @Override
            public void onMatchError(int code) {
                log.add(name + " error " + code);
            }
        };
    }

    private void startCapture(String name) {
        // 1000 is the timeout that the timeout test reaches by idling the main looper for 1000 ms.
        CaptureController.getInstance().start(context, KEY, null, null, 1000, 0, new StartCallback() {
            @Override
            public void onReady() {
                log.add("ready");
            }

            @Override
            public void onError(int code) {
                log.add("start " + code);
            }
        });
        CaptureController.getInstance().capture(listener(name));
    }

    @Test
    public void captureRefusesASecondCaptureAndTimesOut() {
        Phone.plug(reader, true);
        ShadowPausedAsyncTask.overrideExecutor(background);
        startCapture("first");
        // A capture made while the first is still pending is refused with -16 and leaves the first
        // running.
        CaptureController.getInstance().capture(listener("second"));
        shadowMainLooper().idleFor(Duration.ofMillis(1000));
        // The first capture reports only -21, even though its background task runs after the idle.
        background.runAll();
        shadowMainLooper().idle();
        assertEquals(List.of("ready", "second -16", "first -21"), log);
    }

    @Test
    public void aCancelledCaptureReportsNothingIntoTheNext() {
        Phone.plug(reader, true);
        ShadowPausedAsyncTask.overrideExecutor(background);
        VeinReader.lay(null);
        startCapture("first");
        // Cancelled at time 0; the second start comes at 500 ms.
        CaptureController.getInstance().cancel();
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        startCapture("second");
        // The first capture's timeout and its task, which finds no finger, end after the cancel.
        shadowMainLooper().idleFor(Duration.ofMillis(600));
        // The clock is now at 1100 ms: past the first capture's timeout at 1000 ms and short of
        // the second's at 1500 ms. runNext runs only the first capture's queued task.
        background.runNext();
        shadowMainLooper().idle();
        VeinReader.lay(Fingers.finger(35, 20, false));
        background.runAll();
        shadowMainLooper().idle();
        // Neither the cancelled capture's timeout nor its task reaches the log; only the second
        // capture reports, 700 bytes for its 35 by 20 finger.
        assertEquals(List.of("ready", "ready", "second 700"), log);
    }

    @Test
    public void eachMatchGetsItsOwnResult() {
        // No reader is plugged in for this test; matching runs with UsbUtil only initialised.
        UsbUtil.getInstance().init(context);
        ShadowPausedAsyncTask.overrideExecutor(background);
        String template = Base64.encodeToString(new byte[512], Base64.NO_WRAP);
        byte[] white = new byte[512];
        Arrays.fill(white, (byte) 255);
        // Against an all-zero 512-byte template, the all-zero probe scores 100 and the all-255
        // probe scores 0. Each callback therefore gets the score of its own data, even though both
        // run in one runAll.
        MatchRunner.getInstance().match(KEY, "middle", new byte[512], template, matched("first"));
        MatchRunner.getInstance().match(KEY, "middle", white, template, matched("second"));
        background.runAll();
        shadowMainLooper().idle();
        assertEquals(List.of("first 100", "second 0"), log);
    }

    @Test
    public void validatorChecksEachModelInOrder() {
        ParamValidator validator = ParamValidator.getInstance();
        H1Session session = new H1Session();
        // With last argument 0, a second argument of 0 gives -15 first. After that, an empty key
        // gives -14, a short hex key -17, and KEY passes.
        assertEquals(-15, validator.validate("", 0, null, null, session, 0));
        assertEquals(-14, validator.validate("", 1, null, null, session, 0));
        assertEquals(-17, validator.validate("0102", 1, null, null, session, 0));
        assertEquals(0, validator.validate(KEY, 1, null, null, session, 0));

        // With 2, the -15 check still comes first, then the level: "none" gives -20 before the
        // empty key is seen, and "high" is accepted.
        assertEquals(-15, validator.validate("", 0, "none", null, session, 2));
        assertEquals(-20, validator.validate("", 1, "none", null, session, 2));
        assertEquals(-14, validator.validate("", 1, "high", null, session, 2));

        // With 1, the level is checked before the template: under "low", "A" gives -19 and "AAAA"
        // passes, and the key checks then follow as before.
        assertEquals(-20, validator.validate("", 1, "none", "A", session, 1));
        assertEquals(-19, validator.validate("", 1, "low", "A", session, 1));
        assertEquals(-14, validator.validate("", 1, "low", "AAAA", session, 1));
        assertEquals(-17, validator.validate("0102", 1, "low", "AAAA", session, 1));
        assertEquals(0, validator.validate(KEY, 1, "low", "AAAA", session, 1));
    }
}
