/*
 * Tests the fingerprint demo's MainActivity, created with new rather than launched, against the
 * Scanner device, and records each message its Handler receives on the main looper. A 10002
 * message is stored as arg1 * 1000 + arg2, so the 40 by 30 finger is expected as 40030; any other
 * message is stored as its what. Messages arrive in real time, so waitFor sleeps and drains the
 * main looper repeatedly rather than idling once.
 */
package com.renlarel.demo_finger_2017_8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.renlarel.Scanner;
import com.renlarel.renlarelWsqAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Fingers;
import standin.Pgm;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MainActivity demo = new MainActivity();
    private final List<Integer> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what == 10002 ? msg.arg1 * 1000 + msg.arg2 : msg.what);
        }
    };

    private void waitFor(int what) throws InterruptedException {
        // Gives up after 5 seconds without failing; the assertion that follows then reports what
        // was missing.
        for (long end = System.currentTimeMillis() + 5000; !messages.contains(what) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowMainLooper().idle();
        }
    }

    @Test
    public void collectsAFingerprintAsWsq() throws Exception {
        // mImagewsp is static, so it is cleared first to keep an earlier test's image from
        // answering this check.
        MainActivity.mImagewsp = null;
        assertEquals("获取指纹失败", demo.getFingerWsqStr(context));
        Pgm finger = Fingers.finger(40, 30, false);
        Scanner.lay(finger);
        // The Scanner keeps the last laid image for its size, so this leaves a known size with no
        // finger on it.
        Scanner.lay(null);
        Phone.plug(Scanner.device(), true);
        demo.collectFinger(context, handler);
        assertEquals("开始获取指纹!", ShadowToast.getTextOfLatestToast());
        waitFor(10003);
        assertEquals(List.of(40030, 10001, 10003), messages.subList(0, 3));
        Scanner.lay(finger);
        waitFor(10004);
        demo.onDestroy();
        // After onDestroy, the last two messages are 10005 and then 10004.
        assertEquals(List.of(10005, 10004), messages.subList(messages.size() - 2, messages.size()));

        byte[] wsq = Base64.decode(demo.getFingerWsqStr(context), Base64.NO_WRAP);
        renlarelWsqAndroid codec = new renlarelWsqAndroid();
        byte[] raw = new byte[codec.GetWsqImageRawSize(wsq)];
        assertEquals(true, codec.ConvertWsqToRaw(wsq, raw));
        assertArrayEquals(finger.pixels, raw);
    }

    @Test
    public void collectingAgainStopsTheEarlierScan() throws Exception {
        Scanner.lay(Fingers.finger(40, 30, false));
        Scanner.lay(null);
        Phone.plug(Scanner.device(), true);
        demo.collectFinger(context, handler);
        demo.collectFinger(context, handler);
        demo.onDestroy();
        shadowMainLooper().idle();
        // Drops what was sent up to destroy; the 300 ms wait then shows that neither collect sends
        // anything more.
        messages.clear();
        Thread.sleep(300);
        shadowMainLooper().idle();
        assertEquals(List.of(), messages);
    }

    @Test
    public void collectFailsWithoutAScanner() {
        // Nothing is plugged in here, so starting fails with the failure toast.
        demo.collectFinger(context, handler);
        assertEquals("开始获取指纹失败!", ShadowToast.getTextOfLatestToast());
    }
}
