/*
 * Drives the SDK's ZniVerifyActivity and ZniReadSerialUtils through Phone, with the vein app's
 * MainActivity as host. verify starts ZniVerifyActivity for a result with NAME=VALUE extras,
 * requires result code 1, and returns the exitcode extra, or 1 when that extra is absent. Phone
 * fills enrolltemplate with the last template an activity returned.
 */
package com.talretra.androids100.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Fingers.KEY;
import static standin.Fingers.finger;

import com.pelronor.app.sbtbiometrics.MainActivity;
import com.talretra.androids100.core.UsbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Fingers;
import standin.Phone;
import standin.VeinReader;

@RunWith(RobolectricTestRunner.class)
public class VeinSdkTest {

    private final Phone phone = new Phone();

    @Before
    public void startAHost() {
        Phone.plug(VeinReader.device(), true);
        phone.start(MainActivity.class);
    }

    private int verify(String... extras) throws Exception {
        // Puts the action name first and the extras after it, as Phone.act expects.
        String[] action = new String[extras.length + 1];
        action[0] = "verify";
        System.arraycopy(extras, 0, action, 1, extras.length);
        phone.act(action);
        // Result code 1 comes back for both success and refusal; the outcome is carried in
        // exitcode.
        assertEquals(1, phone.resultCode);
        return phone.result.getIntExtra("exitcode", 1);
    }

    @Test
    public void verifiesOneToOneWithAScore() throws Exception {
        Fingers.enrol(phone, finger(64, 48, false));
        assertEquals(0, verify("timeout=20000", "cmnKey=" + KEY, "securitylevel=middle"));
        int same = phone.result.getIntExtra("verifyResult", -1);
        // -25 shows that verify closed its session, so the next verify can open the reader.
        assertEquals(-25, UsbUtil.getInstance().getSession().close());
        VeinReader.lay(finger(64, 48, true));
        assertEquals(0, verify("timeout=20000", "cmnKey=" + KEY, "securitylevel=middle"));
        // Only the order is checked: the mirrored finger scores below the enrolled one.
        assertTrue(same > phone.result.getIntExtra("verifyResult", -1));
    }

    @Test
    public void verifyRefusesBadParameters() throws Exception {
        // The refusals: -19 for a template that is not Base64, -20 for an unknown security level,
        // and -15 when no timeout is given.
        assertEquals(-19, verify("timeout=20000", "cmnKey=" + KEY, "securitylevel=middle", "enrolltemplate=not-base64"));
        assertEquals(-20, verify("timeout=20000", "cmnKey=" + KEY, "securitylevel=medium", "enrolltemplate=AAAA"));
        assertEquals(-15, verify("cmnKey=" + KEY, "securitylevel=middle", "enrolltemplate=AAAA"));
        // A refused verify reports verifyResult -1.
        assertEquals(-1, phone.result.getIntExtra("verifyResult", 0));
    }

    @Test
    public void readsTheSerialNumber() throws Exception {
        final List<String> got = new ArrayList<>();
        ReadSerialCallBack callBack = new ReadSerialCallBack() {
            @Override
            public void readSerailSuccess(String serialNum) {
                got.add(serialNum);
            }

            @Override
            public void readSerialError(int errorCode) {
                got.add("error " + errorCode);
            }
        };
        ZniReadSerialUtils.utils().toRead(phone.top(), callBack);
        // The first read ran while the reader was plugged in and yields the serial; the read after
        // unplugging fails with -6.
        phone.act("unplug");
        ZniReadSerialUtils.utils().toRead(phone.top(), callBack);
        phone.settle();
        assertEquals(List.of(VeinReader.SERIAL_NUMBER, "error -6"), got);
    }
}
