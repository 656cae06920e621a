/*
 * Base for the app's Robolectric tests. Before each test it resets the static reader state and any
 * loading dialog left by an earlier test, then creates and resumes MainActivity and keeps its
 * controller, activity and DartExecutor. After each test it tears the activity down. Subclasses
 * act as Dart through call, watch native-to-Dart traffic with sent, and use idleUntil to wait for
 * work done on real background threads.
 */
package com.example.fpf_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.rscja.deviceapi.RFIDWithUHF;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import yz.yz_loading.YzLoadingPlugin;

/** Launches MainActivity as the app starts; the Flutter stand-in's DartExecutor plays Dart. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DartExecutor dart;

    @Before
    public void launch() {
        // Reader state is static and outlives a test, so each test starts with an empty field and
        // an attached module.
        RFIDWithUHF.clearField();
        RFIDWithUHF.setModuleAttached(true);
        // The loading plugin is a singleton that outlives the activity, so a dialog from an
        // earlier test would otherwise still count as showing.
        YzLoadingPlugin.getInstance().hideLoadingDialog();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void close() {
        // Runs onPause, onStop and onDestroy, unless a test has already destroyed the activity
        // itself.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    protected DartExecutor.Reply call(String channel, String method, Object arguments) {
        DartExecutor.Reply reply = dart.invokeMethod(channel, method, arguments);
        idle();
        return reply;
    }

    /** Answers the pending permission request as the system does. */
    protected void answerPermissions(int requestCode, String[] permissions, int[] grantResults) {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults);
        // The hidden Activity method is reached by reflection, so the activity's own
        // onRequestPermissionsResult handling runs as it would after a real dialog.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, answer));
    }

    /** Named arguments as Dart sends them: keys and values in turn. */
    protected static Map<String, Object> arguments(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Pairs are read in turn, e.g. ("a", 1, "b", 2) gives {a=1, b=2}; a repeated key keeps its
        // last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds or 5 s pass; other threads run for real. */
    protected void idleUntil(BooleanSupplier condition) {
        // 500 rounds of 10 ms; on timeout it returns and leaves the failure to the caller's
        // asserts.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The arguments of each call native code sent to Dart under this method name. */
    protected List<Object> sent(String method) {
        return dart.received.stream().filter(c -> c.method.equals(method)).map(c -> c.arguments).collect(Collectors.toList());
    }
}
