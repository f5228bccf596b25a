/*
 * The phone's part, played under Robolectric: it starts the app from the manifest's launcher and
 * follows a script of user steps, as a person at the phone would. Started activities and services
 * are brought up as Android would, results go back to the activity that asked for them, and
 * whatever arrives from the network is delivered by the core stand-in (standin.core).
 *
 * Script lines: launch | tap <id-name or visible text> | longtap <...> | type <id-name> <text> |
 * back | allow | menu | wait <seconds> | show | shot <name> | grant <permission> | deny <permission> (the
 * user answers the permission dialog, or settles it beforehand) | scan <text> (the camera sees a
 * QR code) | share <mime-type> [text] (another app shares into this one) | notifications |
 * network off|on | pick | drag <id-name> <x> <y> | pinch <id-name> <factor> | swipe | stopservices | setting <key> <value> |
 * home | tapnotification <text> | sharepicture <name> | open <uri> (what another app hands over) |
 * tap <id-name> <n> (the n-th item of a list or grid), and the lines of
 * standin.core.Network for what arrives from the network. Lines starting with # are comments.
 * As time passes, alarms go off and scheduled jobs run.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.app.job.JobParameters;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class Phone {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean paused, stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final List<Entry> stack = new ArrayList<>();
    /** What the app handed to other apps (settings screens, share targets, contacts), in order. */
    public final List<Intent> otherApps = new ArrayList<>();

    /** The app's AsyncTasks run on this pool; those submitted and not yet done, with the time each was submitted. */
    private static final ExecutorService TASKS = Executors.newCachedThreadPool();
    private static final Map<Object, Long> TASKS_IN_FLIGHT = new ConcurrentHashMap<>();
    /** Open permission dialogs: {asking activity, request intent, permission names}. */
    private final List<Object[]> permissionRequests = new ArrayList<>();
    private final PrintStream out;
    private int toastsSeen;
    /** Running services by class name, and the uptime each scheduled job was first seen. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<JobInfo, Long> jobs = new IdentityHashMap<>();
    private int startId;
    /** The home key was pressed: the app's screens stay in the background until one is started. */
    private boolean atHome;

    public Phone(PrintStream out) {
        this.out = out;
        // A phone's clock shows today's date, not Robolectric's 1970; alarms go off as time passes.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowAlarmManager.setAutoSchedule(true);
        // What the app's process began at its start, before this phone took over its AsyncTasks
        // (the push token's first request, answered on the main thread), is done before the
        // person reaches the launcher.
        ThreadPoolExecutor started = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (long until = System.currentTimeMillis() + 20000; (started.getActiveCount() > 0
                || !started.getQueue().isEmpty()) && System.currentTimeMillis() < until; pause(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Object key = new Object();
            TASKS_IN_FLIGHT.put(key, System.currentTimeMillis());
            TASKS.execute(() -> {
                try {
                    task.run();
                } finally {
                    TASKS_IN_FLIGHT.remove(key);
                }
            });
        });
        // It plays any sound it is given, and has the usual apps that take shared text.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        installShareApp("com.android.messaging", "Messages");
        installShareApp("com.android.email", "Email");
    }

    private void installShareApp(String pkg, String label) {
        ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
            pm.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        installPhoneApps();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity on top, or null. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public void run(List<String> lines) {
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            step(line);
        }
    }

    public void step(String line) {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "launch": launch(); break;
            case "tap": tap(arg, false); break;
            case "longtap": tap(arg, true); break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                type(a[0], a.length > 1 ? a[1] : "");
                break;
            }
            case "back": back(); break;
            case "allow": answerPermissions(true); break;
            case "home": home(); break;
            case "tapnotification": tapNotification(arg); break;
            case "sharepicture": {
                Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png");
                fromOtherApp(intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture(arg))));
                break;
            }
            case "open": fromOtherApp(new Intent(Intent.ACTION_VIEW, Uri.parse(arg))); break;
            case "menu": menu(); break;
            case "wait": waitSeconds(Double.parseDouble(arg)); break;
            case "show": out.print(show()); break;
            case "shot": shot(arg); break;
            case "grant": answerPermission(arg, true); break;
            case "deny": if (arg.isEmpty()) answerPermissions(false); else answerPermission(arg, false); break;
            case "scan": scan(arg); break;
            case "share": {
                String[] a = arg.split("\\s+", 2);
                share(a[0], a.length > 1 ? a[1] : null);
                break;
            }
            case "notifications": out.print(notifications()); break;
            case "network": network(!arg.equals("off")); break;
            case "swipe": swipe(); break;
            case "stopservices": stopServices(); break;
            case "stop": stopApp(); break;
            case "setting": setting(arg); break;
            case "dbversion": dbVersion(arg); break;
            case "pick": pick(); break;
            case "ringer": ringer(arg); break;
            case "swiperow": swipeRow(arg); break;
            case "drag": {
                String[] a = arg.split("\\s+");
                drag(a[0], Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                break;
            }
            case "pinch": {
                String[] a = arg.split("\\s+");
                pinch(a[0], Float.parseFloat(a[1]));
                break;
            }
            default:
                if (!standin.core.Network.deliver(this, parts[0], arg)) {
                    throw new IllegalArgumentException("unknown step: " + line);
                }
                settle();
        }
    }

    /**
     * The user allows or refuses a permission (CAMERA or android.permission.CAMERA): answers an
     * open permission dialog asking for it, or settles it beforehand.
     */
    public void answerPermission(String permission, boolean granted) {
        String name = permission.contains(".") ? permission : "android.permission." + permission;
        if (granted) shadowOf(app()).grantPermissions(name); else shadowOf(app()).denyPermissions(name);
        for (int i = 0; i < permissionRequests.size(); i++) {
            Object[] request = permissionRequests.get(i);
            String[] names = (String[]) request[2];
            if (!java.util.Arrays.asList(names).contains(name)) continue;
            permissionRequests.remove(i);
            int[] results = new int[names.length];
            for (int j = 0; j < names.length; j++) results[j] = app().checkSelfPermission(names[j]);
            Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
            shadowOf((Activity) request[0]).receiveResult((Intent) request[1], Activity.RESULT_OK, answer);
            break;
        }
        settle();
    }

    /** Another app shares into this one: ACTION_SEND of the type, with the text if given. */
    public void share(String type, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type);
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        fromOtherApp(intent);
    }

    /** Another app hands the intent to this one (a share, or a link opened). */
    public void fromOtherApp(Intent intent) {
        intent.setPackage(app().getPackageName());
        intent.setComponent(intent.resolveActivity(app().getPackageManager()));
        if (intent.getComponent() == null) throw new IllegalStateException("nothing takes " + intent);
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        settle();
    }

    /** A picture in the phone's gallery (a small PNG), made on first use. */
    public File picture(String name) {
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), name + ".png");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(30, 136, 229));
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return file;
    }

    /** The home key: the screen in front goes to the background (paused, stopped). */
    public void home() {
        if (!stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            if (!top.paused) top.controller.pause();
            if (!top.stopped) top.controller.stop();
            top.paused = top.stopped = true;
        }
        atHome = true;
        settle();
    }

    /** The camera of the top screen sees a QR code with this text. */
    public void scan(String text) {
        Activity top = top();
        if (!(top instanceof me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler)) {
            throw new IllegalStateException("no scanner on screen");
        }
        ((me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler) top).handleResult(
                new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        settle();
    }

    public void launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) throw new IllegalStateException("no launcher activity in the manifest");
        try {
            start(intent, -1);
        } catch (RuntimeException e) {
            crashed(e);
            return;
        }
        settle();
    }

    /** An exception the app does not catch ends its process, as on Android, and the system says so. */
    private void crashed(RuntimeException e) {
        out.println("  [crash] " + app().getApplicationInfo().loadLabel(app().getPackageManager()) + " has stopped: " + e);
        stack.clear();
        stopApp();
    }

    /**
     * The app's process ends (a crash, or Force stop in the system's settings): its screens and
     * services go, and the next launch starts it anew. Robolectric keeps one process, so what the
     * app sets up once a process is dropped here: the core's set-up guard, the application
     * instance and the open database.
     */
    public void stopApp() {
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).controller.pause().stop().destroy();
        stopServices();
        ReflectionHelpers.setStaticField(de.cytelin.secom.wrapper.cp2psl.ServerConnectionService.class, "isInit", false);
        ReflectionHelpers.setStaticField(de.cytelin.secom.SeComApplication.class, "appInstance", null);
        de.syvolio.database.ChatDatabase db = ReflectionHelpers.getStaticField(de.cytelin.secom.MainActivityClass.class, "database");
        if (db != null) db.close();
        ReflectionHelpers.setStaticField(de.cytelin.secom.MainActivityClass.class, "database", null);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // as Android does: the screen below pauses before the new one comes up, then stops
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.paused) {
            below.controller.pause();
            below.paused = true;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        atHome = false;
        stack.add(new Entry(controller, requestCode));
        controller.setup();
        if (!controller.get().isFinishing()) controller.visible();
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
        out.println("  [screen " + cls.getSimpleName() + "]");
    }

    private boolean isOurs(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            if (intent.getAction() == null) return false;
            c = intent.resolveActivity(app().getPackageManager());
            if (c == null || !c.getPackageName().equals(app().getPackageName())) return false;
            intent.setComponent(c);
        }
        return c.getPackageName().equals(app().getPackageName());
    }

    /** Runs the main looper and brings up what the app started, until nothing more happens. */
    public void settle() {
        settle(5000);
    }

    /** Waits up to the grace (ms) for all the app's background work, and for work it began lately. */
    private void settle(long grace) {
        long until = System.currentTimeMillis() + grace;
        for (int round = 0; round < 50; round++) {
            // A person waits a moment for what the app does in the background, not for a task
            // that blocks (a registration waiting for its code); while time passes, not at all.
            if (!waiting) {
                while (working(until)) pause(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Robolectric logs every start twice (plain and for-result list), newest last: take
            // each once, oldest first.
            Activity top = top();
            List<Intent> started = new ArrayList<>();
            List<Integer> codes = new ArrayList<>();
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                ShadowActivity.IntentForResult r = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
                started.add(0, next);
                codes.add(0, r == null ? -1 : r.requestCode);
            }
            for (int i = 0; i < started.size(); i++) {
                changed = true;
                handleStarted(started.get(i), codes.get(i), top);
            }
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                changed = true;
                startService(service);
            }
            if (runDueJob()) changed = true;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    changed = true;
                    finish(i);
                    break; // what the screen below did on resuming goes first
                }
            }
            boolean busy = working(until);
            if (!changed && !resumeTop() && (!busy || waiting && round >= 10)) break;
        }
        reportToasts();
    }

    /** Lets the app's AsyncTasks in flight finish (up to five seconds), as they would while one looks. */
    public static void awaitBackgroundTasks() {
        long until = System.currentTimeMillis() + 5000;
        while (!TASKS_IN_FLIGHT.isEmpty() && System.currentTimeMillis() < until) pause(20);
    }

    /** Whether the core stand-in's threads are still at work (an answer on its way). */
    public static boolean coreAnswering() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("core-"));
    }

    /**
     * Whether to wait on for the app's background work (its AsyncTasks, the core's answers on
     * their way): any of it until the given time, and after that an AsyncTask begun in the last
     * five seconds (one that runs longer, such as a backup waiting its turn or a registration
     * waiting for its code, is left to run).
     */
    private static boolean working(long until) {
        long now = System.currentTimeMillis();
        if (TASKS_IN_FLIGHT.values().stream().anyMatch(t -> t > now - 5000)) return true;
        return now < until && (!TASKS_IN_FLIGHT.isEmpty() || coreAnswering());
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handleStarted(Intent intent, int requestCode, Activity from) {
        if (PERMISSION_REQUEST.equals(intent.getAction()) && from != null) {
            String[] names = intent.getStringArrayExtra(PERMISSION_NAMES);
            permissionRequests.add(new Object[]{from, intent, names});
            out.println("  [asks for permission: " + String.join(", ", names) + "]");
        } else if (isOurs(intent)) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) finish(stack.size() - 1);
            }
            start(intent, requestCode);
        } else {
            otherApps.add(intent);
            out.println("  [intent to another app: " + intent + "]");
            if (requestCode >= 0 && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                foreignRequest = intent;
                foreignCaller = top();
            }
        }
    }

    private void finish(int index) {
        Entry e = stack.remove(index);
        Activity finished = e.controller.get();
        ShadowActivity shadow = shadowOf(finished);
        if (!e.paused) e.controller.pause();
        if (!e.stopped) e.controller.stop();
        e.controller.destroy();
        if (e.requestCode >= 0 && index > 0 && index - 1 < stack.size()) {
            Activity caller = stack.get(index - 1).controller.get();
            shadowOf(caller).receiveResult(new Intent().setComponent(finished.getComponentName()),
                    shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    /** Brings the screen below back once nothing else is coming up; false when none waits. */
    private boolean resumeTop() {
        if (stack.isEmpty() || atHome) return false;
        Entry top = stack.get(stack.size() - 1);
        if (!top.paused || top.controller.get().isFinishing()) return false;
        if (top.stopped) top.controller.restart();
        top.controller.resume().visible();
        top.paused = top.stopped = false;
        return true;
    }

    /** Starts a service as Android does: created once, then each start is one onStartCommand. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            ServiceController<? extends Service> running = services.get(name);
            out.println("  [service " + intent.getComponent().getShortClassName() + (running == null ? "]" : ", started again]"));
            if (running == null) {
                running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            out.println("  [service not found: " + intent + "]");
        }
    }

    /** The running instance of a service class, or null. */
    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : c.get();
    }

    /**
     * Runs one scheduled job whose minimum latency has passed and whose network need is met, as
     * the job scheduler does; a job runs once per schedule call.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private boolean runDueJob() {
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        long now = SystemClock.uptimeMillis();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Long seen = jobs.get(job);
            if (seen == null) jobs.put(job, seen = now);
            if (seen < 0 || now - seen < job.getMinLatencyMillis()) continue;
            if (job.getNetworkType() != JobInfo.NETWORK_TYPE_NONE && !online()) continue;
            jobs.put(job, -1L);
            try {
                Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
                out.println("  [job " + job.getService().getShortClassName() + "]");
                // JobParameters cannot be made outside the system; the app's jobs read none.
                Robolectric.buildService(cls).create().get().onStartJob(null);
            } catch (ClassNotFoundException e) {
                out.println("  [job not found: " + job + "]");
            }
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private boolean online() {
        NetworkInfo info = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Turns the network off or on; Android then broadcasts the connectivity change. */
    @SuppressWarnings("deprecation")
    public void network(boolean on) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** The user swipes the app away from the recent apps: its activities go, its services are told. */
    public void swipe() {
        Intent root = stack.isEmpty() ? null : stack.get(0).controller.get().getIntent();
        for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) c.get().onTaskRemoved(root);
        while (!stack.isEmpty()) finish(stack.size() - 1);
        settle();
    }

    /** The system stops the app's running services (low memory, or Settings' running services). */
    public void stopServices() {
        List<ServiceController<? extends Service>> running = new ArrayList<>(services.values());
        services.clear();
        for (ServiceController<? extends Service> c : running) c.destroy();
        settle();
    }

    /**
     * Stores one of the app's settings ("key value"; true/false as a flag), as restoring the
     * app's data would: the state a script starts from.
     */
    public void setting(String arg) {
        String[] a = arg.split("\\s+", 2);
        String value = a.length > 1 ? a[1] : "";
        android.content.SharedPreferences.Editor e = android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit();
        if (value.equals("true") || value.equals("false")) e.putBoolean(a[0], Boolean.parseBoolean(value));
        else e.putString(a[0], value);
        e.commit();
    }

    /**
     * Leaves one of the app's database files at a schema version ("name version"), as another
     * version of the app would: the state a script starts from.
     */
    public void dbVersion(String arg) {
        String[] a = arg.split("\\s+");
        File file = app().getDatabasePath(a[0]);
        file.getParentFile().mkdirs();
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.setVersion(Integer.parseInt(a[1]));
        }
    }

    /** The notifications in the status bar, title and text, one a line. */
    public String notifications() {
        StringBuilder sb = new StringBuilder();
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            sb.append("  [notification] ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        // the download manager's own notifications
        try (android.database.Cursor d = app().getSystemService(android.app.DownloadManager.class)
                .query(new android.app.DownloadManager.Query())) {
            while (d.moveToNext()) {
                sb.append("  [download] ").append(d.getString(d.getColumnIndex("description")))
                        .append(" | ").append(d.getString(d.getColumnIndex("uri"))).append('\n');
            }
        }
        return sb.toString();
    }

    /** Taps the first notification whose title or text contains the given text. */
    public void tapNotification(String text) {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            Notification notification = n.getNotification();
            if (!(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) continue;
            if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(n.getTag(), n.getId());
            try {
                notification.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            settle();
            return;
        }
        throw new IllegalStateException("no notification: " + text);
    }

    private void reportToasts() {
        List<android.widget.Toast> toasts = shadowOf(app()).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            out.println("  [toast] " + toastText(toasts.get(i)));
        }
        toastsSeen = toasts.size();
    }

    private static String toastText(android.widget.Toast toast) {
        try {
            java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(org.robolectric.shadow.api.Shadow.extract(toast)));
        } catch (ReflectiveOperationException e) {
            return ShadowToast.getTextOfLatestToast();
        }
    }

    /** The root view of the top window: a showing popup, else a showing dialog, else the top activity. */
    public View topWindow() {
        android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.isFocusable()) return popup.getContentView(); // a menu, not a hint
        Dialog dialog = topDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        Activity top = top();
        if (top == null) throw new IllegalStateException("no screen");
        return top.getWindow().getDecorView();
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && ownerIsTop(d.getContext())) return d;
        }
        return null;
    }

    /** Whether the screen a dialog belongs to is the top one (a screen below hides its dialogs). */
    private boolean ownerIsTop(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper) {
            if (c instanceof Activity) return c == top();
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return true;
    }

    /** The content of a shown popup window (a library's popup menu or list), or null. */
    private View popupWindow() {
        try {
            Object global = org.robolectric.util.ReflectionHelpers.callStaticMethod(
                    Class.forName("android.view.WindowManagerGlobal"), "getInstance");
            List<View> views = org.robolectric.util.ReflectionHelpers.getField(global, "mViews");
            for (int i = views.size() - 1; i >= 0; i--) {
                ViewGroup.LayoutParams p = views.get(i).getLayoutParams();
                if (p instanceof android.view.WindowManager.LayoutParams
                        && ((android.view.WindowManager.LayoutParams) p).type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && ((android.view.WindowManager.LayoutParams) p).type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                    return views.get(i);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private PopupMenu openPopup() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup != null && shadowOf(popup).isShowing() ? popup : null;
    }

    public void tap(String target, boolean longPress) {
        // What is not on the screen yet may come up in a moment, as the app finishes its work.
        for (int i = 0; !tapOnce(target, longPress); i++) {
            if (i == 25) throw new IllegalStateException("nothing to tap: " + target);
            waitSeconds(0.2);
        }
    }

    private boolean tapOnce(String target, boolean longPress) {
        PopupMenu popup = openPopup();
        if (popup != null && !longPress) {
            MenuItem item = findItem(popup.getMenu(), target);
            if (item != null) {
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                settle();
                return true;
            }
        }
        View pop = popupWindow();
        View view = pop == null ? null : find(pop, target);
        if (view == null) view = listItem(topWindow(), target); // before find, which scrolls lists
        if (view == null) view = find(topWindow(), target);
        if (view == null && besideDialog() != null) {
            // A touch outside a dialog that lets touches through reaches the screen behind it.
            view = find(besideDialog(), target);
            if (view != null) outsideTouch(topDialog());
        }
        if (view == null && topDialog() == null) {
            MenuItem item = findItem(optionsMenu(), target);
            if (item != null) {
                top().onOptionsItemSelected(item);
                settle();
                return true;
            }
        }
        if (view == null && tapListRow(topWindow(), target, longPress)) {
            settle();
            return true;
        }
        if (view == null) return false;
        click(view, longPress);
        settle();
        return true;
    }

    /** "ID N": the N-th shown item (from 1) of the list or grid with that id name. */
    private View listItem(View root, String target) {
        String[] a = target.split("\\s+");
        View list = a.length == 2 && a[1].matches("\\d+") ? find(root, a[0]) : null;
        int n = list instanceof AdapterView ? Integer.parseInt(a[1]) : 0;
        return n > 0 && n <= ((AdapterView<?>) list).getChildCount() ? ((AdapterView<?>) list).getChildAt(n - 1) : null;
    }

    /** The screen behind the top dialog when that dialog lets touches outside it through, else null. */
    private View besideDialog() {
        Dialog dialog = topDialog();
        if (dialog == null || top() == null) return null;
        boolean through = (dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0;
        return through ? top().getWindow().getDecorView() : null;
    }

    /** A dialog watching for touches outside it hears of one (and may close). */
    private void outsideTouch(Dialog dialog) {
        if ((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
            long now = SystemClock.uptimeMillis();
            dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        }
    }

    private void click(View view, boolean longPress) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // The first view that takes the touch gets it, as Android's touch dispatch does: a
            // clickable row (a list footer with its own listener) before the list's item click.
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (longPress) v.performLongClick(); else v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                long id = list.getItemIdAtPosition(position);
                if (longPress && list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, id);
                } else if (!longPress && list.getOnItemClickListener() instanceof android.preference.PreferenceScreen) {
                    list.performItemClick(v, position, id); // a settings list takes the row's click
                } else {
                    touch(v, longPress ? 1000 : 0); // through the list's own touch handling
                }
                return;
            }
        }
        if (longPress) view.performLongClick(); else view.performClick();
    }

    /** Scrolls a list to the row showing the text and taps it; false when no list has it. */
    private boolean tapListRow(View view, String text, boolean longPress) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, (ViewGroup) list);
                if (findText(row, text) == null) continue;
                if (longPress && list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getItemIdAtPosition(i));
                } else {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                }
                return true;
            }
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (tapListRow(g.getChildAt(i), text, longPress)) return true;
            }
        }
        return false;
    }

    /** Touches the middle of the view, holds the finger there for the given time and lifts it. */
    private void touch(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public void type(String idName, String text) {
        View view = find(topWindow(), idName);
        if (view == null && besideDialog() != null) view = find(besideDialog(), idName);
        if (!(view instanceof EditText)) throw new IllegalStateException("no text field: " + idName);
        EditText field = (EditText) view;
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        settle();
    }

    /** Answers the last open permission request, all its permissions at once. */
    public void answerPermissions(boolean grant) {
        if (permissionRequests.isEmpty()) throw new IllegalStateException("no permission request");
        String[] names = (String[]) permissionRequests.get(permissionRequests.size() - 1)[2];
        if (grant) shadowOf(app()).grantPermissions(names); else shadowOf(app()).denyPermissions(names);
        answerPermission(names[0], grant);
    }

    public void back() {
        Dialog dialog = topDialog();
        View popup = popupWindow();
        if (popup != null) {
            popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    private Menu optionsMenu() {
        Activity top = top();
        if (top == null) return null;
        Menu menu = shadowOf(top).getOptionsMenu();
        if (menu == null) {
            top.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            menu = shadowOf(top).getOptionsMenu();
        }
        return menu;
    }

    public void menu() {
        Activity top = top();
        if (top != null && !top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                android.view.KeyEvent.KEYCODE_MENU))) {
            top.openOptionsMenu();
        }
        settle();
        Menu menu = optionsMenu();
        if (menu != null && openPopup() == null) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) out.println("  [menu] " + menu.getItem(i).getTitle());
            }
        }
    }

    public void waitSeconds(double seconds) {
        waiting = true;
        try {
            waitFor(seconds);
        } finally {
            waiting = false;
        }
        settle(0); // what the app began meanwhile comes to its end, as one looks
    }

    private boolean waiting;

    private void waitFor(double seconds) {
        int steps = Math.max(1, (int) Math.round(seconds * 5));
        for (int i = 0; i < steps; i++) {
            try {
                Thread.sleep(200); // background threads get the same time
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            settle();
        }
    }

    /** The visible texts of the top window, one a line. */
    public String show() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        if (top == null) return "  [no screen of the app: the phone's home screen]\n";
        if (top != null && topDialog() == null && top.getTitle() != null) {
            sb.append("  [title] ").append(top.getTitle()).append('\n');
        }
        if (besideDialog() != null) collect(besideDialog(), sb);
        collect(topWindow(), sb);
        View pop = popupWindow();
        if (pop != null) collect(pop, sb);
        PopupMenu popup = openPopup();
        if (popup != null) {
            for (int i = 0; i < popup.getMenu().size(); i++) {
                sb.append("  [menu] ").append(popup.getMenu().getItem(i).getTitle()).append('\n');
            }
        }
        return sb.toString();
    }

    private void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence text = visible(t.getText());
            if (text != null && text.length() > 0) {
                sb.append("  ").append(view instanceof EditText ? "[field] " : "").append(text).append('\n');
            } else if (view instanceof EditText && t.getHint() != null) {
                sb.append("  [field, hint] ").append(t.getHint()).append('\n');
            } else if (view instanceof android.widget.CompoundButton) {
                sb.append(((android.widget.CompoundButton) view).isChecked() ? "  [on]\n" : "  [off]\n");
            }
            if (t.getError() != null) sb.append("  [error] ").append(t.getError()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            StringBuilder pictures = new StringBuilder();
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                // Items of a list or grid that are only a picture (emoji keys) show by its name.
                if (g instanceof AdapterView && child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
                    int res = shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId();
                    if (res != 0) pictures.append(' ').append(app().getResources().getResourceEntryName(res));
                }
                collect(child, sb);
            }
            if (pictures.length() > 0) sb.append("  [pictures]").append(pictures).append('\n');
        }
    }

    /**
     * Text as it shows: characters painted transparent are left out, a picture in the text (an
     * emoji, a status icon) shows as [its drawable's name].
     */
    private String visible(CharSequence text) {
        if (!(text instanceof Spanned)) return text == null ? null : text.toString();
        Spanned spanned = (Spanned) text;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spanned.length(); ) {
            ImageSpan[] images = spanned.getSpans(i, i + 1, ImageSpan.class);
            if (images.length > 0) {
                int res = shadowOf(images[0].getDrawable()).getCreatedFromResId();
                sb.append('[').append(res != 0 ? app().getResources().getResourceEntryName(res) : "picture").append(']');
                i = Math.max(i + 1, spanned.getSpanEnd(images[0]));
                continue;
            }
            boolean hidden = false;
            for (ForegroundColorSpan color : spanned.getSpans(i, i + 1, ForegroundColorSpan.class)) {
                hidden |= Color.alpha(color.getForegroundColor()) == 0;
            }
            if (!hidden) sb.append(spanned.charAt(i));
            i++;
        }
        return sb.toString().trim();
    }

    /** A view by its id name, else the first visible view showing the given text or picture. */
    public View find(View root, String target) {
        int id = app().getResources().getIdentifier(target, "id", app().getPackageName());
        if (id == 0) id = app().getResources().getIdentifier(target, "id", "android");
        if (id != 0) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        View found = findText(root, target);
        return found != null ? found : scrollToText(root, target);
    }

    /** Scrolls the lists in view through their rows, as a person would, until the text shows. */
    private View scrollToText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                View found = findText(list, text);
                if (found != null) return found;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = scrollToText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(visible(((TextView) view).getText())).trim())) {
            return view;
        }
        // a picture the person recognizes: its description, or the named key it stands for
        if (text.equals(String.valueOf(view.getContentDescription()))
                || (view.getTag() instanceof Enum && text.equals(((Enum<?>) view.getTag()).name()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private MenuItem findItem(Menu menu, String target) {
        if (menu == null) return null;
        int id = app().getResources().getIdentifier(target, "id", app().getPackageName());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if ((id != 0 && item.getItemId() == id) || text(item).equalsIgnoreCase(target)) return item;
        }
        return null;
    }

    private static String text(MenuItem item) {
        return item.getTitle() == null ? "" : item.getTitle().toString();
    }

    /** Writes a PNG of the top window to target/screens/NAME.png. */
    public File shot(String name) {
        View root = topWindow();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.println("  [shot] " + file.getPath());
        return file;
    }

    // The phone's own apps and the person's hands: a gallery and a camera that answer picture
    // requests, the permission prompt, the QR scanner's camera, and finger gestures.

    private Intent foreignRequest;
    private Activity foreignCaller;

    private void installPhoneApps() {
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName gallery = new ComponentName("phone.gallery", "phone.gallery.Gallery");
        ComponentName camera = new ComponentName("phone.camera", "phone.camera.Camera");
        android.content.pm.ActivityInfo galleryInfo = pm.addActivityIfNotPresent(gallery);
        galleryInfo.nonLocalizedLabel = "Gallery";
        pm.addOrUpdateActivity(galleryInfo);
        android.content.pm.ActivityInfo cameraInfo = pm.addActivityIfNotPresent(camera);
        cameraInfo.nonLocalizedLabel = "Camera";
        pm.addOrUpdateActivity(cameraInfo);
        android.content.IntentFilter pickFilter = new android.content.IntentFilter(Intent.ACTION_GET_CONTENT);
        pickFilter.addAction(Intent.ACTION_PICK);
        pickFilter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pickFilter.addDataType("image/*");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(gallery, pickFilter);
        android.content.IntentFilter captureFilter = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        captureFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, captureFilter);
        installViewers(pm, gallery);
    }

    /** `allow`: the person allows what the permission prompt asks for. */
    public void allow() {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null) throw new IllegalStateException("no permission asked");
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        // The prompt had paused the screen; the answer arrives before it resumes.
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1).controller;
        controller.pause();
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        controller.resume();
        settle();
    }

    /**
     * `pick`: in the gallery (or the camera) the app opened for a result, the person picks (or
     * takes) a photo, which goes back to the app; in a ringtone picker, the first tone.
     */
    public void pick() {
        if (foreignRequest == null) throw new IllegalStateException("no app asked for a picture");
        if (android.media.RingtoneManager.ACTION_RINGTONE_PICKER.equals(foreignRequest.getAction())) {
            answerForeign(new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
                    android.provider.Settings.System.DEFAULT_RINGTONE_URI)); // the tone offered first
            return;
        }
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(0xff3a7bd5);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(0xfff4c542);
        canvas.drawCircle(320, 240, 150, paint);
        Intent data = null;
        try {
            android.net.Uri output = foreignRequest.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                try (java.io.OutputStream os = app().getContentResolver().openOutputStream(output)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            } else {
                File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_PICTURES), "photo" + System.currentTimeMillis() + ".jpg");
                file.getParentFile().mkdirs();
                try (FileOutputStream os = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                data = new Intent().setData(android.net.Uri.fromFile(file));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        answerForeign(data);
    }

    private void answerForeign(Intent data) {
        Activity caller = foreignCaller;
        Intent request = foreignRequest;
        foreignRequest = null;
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, data);
        settle();
    }

    private View findView(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findView(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** `drag <target> <x> <y>`: one finger from the view's centre to (x, y) in the view. */
    public void drag(String target, float x, float y) {
        View view = find(topWindow(), target);
        if (view == null) throw new IllegalStateException("nothing to drag: " + target);
        long t = android.os.SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, cx, cy, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** `pinch <target> <factor>`: two fingers around the view's centre spread (or close) by the factor. */
    public void pinch(String target, float factor) {
        View view = find(topWindow(), target);
        if (view == null) throw new IllegalStateException("nothing to pinch: " + target);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        float d = Math.min(view.getWidth(), view.getHeight()) / 4f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_DOWN, cx, cy, d, 1));
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << 8), cx, cy, d, 2));
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_MOVE, cx, cy, d, 2));
        for (int i = 1; i <= 5; i++) { // the fingers move apart step by step
            view.dispatchTouchEvent(touch(t + 10 * i, android.view.MotionEvent.ACTION_MOVE, cx, cy, d * (1 + (factor - 1) * i / 5), 2));
        }
        view.dispatchTouchEvent(touch(t + 60, android.view.MotionEvent.ACTION_POINTER_UP | (1 << 8), cx, cy, d * factor, 2));
        view.dispatchTouchEvent(touch(t + 60, android.view.MotionEvent.ACTION_UP, cx, cy, d * factor, 1));
        settle();
    }

    private static android.view.MotionEvent touch(long t, int action, float cx, float cy, float halfDistance, int fingers) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[fingers];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - halfDistance : cx + halfDistance;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return android.view.MotionEvent.obtain(t, t + 50, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // Attachments: the gallery also shows pictures and videos, a files app opens any file, a maps
    // app opens geo: links; the
    // person's pick of a given file or contact in the app that asked for one.

    private void installViewers(org.robolectric.shadows.ShadowPackageManager pm, ComponentName gallery) {
        ComponentName files = new ComponentName("phone.files", "phone.files.Files");
        android.content.pm.ActivityInfo filesInfo = pm.addActivityIfNotPresent(files);
        filesInfo.nonLocalizedLabel = "Files";
        pm.addOrUpdateActivity(filesInfo);
        try {
            android.content.IntentFilter view = new android.content.IntentFilter(Intent.ACTION_VIEW, "image/*");
            view.addDataType("video/*");
            view.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(gallery, view);
            android.content.IntentFilter any = new android.content.IntentFilter(Intent.ACTION_VIEW, "*/*");
            any.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(files, any);
            ComponentName maps = new ComponentName("phone.maps", "phone.maps.Maps");
            android.content.pm.ActivityInfo mapsInfo = pm.addActivityIfNotPresent(maps);
            mapsInfo.nonLocalizedLabel = "Maps";
            pm.addOrUpdateActivity(mapsInfo);
            android.content.IntentFilter geo = new android.content.IntentFilter(Intent.ACTION_VIEW);
            geo.addDataScheme("geo");
            geo.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(maps, geo);
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app the phone opened for a result (a gallery, file or contact picker) returns this data. */
    public void answer(Intent data) {
        if (foreignRequest == null) throw new IllegalStateException("no app asked for anything");
        answerForeign(data);
    }

    // A spinner reports a chosen item once, as Android does (Robolectric's own spinner would
    // report it a second time, directly from setSelection).
    static {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** `ringer normal|vibrate|silent`: the phone's ringer mode, as set with its volume keys. */
    public void ringer(String mode) {
        app().getSystemService(android.media.AudioManager.class).setRingerMode(mode.equals("silent")
                ? android.media.AudioManager.RINGER_MODE_SILENT : mode.equals("vibrate")
                ? android.media.AudioManager.RINGER_MODE_VIBRATE : android.media.AudioManager.RINGER_MODE_NORMAL);
    }

    /** `swiperow TEXT`: one finger across the list row showing TEXT, from its left edge to the right. */
    public void swipeRow(String text) {
        View view = find(topWindow(), text);
        if (view == null) throw new IllegalStateException("nothing to swipe: " + text);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float y = at[1] + view.getHeight() / 2f, from = 10, to = root.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 30L * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }
}
