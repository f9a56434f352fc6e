/*
 * The start: hosts the app in Robolectric, as Android would host it on a phone, and lets a user
 * drive it from standard input. It does the host's part and no more: boots the Application,
 * launches the launcher activity, creates the services and activities the app starts, creates the
 * surface of a shown SurfaceView, gives the device an IMEI, the manifest's permissions, a default
 * ringtone, a microphone, a speaker and a camera (see the stand-ins beside this file), and keeps
 * the app's preferences and config.ini between starts in target/app-data, as a phone keeps an
 * app's data.
 *
 * -Dhost.start=.ui.CallDoorActivity also starts that activity after the launcher, as "am start"
 * would. Commands (one a line): tap ID | item N | type ID TEXT | back | wait N | camera FILE | mic FILE |
 * speaker FILE | shot FILE | phone ringing|offhook|idle|dial NUMBER | quit. The screen is printed
 * after each. Between commands the app keeps running, as on a phone, and the screen is printed again
 * when it changes.
 */
package com.ralraren.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SurfaceStandIn.class, CameraStandIn.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHost {

    /** Where the phone keeps the app's data between starts; remove it for a fresh install. */
    static final File SAVED = new File("target/app-data");

    /** The device's IMEI; the IMEI_OF_HOST environment variable replaces it. */
    static final String DEFAULT_IMEI = "860000000000001";

    private Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private MediaPlayer ringtone;
    private String lastToast;
    /** The screen as last printed, without its surfaces' frame counts. */
    private String shown = "";
    /** What the reader of standard input hands on at its end. */
    private static final String END = new String("end of input");

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bootDevice();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String start = System.getProperty("host.start");
        if (start != null) { // as "am start -n" would: an activity the app starts by intent only
            pump();
            launch(new Intent().setClassName(app, start.startsWith(".") ? app.getPackageName() + start : start));
        }
        pump();
        print();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String read; (read = in.readLine()) != null; ) {
                    lines.add(read);
                }
            } catch (java.io.IOException e) {
                System.out.println("! " + e);
            }
            lines.add(END);
        }, "standard input");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (line == null) { // nothing typed: the phone keeps running, as during wait
                passTime();
                if (lastToast != null || !withoutFrameCounts(screen()).equals(shown)) {
                    print();
                }
                continue;
            }
            if (line == END) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            pump();
            print();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (i == stack.size() - 1) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        AudioStandIn.close();
        saveAppData();
        System.exit(0);
    }

    /** What the phone has before the app starts. */
    private void bootDevice() throws Exception {
        ShadowLog.stream = System.err; // the app's log, to target/app.log
        String imei = System.getenv().getOrDefault("IMEI_OF_HOST", DEFAULT_IMEI);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            // Every permission the manifest asks for is granted here before the app starts; from
            // Android 6.0 on, a phone grants the dangerous ones only after the user allows them at
            // runtime.
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtone = player);
        AudioStandIn.install();
        restoreAppData();
    }

    /** The app's preferences and config.ini from the last start, as a phone keeps them. */
    private void restoreAppData() throws Exception {
        File prefs = new File(SAVED, "shared_prefs");
        File[] files = prefs.listFiles();
        if (files != null) {
            File to = new File(app.getDataDir(), "shared_prefs");
            to.mkdirs();
            for (File file : files) {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File config = new File(SAVED, "config.ini");
        if (config.exists()) { // through the app's provider, which has already read its empty file
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(config)) {
                saved.load(in);
            }
            ContentValues values = new ContentValues();
            for (String key : saved.stringPropertyNames()) {
                values.put(key, saved.getProperty(key));
            }
            app.getContentResolver().insert(Uri.parse("content://com.tcintercom.tcintercom.data.config.ini/put"), values);
        }
    }

    private void saveAppData() throws Exception {
        File prefs = new File(SAVED, "shared_prefs");
        prefs.mkdirs();
        File[] files = new File(app.getDataDir(), "shared_prefs").listFiles();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(prefs, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File config = new File(app.getFilesDir(), "config.ini");
        if (config.exists()) {
            Files.copy(config.toPath(), new File(SAVED, "config.ini").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = words.length > 1 ? line.substring(words[0].length()).trim() : "";
        switch (words[0]) {
            case "tap":
                find(arg).performClick();
                break;
            case "item": {
                AdapterView<?> grid = findGrid();
                int n = Integer.parseInt(arg);
                View item = grid.getAdapter().getView(n, null, grid);
                grid.performItemClick(item, n, grid.getAdapter().getItemId(n));
                break;
            }
            case "type": {
                View view = find(words[1]);
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "back": {
                Activity top = top();
                if (top != null) {
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "wait": {
                long until = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
                while (System.currentTimeMillis() < until) {
                    Thread.sleep(100);
                    passTime();
                }
                break;
            }
            case "camera":
                CameraStandIn.show(new File(arg));
                break;
            case "mic":
                AudioStandIn.microphone(new File(arg));
                break;
            case "speaker":
                AudioStandIn.speaker(new File(arg));
                break;
            case "shot":
                shot(new File(arg));
                break;
            case "phone":
                phone(words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : "");
                break;
            default:
                System.out.println("! unknown command; use tap ID, item N, type ID TEXT, back, wait N, camera FILE, "
                        + "mic FILE, speaker FILE, shot FILE, phone ringing|offhook|idle|dial NUMBER, quit");
        }
    }

    /** The host's telephony: the call state changes, or the user dials out, and Android tells the app. */
    private void phone(String event, String number) {
        if (event.equals("dial")) {
            // Android sends this as an ordered broadcast, whose receivers can change or cancel the
            // number through the result data; here it is a plain broadcast, and no result is read
            // back.
            app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
            return;
        }
        int state;
        String extra;
        switch (event) {
            case "ringing":
                state = TelephonyManager.CALL_STATE_RINGING;
                extra = TelephonyManager.EXTRA_STATE_RINGING;
                break;
            case "offhook":
                state = TelephonyManager.CALL_STATE_OFFHOOK;
                extra = TelephonyManager.EXTRA_STATE_OFFHOOK;
                break;
            case "idle":
                state = TelephonyManager.CALL_STATE_IDLE;
                extra = TelephonyManager.EXTRA_STATE_IDLE;
                break;
            default:
                throw new IllegalArgumentException("use phone ringing|offhook|idle|dial NUMBER");
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        // The broadcast carries only the state; Android also adds the incoming number for a
        // ringing call when the receiver may read it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
    }

    /** A tenth of a second passes on the phone. */
    private void passTime() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pump();
    }

    /** Runs what Android would run: the main looper, started services and activities, surfaces. */
    private void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = startServices() | launchActivities() | closeFinished();
            SurfaceStandIn.createShownSurfaces(top());
            if (!changed) {
                break;
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.shownToastCount() > 0) {
            lastToast = toast;
            ShadowToast.reset();
        }
    }

    private boolean startServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            Service running = null;
            for (Service service : services) {
                // A service created once stays in the services list and gets every later start,
                // even if it stopped itself; on Android a stopped service is destroyed, and a
                // later start creates a new instance.
                if (service.getClass().getName().equals(intent.getComponent().getClassName())) {
                    running = service;
                }
            }
            if (running == null) {
                running = Robolectric.buildService(serviceClass(intent.getComponent()), intent).create().get();
                services.add(running);
            }
            // Each start passes flags 0 and start id 1; Android gives each start request a new,
            // rising start id, and stopSelf(startId) then stops the service only for the latest
            // one.
            running.onStartCommand(intent, 0, 1);
        }
        return changed;
    }

    /** In the order the app started them: Robolectric hands back the newest first. */
    private boolean launchActivities() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        for (Intent next : started) {
            launch(next);
        }
        return !started.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            for (ActivityController<? extends Activity> running : stack) {
                // An activity of this class already on the stack makes a NEW_TASK start do nothing
                // here: the intent is dropped, no onNewIntent is called, and the activities above
                // it stay. On Android, NEW_TASK alone does not reuse an instance, and a singleTask
                // activity would get onNewIntent and have the activities above it cleared.
                if (running.get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                    return; // already shown: singleTask
                }
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean closeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            SurfaceStandIn.destroySurfaces(activity);
            if (wasTop) {
                controller.pause();
            }
            controller.stop().destroy();
            stack.remove(i);
            if (wasTop && !stack.isEmpty()) {
                try {
                    // The result goes to whichever activity is now on top, if it accepts one;
                    // Android returns a result only to the activity that called
                    // startActivityForResult.
                    shadowOf(top()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // the activity below did not ask for a result
                }
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The open dialog's window first, then the screen's. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** The shown view with this id name, in the open dialog first, then in the screen. */
    private View find(String name) {
        for (View root : roots()) {
            for (String pkg : new String[] {app.getPackageName(), "android"}) {
                int id = app.getResources().getIdentifier(name, "id", pkg);
                View view = id == 0 ? null : root.findViewById(id);
                if (view != null && view.isShown()) {
                    return view;
                }
            }
        }
        throw new IllegalArgumentException("no shown view " + name);
    }

    private AdapterView<?> findGrid() {
        for (View root : roots()) {
            AdapterView<?> grid = findAdapterView(root);
            if (grid != null) {
                return grid;
            }
        }
        throw new IllegalArgumentException("no list on the screen");
    }

    private static AdapterView<?> findAdapterView(View view) {
        if (view instanceof AdapterView && view.isShown() && ((AdapterView<?>) view).getAdapter() != null) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> found = findAdapterView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print() {
        String screen = screen();
        System.out.print(screen);
        if (lastToast != null) {
            System.out.println("  toast: " + lastToast);
            lastToast = null;
        }
        System.out.flush();
        shown = withoutFrameCounts(screen);
    }

    /** The screen: activity, its views, the dialog, the ringtone. */
    private String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            printViews(top.getWindow().getDecorView(), "  ", out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("  dialog:\n");
            printViews(dialog.getWindow().getDecorView(), "    ", out);
        }
        if (ringtone != null && ringtone.isPlaying()) {
            out.append("  ringtone: playing\n");
        }
        return out.toString();
    }

    /** A call's video changes the count of frames drawn all the time; that alone is no change to print. */
    private static String withoutFrameCounts(String screen) {
        return screen.replaceAll(", \\d+ frames drawn", "");
    }

    private void printViews(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? idName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        boolean hasText = text != null && text.length() > 0;
        if (name != null && !hasText && !app.getPackageName().equals(app.getResources().getResourcePackageName(view.getId()))) {
            name = null; // the framework's own layout ids, e.g. a dialog's panels
        }
        if (name != null || hasText) {
            StringBuilder line = new StringBuilder(indent);
            line.append(name == null ? "-" : name).append(' ').append(view.getClass().getSimpleName());
            if (hasText) {
                line.append(" \"").append(text).append('"');
            }
            if (view instanceof SurfaceView) {
                line.append(SurfaceStandIn.describe((SurfaceView) view));
            }
            if (!view.isEnabled() || (view.hasOnClickListeners() && !view.isClickable())) {
                line.append(" (disabled)");
            }
            out.append(line).append('\n');
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.append(indent).append("  item ").append(i).append(": ")
                        .append(textOf(adapter.getView(i, null, (ViewGroup) view))).append('\n');
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent, out);
            }
        }
    }

    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(textOf(group.getChildAt(i)));
            }
        }
        return text.toString();
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The window as a PNG, with what the app drew on each shown surface. */
    private void shot(File file) throws Exception {
        Activity top = top();
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        SurfaceStandIn.drawSurfaces(root, canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
