/*
 * The phone's part, played under Robolectric: it starts the app from the manifest's launcher and
 * follows a script of user steps, as a person at the phone would. Started activities and services
 * are brought up as Android would, results go back to the activity that asked for them, and
 * whatever arrives from the network is delivered by the core stand-in (standin.core).
 *
 * Script lines: launch | tap <id-name or visible text> | longtap <...> | type <id-name> <text> |
 * back | allow | deny (the last permission request) | menu | wait <seconds> | show | shot <name>,
 * and the lines of standin.core.Network for what arrives from the network. Lines starting with #
 * are comments.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** What the app handed to other apps (settings screens, share targets, contacts), in order. */
    public final List<Intent> otherApps = new ArrayList<>();
    private final PrintStream out;
    private int toastsSeen;
    private ShadowActivity.PermissionsRequest answered;
    private final java.util.Map<Integer, Long> jobsSeen = new java.util.HashMap<>();

    /** The app's AsyncTasks run on this pool, which counts those submitted and not yet done. */
    private static final ExecutorService TASKS = Executors.newCachedThreadPool();
    private static final AtomicInteger TASKS_IN_FLIGHT = new AtomicInteger();

    public Phone(PrintStream out) {
        this.out = out;
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            TASKS_IN_FLIGHT.incrementAndGet();
            TASKS.execute(() -> {
                try {
                    task.run();
                } finally {
                    TASKS_IN_FLIGHT.decrementAndGet();
                }
            });
        });
        // The phone's clock shows the present time (Robolectric's starts near zero).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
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
            case "deny": answerPermissions(false); break;
            case "menu": menu(); break;
            case "wait": waitSeconds(Double.parseDouble(arg)); break;
            case "show": out.print(show()); break;
            case "shot": shot(arg); break;
            default:
                if (!standin.core.Network.deliver(this, parts[0], arg)) {
                    throw new IllegalArgumentException("unknown step: " + line);
                }
                settle();
        }
    }

    public void launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) throw new IllegalStateException("no launcher activity in the manifest");
        start(intent, -1);
        settle();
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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, requestCode));
        controller.setup();
        if (!controller.get().isFinishing()) controller.visible();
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
        for (int round = 0; round < 50; round++) {
            awaitBackgroundTasks();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Activity top = top();
            ShadowActivity.IntentForResult next = top != null ? shadowOf(top).getNextStartedActivityForResult() : null;
            // Robolectric logs each start twice (with and without its request code): take it once.
            Intent fromApp = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                changed = true;
                handleStarted(next.intent, next.requestCode);
            } else if (fromApp != null) {
                changed = true;
                handleStarted(fromApp, -1);
            }
            changed |= runDueJobs();
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                changed = true;
                startService(service);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    changed = true;
                    finish(i);
                }
            }
            // Work the main looper started in the background is awaited, then its results shown.
            if (!changed && (TASKS_IN_FLIGHT.get() == 0 || round >= 10)) break;
        }
        reportToasts();
    }

    /** Lets the app's AsyncTasks in flight finish (up to five seconds), as they would while one looks. */
    public static void awaitBackgroundTasks() {
        for (int i = 0; i < 250 && TASKS_IN_FLIGHT.get() > 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts each scheduled job once its minimum latency has passed, as the system would (the network is up). */
    @SuppressWarnings("unchecked")
    private boolean runDueJobs() {
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        List<JobInfo> pending = scheduler.getAllPendingJobs();
        jobsSeen.keySet().removeIf(id -> pending.stream().noneMatch(j -> j.getId() == id));
        boolean started = false;
        for (JobInfo job : pending) {
            long now = SystemClock.uptimeMillis();
            Long seen = jobsSeen.putIfAbsent(job.getId(), now);
            if (seen == null || seen < 0 || now - seen < job.getMinLatencyMillis()) continue;
            jobsSeen.put(job.getId(), -1L); // started
            try {
                Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
                JobService service = Robolectric.buildService(cls).create().get();
                service.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                        ReflectionHelpers.ClassParameter.from(IBinder.class, null),
                        ReflectionHelpers.ClassParameter.from(String.class, null),
                        ReflectionHelpers.ClassParameter.from(int.class, job.getId()),
                        ReflectionHelpers.ClassParameter.from(PersistableBundle.class, job.getExtras()),
                        ReflectionHelpers.ClassParameter.from(Bundle.class, job.getTransientExtras()),
                        ReflectionHelpers.ClassParameter.from(ClipData.class, null),
                        ReflectionHelpers.ClassParameter.from(int.class, 0),
                        ReflectionHelpers.ClassParameter.from(boolean.class, false),
                        ReflectionHelpers.ClassParameter.from(boolean.class, false),
                        ReflectionHelpers.ClassParameter.from(boolean.class, false),
                        ReflectionHelpers.ClassParameter.from(Uri[].class, null),
                        ReflectionHelpers.ClassParameter.from(String[].class, null),
                        ReflectionHelpers.ClassParameter.from(Network.class, null)));
                out.println("  [job started] " + cls.getSimpleName());
                started = true;
            } catch (ClassNotFoundException e) {
                out.println("  [job service not found: " + job.getService() + "]");
            }
        }
        return started;
    }

    private void handleStarted(Intent intent, int requestCode) {
        if (isOurs(intent)) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) finish(stack.size() - 1);
            }
            start(intent, requestCode);
        } else {
            otherApps.add(intent);
            out.println("  [intent to another app: " + intent + "]");
        }
    }

    private void finish(int index) {
        Entry e = stack.remove(index);
        Activity finished = e.controller.get();
        ShadowActivity shadow = shadowOf(finished);
        e.controller.pause().stop().destroy();
        if (e.requestCode >= 0 && index > 0 && index - 1 < stack.size()) {
            Activity caller = stack.get(index - 1).controller.get();
            shadowOf(caller).receiveResult(new Intent().setComponent(finished.getComponentName()),
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        if (index == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1).controller;
            if (!c.get().isFinishing()) c.restart().resume().visible();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            out.println("  [service not found: " + intent + "]");
        }
    }

    private void reportToasts() {
        List<android.widget.Toast> toasts = shadowOf(app()).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
    }

    /** The root view of the top window: a showing dialog, else the top activity. */
    public View topWindow() {
        View popup = topPopup();
        if (popup != null) return popup;
        Dialog dialog = topDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        Activity top = top();
        if (top == null) throw new IllegalStateException("no screen");
        return top.getWindow().getDecorView();
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    private PopupMenu openPopup() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup != null && shadowOf(popup).isShowing() ? popup : null;
    }

    public void tap(String target, boolean longPress) {
        PopupMenu popup = openPopup();
        if (popup != null && !longPress) {
            MenuItem item = findItem(popup.getMenu(), target);
            if (item != null) {
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                settle();
                return;
            }
        }
        View view = find(topWindow(), target);
        if (view == null && topDialog() == null) {
            MenuItem item = findItem(optionsMenu(), target);
            if (item != null) {
                top().onOptionsItemSelected(item);
                settle();
                return;
            }
        }
        if (view == null) throw new IllegalStateException("nothing to tap: " + target);
        click(view, longPress);
        settle();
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
                } else {
                    touch(v, longPress ? 1000 : 0); // through the list's own touch handling
                }
                return;
            }
        }
        if (longPress) view.performLongClick(); else view.performClick();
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

    /** A showing popup window (a popup menu, a drop-down) over the screen, or null. */
    private View topPopup() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.isShown() && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
                if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) return root;
            }
        }
        return null;
    }

    public void type(String idName, String text) {
        View view = find(topWindow(), idName);
        if (!(view instanceof EditText)) throw new IllegalStateException("no text field: " + idName);
        EditText field = (EditText) view;
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        settle();
    }

    /** Answers the top screen's last permission request, as the system's permission dialog would. */
    public void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) throw new IllegalStateException("no permission request");
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            out.println("  [permission " + (grant ? "granted" : "denied") + "] " + request.requestedPermissions[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) shadowOf(app()).grantPermissions(request.requestedPermissions);
        else shadowOf(app()).denyPermissions(request.requestedPermissions);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The system's answer comes back as the result of its permission screen.
        ReflectionHelpers.callInstanceMethod(Activity.class, top(), "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, data),
                ReflectionHelpers.ClassParameter.from(String.class, "permissions"));
        settle();
    }

    public void back() {
        Dialog dialog = topDialog();
        View popup = topPopup();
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
        int steps = Math.max(1, (int) Math.round(seconds * 5));
        for (int i = 0; i < steps; i++) {
            try {
                Thread.sleep(40);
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
        if (top != null && topDialog() == null && top.getTitle() != null) {
            sb.append("  [title] ").append(top.getTitle()).append('\n');
        }
        collect(topWindow(), sb);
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
            CharSequence text = t.getText();
            if (text != null && text.length() > 0) {
                sb.append("  ").append(view instanceof EditText ? "[field] " : "").append(text).append('\n');
            } else if (view instanceof EditText && t.getHint() != null) {
                sb.append("  [field, hint] ").append(t.getHint()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** A view by its id name, else the first visible view whose text is the given text. */
    public View find(View root, String target) {
        int id = app().getResources().getIdentifier(target, "id", app().getPackageName());
        if (id != 0) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        return findText(root, target);
    }

    private View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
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
}
