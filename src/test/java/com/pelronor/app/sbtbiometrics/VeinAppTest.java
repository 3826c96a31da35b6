/*
 * Runs the vein app end to end under Robolectric. Each test starts MainActivity with the
 * VeinReader device plugged in and permitted, taps views through Phone, and then checks the latest
 * toast, a view's state or the USB session that UsbUtil holds. Fingers.enrol lays a finger, then
 * taps enrol and capture three times. ShadowToast counts run over the whole test, so each asserted
 * count includes toasts shown earlier in that test.
 */
package com.pelronor.app.sbtbiometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Fingers.finger;

import android.content.Intent;
import android.view.View;

import com.pelronor.app.sbtbiometrics.vein.VeinConstants;
import com.pelronor.app.sbtbiometrics.vein.VeinEnrollActivity;
import com.talretra.androids100.core.UsbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Fingers;
import standin.Phone;
import standin.VeinReader;

@RunWith(RobolectricTestRunner.class)
public class VeinAppTest {

    /**
     * The same message covers two causes: the last test expects it both when the reader is pulled
     * out and when the user refuses USB permission.
     */
    private static final String NO_READER = "采集失败，连接指静脉设备失败，或因为用户拒绝授权连接USB设备";

    private final Phone phone = new Phone();

    @Before
    public void startTheApp() {
        Phone.plug(VeinReader.device(), true);
        phone.start(MainActivity.class);
    }

    @Test
    public void enrolsAFinger() throws Exception {
        Fingers.enrol(phone, finger(64, 48, false));
        // A successful enrolment toast carries the template after the colon, as at least 100
        // Base64 characters.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("采集成功:[A-Za-z0-9+/=]{100,}"));
        assertTrue(phone.top().findViewById(R.id.finger_vein_btn).isEnabled());
    }

    @Test
    public void identifiesTheEnrolledFingerAndNoOther() throws Exception {
        phone.act("tap", "finger_vein_btn");
        // Before any enrolment, the identify tap ends in a not-yet-enrolled toast rather than a
        // capture.
        assertEquals("还未采集过指静脉", ShadowToast.getTextOfLatestToast());
        Fingers.enrol(phone, finger(64, 48, false));
        phone.act("tap", "finger_vein_btn");
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        // -25 is what closing an unopened session returns, so identify has already closed its
        // session and the next identify can open the reader again.
        assertEquals(-25, UsbUtil.getInstance().getSession().close());
        // The mirrored ramp has the size of the enrolled finger but reversed brightness, so it
        // must not match.
        VeinReader.lay(finger(64, 48, true));
        phone.act("tap", "finger_vein_btn");
        assertEquals("认证失败，信息不匹配", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enrolmentFailsWhenCancelledUnpluggedOrRefused() throws Exception {
        phone.act("tap", "finger_vein_enroll_btn");
        phone.act("tap", "captureCancelBtn");
        assertEquals("采集失败，用户取消操作", ShadowToast.getTextOfLatestToast());
        phone.act("tap", "finger_vein_enroll_btn");
        phone.act("back");
        // The count of 2 shows that back produced its own cancel toast rather than leaving the
        // first one as the latest.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("采集失败，用户取消操作", ShadowToast.getTextOfLatestToast());
        // The unplugged tap gives the third toast. Plugging in again without permission makes the
        // next tap ask, and deny then gives the fourth toast, with the same text.
        phone.act("unplug");
        phone.act("tap", "finger_vein_enroll_btn");
        assertEquals(NO_READER, ShadowToast.getTextOfLatestToast());
        phone.act("plug");
        phone.act("tap", "finger_vein_enroll_btn");
        phone.act("deny");
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(NO_READER, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewEnrolIntentCountsItsCapturesAfresh() {
        Intent intent = new Intent(phone.top(), VeinEnrollActivity.class)
                .putExtra(VeinConstants.KEY_CMN_KEY, Fingers.KEY).putExtra(VeinConstants.KEY_TIMEOUT, 20000);
        // Built directly from an intent with the common key and a 20000 ms timeout, outside
        // Phone's activity stack, so settle only runs the queued work.
        ActivityController<VeinEnrollActivity> enrol = Robolectric.buildActivity(VeinEnrollActivity.class, intent).setup();
        View capture = enrol.get().findViewById(R.id.captureBtn);
        VeinReader.lay(finger(64, 48, false));
        for (int i = 0; i < 3; i++) {
            capture.performClick();
            phone.settle();
        }
        // Re-delivers the same intent after three captures. The single capture that follows must
        // show in_finger_rest, which the test takes as the count starting again.
        enrol.newIntent(intent);
        phone.settle();
        capture.performClick();
        phone.settle();
        assertEquals(View.VISIBLE, enrol.get().findViewById(R.id.in_finger_rest).getVisibility());
    }

    @Test
    public void enrolAndIdentifyRunOnceTheUserAllowsTheReader() throws Exception {
        // Plugged in without permission, so the enrol tap raises the request that allow answers
        // before the captures.
        phone.act("plug");
        phone.act("tap", "finger_vein_enroll_btn");
        phone.act("allow");
        VeinReader.lay(finger(64, 48, false));
        for (int i = 0; i < 3; i++) {
            phone.act("tap", "captureBtn");
        }
        // Plugging in again clears the permission, so identify asks again and the second allow
        // answers it.
        phone.act("plug");
        phone.act("tap", "finger_vein_btn");
        phone.act("allow");
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void explainsEachExitCode() {
        assertEquals("操作成功", VeinConstants.getMsg(0));
        assertEquals("用户取消操作", VeinConstants.getMsg(-18));
        assertEquals("连接指静脉设备失败，或因为用户拒绝授权连接USB设备", VeinConstants.getMsg(-6));
        // Codes with their own text return it alone; -17 and -34 come back as a general text with
        // the code in parentheses.
        assertEquals("启动参数错误（-17）", VeinConstants.getMsg(-17));
        assertEquals("指静脉设备请求超时", VeinConstants.getMsg(-21));
        assertEquals("指静脉设备处理中发生错误（-34）", VeinConstants.getMsg(-34));
    }
}
