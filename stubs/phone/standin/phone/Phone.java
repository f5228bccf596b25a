/*
 * The phone's part, played under Robolectric: it starts the app from the manifest's launcher and
 * follows a script of user steps, as a person at the phone would. Started activities and services
 * are brought up as Android would, results go back to the activity that asked for them, and
 * whatever arrives from the network is delivered by the core stand-in (standin.core).
 *
 * Script lines: launch | tap <id-name or visible text> | longtap <...> | type <id-name> <text> |
 * back | menu | wait <seconds> | show | shot <name> | allow | pick | scan <text> |
 * drag <id-name> <x> <y> | pinch <id-name> <factor>, and the lines of standin.core.Network for
 * what arrives from the network. Lines starting with # are comments.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
    private final PrintStream out;
    private int toastsSeen;

    public Phone(PrintStream out) {
        this.out = out;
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
            case "menu": menu(); break;
            case "wait": waitSeconds(Double.parseDouble(arg)); break;
            case "show": out.print(show()); break;
            case "shot": shot(arg); break;
            case "allow": allow(); break;
            case "pick": pick(); break;
            case "scan": scan(arg); break;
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
            Activity top = top();
            if (top != null) {
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next != null) {
                    changed = true;
                    // The same start is also in the application's list: take it once.
                    Intent same = shadowOf(app()).peekNextStartedActivity();
                    if (same != null && same.filterEquals(next.intent)) shadowOf(app()).getNextStartedActivity();
                    handleStarted(next.intent, next.requestCode);
                }
            }
            Intent fromApp = shadowOf(app()).getNextStartedActivity();
            if (fromApp != null) {
                changed = true;
                handleStarted(fromApp, -1);
            }
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                changed = true;
                startService(service);
            }
            if (runScheduledJobs()) changed = true;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    changed = true;
                    finish(i);
                    break; // what the screen below did on resuming goes first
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

    /** The system's job scheduler: starts the jobs the app scheduled (they then count as running). */
    @SuppressWarnings("unchecked")
    private boolean runScheduledJobs() {
        android.app.job.JobScheduler scheduler = app().getSystemService(android.app.job.JobScheduler.class);
        boolean ran = false;
        for (android.app.job.JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            try {
                Class<? extends android.app.job.JobService> cls =
                        (Class<? extends android.app.job.JobService>) Class.forName(job.getService().getClassName());
                Robolectric.buildService(cls).create().get().onStartJob(null);
                ran = true;
            } catch (ClassNotFoundException e) {
                out.println("  [job service not found: " + job.getService() + "]");
            }
        }
        return ran;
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

    /** The root view of the top window: a showing dialog, else the top activity. */
    public View topWindow() {
        View popup = topPopupWindow();
        if (popup != null) return popup;
        Dialog dialog = topDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        Activity top = top();
        if (top == null) throw new IllegalStateException("no screen");
        return top.getWindow().getDecorView();
    }

    /** A showing popup window (a drop-down menu or list), the latest first; null when none. */
    @SuppressWarnings("unchecked")
    private View topPopupWindow() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field field = global.getClass().getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> roots = (List<View>) field.get(global);
            for (int i = roots.size() - 1; i >= 0; i--) {
                View root = roots.get(i);
                if (root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                        && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type / 1000 == 1 // sub-windows
                        && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE) {
                    return root;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && ownedByTop(dialogs.get(i).getContext())) return dialogs.get(i);
        }
        return null;
    }

    /** False for a window of an activity that another screen now covers. */
    private boolean ownedByTop(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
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
            if (!longPress && v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                long id = list.getItemIdAtPosition(position);
                if (longPress) {
                    if (list.getOnItemLongClickListener() != null) {
                        list.getOnItemLongClickListener().onItemLongClick(list, v, position, id);
                    } else if (!v.performLongClick()) {
                        hold(v);
                    }
                } else {
                    list.performItemClick(v, position, id);
                }
                return;
            }
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (longPress) v.performLongClick(); else v.performClick();
                return;
            }
        }
        if (longPress) view.performLongClick(); else view.performClick();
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

    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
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
        if (top == null) return "  [no screen of the app: the phone's home screen]\n";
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

    /** `scan <text>`: the scanner's camera sees a QR code with this text. */
    public void scan(String text) {
        View scanner = findView(topWindow(), me.dm7.barcodescanner.zxing.ZXingScannerView.class);
        if (scanner == null) throw new IllegalStateException("no scanner on screen");
        try {
            java.lang.reflect.Field handler = scanner.getClass().getDeclaredField("mResultHandler");
            handler.setAccessible(true);
            Object resultHandler = handler.get(scanner);
            if (resultHandler == null) throw new IllegalStateException("the scanner is not running");
            ((me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler) resultHandler).handleResult(
                    new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_MOVE, cx, cy, d * factor, 2));
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_POINTER_UP | (1 << 8), cx, cy, d * factor, 2));
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_UP, cx, cy, d * factor, 1));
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

    /** A finger put on the view's centre, held for a second, and lifted (through the window). */
    private void hold(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long up = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }
}
