package standin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelronor.app.sbtbiometrics.MainActivity;
import com.renlarel.Scanner;
import com.renlarel.renlarelWsqAndroid;
import com.talretra.androids100.m.ReadSerialCallBack;
import com.talretra.androids100.m.ZniReadSerialUtils;
import com.talretra.androids100.m.ZniVerifyActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the phone: Android is Robolectric here, and this class does the phone's part of what a
 * user does, and no more. "app FILE" starts MainActivity with the stand-in reader attached and carries
 * out the actions in FILE, one a line:
 *   lay IMAGE.pgm | lift          lay a finger on the reader, or take it off
 *   tap ID | back                 tap the view with that id name, press back
 *   plug | unplug                 plug the reader in (without permission) or pull it out
 *   allow | deny                  answer the USB permission request
 *   serial                        read the serial number through ZniReadSerialUtils
 *   verify NAME=VALUE ...         start ZniVerifyActivity for a result with these extras (timeout is a
 *                                 number); enrolltemplate defaults to the last enrolled template
 * After each action it lets the main looper and background tasks finish, opens each activity started
 * for a result, hands each finishing activity's result back to its caller, and prints what a user sees.
 * "fingerprint [IMAGE.pgm]" runs the fingerprint scanner demo, with a scanner holding IMAGE if named.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static void main(String[] args) {
        System.setProperty("phone.args", String.join("\n", args));
        Result result = new JUnitCore().run(Request.method(Phone.class, args[0]));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final PrintStream out = System.out;
    private final PausedExecutorService background = new PausedExecutorService();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** How many receivers were registered when each activity opened. */
    private final Deque<Integer> receivers = new ArrayDeque<>();
    private int toasts;
    private String template;
    /** The last result an activity handed back. */
    public int resultCode;
    public Intent result;

    @Test
    public void app() throws Exception {
        List<String> actions = Files.readAllLines(Paths.get(System.getProperty("phone.args").split("\n")[1]));
        plug(VeinReader.device(), true);
        start(MainActivity.class);
        for (String action : actions) {
            if (!action.trim().isEmpty()) {
                out.println("> " + action.trim());
                act(action.trim().split("\\s+"));
            }
        }
    }

    /**
     * With permitted true the app holds USB permission at once, and no request is left for the
     * user to answer. The plug action passes false, so the app must ask.
     */
    public static void plug(UsbDevice device, boolean permitted) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class))
                .addOrUpdateUsbDevice(device, permitted);
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    public void start(Class<? extends Activity> type) {
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open(type, null);
        settle();
    }

    private void open(Class<? extends Activity> type, Intent intent) {
        receivers.push(registeredReceivers().size());
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    private static List<ShadowApplication.Wrapper> registeredReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
    }

    public void act(String... action) throws Exception {
        Activity top = top();
        switch (action[0]) {
            case "lay":
                VeinReader.lay(Pgm.read(action[1]));
                break;
            case "lift":
                VeinReader.lay(null);
                break;
            case "tap":
                View view = top.findViewById(top.getResources().getIdentifier(action[1], "id", top.getPackageName()));
                if (view == null || !view.isShown() || !view.isEnabled()) {
                    out.println("nothing to tap: " + action[1]);
                } else {
                    view.performClick();
                }
                break;
            case "back":
                // Back calls onBackPressed directly; no key event is dispatched.
                top.onBackPressed();
                break;
            case "plug":
                plug(VeinReader.device(), false);
                break;
            case "unplug":
                shadowOf(top.getSystemService(UsbManager.class)).removeUsbDevice(VeinReader.device());
                break;
            case "allow":
            case "deny":
                PermissionDialog.answer(action[0].equals("allow"));
                break;
            case "serial":
                ZniReadSerialUtils.utils().toRead(top, new ReadSerialCallBack() {
                    @Override
                    public void readSerailSuccess(String serialNum) {
                        out.println("readSerailSuccess: " + serialNum);
                    }

                    @Override
                    public void readSerialError(int errorCode) {
                        out.println("readSerialError: " + errorCode);
                    }
                });
                break;
            case "verify":
                Intent intent = new Intent(top, ZniVerifyActivity.class).putExtra("enrolltemplate", template);
                for (String extra : Arrays.copyOfRange(action, 1, action.length)) {
                    String[] pair = extra.split("=", 2);
                    if (pair[0].equals("timeout")) {
                        intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                    } else {
                        intent.putExtra(pair[0], pair[1]);
                    }
                }
                top.startActivityForResult(intent, 1);
                break;
            default:
                out.println("unknown action: " + action[0]);
        }
        settle();
    }

    /** Runs what is queued until nothing moves, then prints what the user sees. */
    public void settle() {
        boolean moved = true;
        while (moved) {
            shadowMainLooper().idle();
            // Background AsyncTasks run only here, on the test thread between main-looper idles,
            // not alongside the main thread as on a phone.
            moved = background.runAll() > 0 || openStarted() || closeFinished();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (PermissionDialog.isOpen()) {
            out.println("dialog: allow the app to access the USB device?");
        }
        Activity top = top();
        if (top != null) {
            List<String> texts = new ArrayList<>();
            visibleTexts(top.getWindow().getDecorView(), texts);
            out.println("screen: " + top.getClass().getSimpleName() + " " + texts);
        }
    }

    private boolean openStarted() {
        ShadowActivity.IntentForResult started = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        try {
            // The new activity is created and resumed while its caller stays resumed, unlike
            // Android, which pauses the caller first.
            open(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private boolean closeFinished() {
        Activity finished = top();
        if (finished == null || !finished.isFinishing()) {
            return false;
        }
        ActivityController<? extends Activity> controller = activities.pop();
        Intent request = controller.getIntent();
        ShadowActivity shadow = shadowOf(finished);
        Intent data = shadow.getResultIntent();
        resultCode = shadow.getResultCode();
        result = data;
        Bundle extras = data == null ? new Bundle() : data.getExtras();
        StringBuilder line = new StringBuilder("result: " + finished.getClass().getSimpleName() + " " + resultCode);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            line.append(' ').append(key).append('=').append(value instanceof int[] ? Arrays.toString((int[]) value) : value);
        }
        out.println(line);
        if (data != null && data.getStringExtra("template") != null) {
            template = data.getStringExtra("template");
        }
        controller.pause().stop().destroy();
        // As Android does on destroy, the receivers the activity leaked are unregistered.
        List<ShadowApplication.Wrapper> registered = registeredReceivers();
        for (ShadowApplication.Wrapper leaked : registered.subList(receivers.pop(), registered.size())) {
            RuntimeEnvironment.getApplication().unregisterReceiver(leaked.broadcastReceiver);
        }
        if (top() != null) {
            // The caller gets the result only after the finished activity is destroyed, whereas
            // Android delivers it before the finished activity stops.
            shadowOf(top()).receiveResult(request, resultCode, data);
        }
        return true;
    }

    private static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void fingerprint() throws Exception {
        String[] args = System.getProperty("phone.args").split("\n");
        Context context = RuntimeEnvironment.getApplication();
        com.renlarel.demo_finger_2017_8.MainActivity demo = new com.renlarel.demo_finger_2017_8.MainActivity();
        out.println("getFingerWsqStr: " + demo.getFingerWsqStr(context));
        Pgm image = args.length > 1 ? Pgm.read(args[1]) : null;
        if (image != null) {
            Scanner.lay(image);
            plug(Scanner.device(), true);
        }
        boolean[] closed = {false};
        demo.collectFinger(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object obj = msg.obj instanceof byte[] ? ((byte[]) msg.obj).length + " bytes" : msg.obj;
                out.println("message " + msg.what + ": " + msg.arg1 + " " + msg.arg2 + " " + obj);
                closed[0] |= msg.what == 10004;
            }
        });
        out.println("toast: " + ShadowToast.getTextOfLatestToast());
        for (long end = System.currentTimeMillis() + 5000; image != null && !closed[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowMainLooper().idle();
        }
        String wsq = demo.getFingerWsqStr(context);
        out.println("getFingerWsqStr: " + wsq);
        if (image != null) {
            byte[] data = Base64.decode(wsq.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
            renlarelWsqAndroid codec = new renlarelWsqAndroid();
            byte[] raw = new byte[codec.GetWsqImageRawSize(data)];
            out.println("back to raw: " + (codec.ConvertWsqToRaw(data, raw) && Arrays.equals(raw, image.pixels)
                    ? "the same as " : "not the same as ") + args[1]);
        }
        demo.onDestroy();
    }
}
