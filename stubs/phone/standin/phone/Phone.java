/*
 * The phone's part, played under Robolectric: it starts the app from the manifest's launcher and
 * follows a script of user steps, as a person at the phone would. Started activities and services
 * are brought up as Android would, results go back to the activity that asked for them, and
 * whatever arrives from the network is delivered by the core stand-in (standin.core).
 *
 * Script lines: launch | tap <id-name or visible text> | longtap <...> | type <id-name> <text> |
 * back | home | menu | wait <seconds> | show | shot <name> | notifications | tapnotification <text> |
 * sharetext <text> | sharepicture <name> | open <uri> (what another app hands over) |
 * contact <number> <name> (a contact in the phone's address book),
 * and the lines of standin.core.Network for
 * what arrives from the network. Lines starting with # are comments.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class Phone {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        /** Stopped by the home key: no longer in front. */
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final PrintStream out;
    private int toastsSeen;

    public Phone(PrintStream out) {
        this.out = out;
        // The phone's clock shows the date and time of this machine.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The phone's speaker: any sound the app plays lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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
            case "home": home(); break;
            case "notifications": out.print(notifications()); break;
            case "tapnotification": tapNotification(arg); break;
            case "sharetext": fromOtherApp(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, arg)); break;
            case "sharepicture": fromOtherApp(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture(arg)))); break;
            case "open": fromOtherApp(new Intent(Intent.ACTION_VIEW, Uri.parse(arg))); break;
            case "contact": {
                String[] a = arg.split("\\s+", 2);
                AddressBook.add(a.length > 1 ? a[1] : a[0], a[0]);
                break;
            }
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
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Robolectric logs each start twice (with and without request code): take it once.
            Activity top = top();
            ShadowActivity.IntentForResult next = top != null ? shadowOf(top).getNextStartedActivityForResult() : null;
            if (next != null) {
                changed = true;
                shadowOf(app()).getNextStartedActivity();
                handleStarted(next.intent, next.requestCode);
            } else {
                Intent fromApp = shadowOf(app()).getNextStartedActivity();
                if (fromApp != null) {
                    changed = true;
                    handleStarted(fromApp, -1);
                }
            }
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                changed = true;
                startService(service);
            }
            JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo job : jobs.getAllPendingJobs()) {
                changed = true;
                jobs.cancel(job.getId());
                runJob(job);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    changed = true;
                    finish(i);
                }
            }
            if (!changed) break;
        }
        reportToasts();
    }

    private void handleStarted(Intent intent, int requestCode) {
        if (isOurs(intent)) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) finish(stack.size() - 1);
            }
            start(intent, requestCode);
        } else {
            out.println("  [intent to another app: " + intent + "]");
        }
    }

    private void finish(int index) {
        Entry e = stack.remove(index);
        Activity finished = e.controller.get();
        ShadowActivity shadow = shadowOf(finished);
        if (!e.stopped) e.controller.pause().stop();
        e.controller.destroy();
        if (e.requestCode >= 0 && index > 0 && index - 1 < stack.size()) {
            Activity caller = stack.get(index - 1).controller.get();
            shadowOf(caller).receiveResult(new Intent().setComponent(finished.getComponentName()),
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        if (index == stack.size() && !stack.isEmpty()) {
            Entry next = stack.get(stack.size() - 1);
            if (!next.controller.get().isFinishing()) {
                next.controller.restart().resume().visible();
                next.stopped = false;
            }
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

    /** A scheduled job runs once its time has come; here, at once (the phone has network). */
    @SuppressWarnings("unchecked")
    private void runJob(JobInfo job) {
        try {
            Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            Robolectric.buildService(cls).create().get().onStartJob(null);
        } catch (ClassNotFoundException e) {
            out.println("  [job service not found: " + job.getService() + "]");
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
        Dialog dialog = topDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        Activity top = top();
        if (top == null) throw new IllegalStateException("no screen");
        return top.getWindow().getDecorView();
    }

    /** The showing dialog in front: of the screen in front (a covered screen's dialog is covered too). */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && ownedByTop(dialogs.get(i).getContext())) return dialogs.get(i);
        }
        return null;
    }

    private boolean ownedByTop(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || context == top();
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
        if (view == null) view = listItem(topWindow(), target);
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
                return;
            }
        }
        if (view == null) throw new IllegalStateException("nothing to tap: " + target);
        click(view, longPress);
        settle();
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
            if (v.getParent() instanceof AdapterView) {
                touch((View) v.getParent(), view, longPress);
                return;
            }
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (longPress) v.performLongClick(); else v.performClick();
                return;
            }
        }
        if (longPress) view.performLongClick(); else view.performClick();
    }

    /**
     * A finger on a list row: down on the middle of the view, held (long press) or not, and up; the
     * list and its touch listeners handle it as they would on a phone.
     */
    private void touch(View list, View target, boolean longPress) {
        int[] listAt = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(listAt);
        target.getLocationInWindow(at);
        float x = at[0] - listAt[0] + target.getWidth() / 2f;
        float y = at[1] - listAt[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1000 : 50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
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

    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** Another app hands the intent to this one (share, or a link opened). */
    public void fromOtherApp(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        handleStarted(intent, -1);
        settle();
    }

    /** A picture in the phone's gallery (a small PNG), made on first use. */
    public File picture(String name) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".png");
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
            if (!top.stopped) top.controller.pause().stop();
            top.stopped = true;
        }
        settle();
    }

    /** The notifications the app shows, title and text, one a line. */
    public String notifications() {
        StringBuilder sb = new StringBuilder();
        for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
            sb.append("  [notification] ").append(notificationText(n.getNotification())).append('\n');
        }
        return sb.toString();
    }

    /** Taps the first notification whose title or text contains the given text. */
    public void tapNotification(String text) {
        for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
            Notification notification = n.getNotification();
            if (notificationText(notification).contains(text)) {
                if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(n.getTag(), n.getId());
                }
                try {
                    notification.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                settle();
                return;
            }
        }
        throw new IllegalStateException("no notification: " + text);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String notificationText(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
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

    /** Lets the seconds pass, on the clock too: the main looper, background work and timers run. */
    public void waitSeconds(double seconds) {
        int steps = Math.max(1, (int) Math.round(seconds * 5));
        for (int i = 0; i < steps; i++) {
            try {
                Thread.sleep(200);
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
        if (besideDialog() != null) collect(besideDialog(), sb);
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
            CharSequence text = visible(t.getText());
            if (text != null && text.length() > 0) {
                sb.append("  ").append(view instanceof EditText ? "[field] " : "").append(text).append('\n');
            } else if (view instanceof EditText && t.getHint() != null) {
                sb.append("  [field, hint] ").append(t.getHint()).append('\n');
            }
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
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(visible(((TextView) view).getText())))) {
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
