/*
 * Plays one scripted Dart session against the real MainActivity. Each step sends a method call
 * through the engine's DartExecutor, idles the main looper and prints the reply. waitFor polls the
 * executor's received list for callbacks that native code sends from other threads. The session
 * inits the UHF reader, reads one tag, runs and stops a mass read, then shows, checks and hides
 * the loading dialog.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.fpf_flutter.MainActivity;
import com.rscja.deviceapi.RFIDWithUHF;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric and plays the Dart side for a short session.
 * Each reply is printed here; the Flutter stand-in prints every call and event native code sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSession {
    /**
     * Set once the activity is up; call and waitFor both go through it.
     */
    private DartExecutor dart;

    @Test
    public void session() throws Exception {
        // setup() drives the activity from create through resume, so the engine and its plugins
        // exist before the first call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();

        call("com.yz.uhf/action", "rfid#is_hand_held", null);
        call("com.yz.uhf/action", "rfid#init", Collections.singletonMap("KEY_READED_TAG_LIST", "[]"));
        // Init finishes off the main thread, so its callback must arrive before reading starts.
        waitFor("rfid#init_callback", 1);

        RFIDWithUHF.putTag("E28011700000020A1B2C3D4E", "E23460000F8B6FB4462442CF", "0000");
        call("com.yz.uhf/action", "rfid#single_tag", null);
        waitFor("rfid#read_single_tag_finish", 1);

        // A second, different EPC gives the mass read a tag that the single read has not already
        // taken.
        RFIDWithUHF.putTag("E28011700000020A1B2C3D99", "E22D23C0A6185D8459BB746A", "0000");
        call("com.yz.uhf/action", "rfid#tags", null);
        waitFor("rfid#receive_tags", 1);
        call("com.yz.uhf/action", "rfid#stop_read_tags", null);

        call("com.yz.loading", "showLoading", Collections.singletonMap("dialog_type", "PIG"));
        call("com.yz.loading", "isShowing", null);
        call("com.yz.loading", "hideLoading", null);
        call("com.yz.loading", "isShowing", null);
    }

    private void call(String channel, String method, Object arguments) {
        System.out.println("dart -> native: " + channel + " " + method + " " + arguments);
        DartExecutor.Reply reply = dart.invokeMethod(channel, method, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("reply: " + reply);
    }

    private void waitFor(String method, int count) throws InterruptedException {
        BooleanSupplier arrived = () -> dart.received.stream().filter(c -> c.method.equals(method)).count() >= count;
        // At most 500 rounds of 10 ms, about 5 s; on timeout it just returns and the session goes
        // on.
        for (int i = 0; i < 500 && !arrived.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
