package com.dornelio.tv;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dornelio.tv.base.util.ChannelManager;
import com.dornelio.tv.base.util.DatabaseManager;
import com.dornelio.tv.base.util.ProgramManager;
import com.dornelio.tv.exit.ExitFragmentDialog;
import com.dornelio.tv.fragment.BottomFragment;
import com.dornelio.tv.fragment.LookBackFragment;
import com.dornelio.tv.lookback.LookBackProgramLoader;
import com.dornelio.tv.settings.SettingDialog;
import com.dornelio.tv.startup.ListenerRegistry;
import com.ralredor.player.LiveVideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.DataServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as Android would, for the start run and the tests: the stand-in
 * server behind the JVM's proxy settings, the launcher activity from the launcher intent, every
 * activity the app starts, the main looper kept running in step with real time, and the keys and
 * clicks of a remote control.
 */
public class AppHarness {
    private static DataServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<Intent> otherIntents = new ArrayList<>();
    private Activity top;
    private Bitmap frame;

    /** Serves root by host and path; the app reaches it only through http.proxyHost/Port. */
    public static void serve(File root) throws java.io.IOException {
        // A second call replaces the running server, and the proxy is pointed at the new port.
        stopServer();
        server = DataServer.start(root, 0);
        // Every plain http HttpURLConnection in the JVM, the app's included, now goes through this
        // server whatever host the URL names. https uses its own properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            // The proxy properties are left as they are.
            server = null;
        }
    }

    public AppHarness() {
        // The host's MediaPlayer (behind AndroidMediaPlayer) prepares any source it is given.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                // 24 × 3600 × 1000 = 86,400,000 ms, a one-day duration, so a source does not
                // complete during a run. 100 is the preparation delay in ms.
                return new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 100);
            }
        });
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the launcher intent resolves to, and runs for the given time. */
    public AppHarness launch(long millis) {
        // setPackage limits the query to this app's launcher activities; the first match is
        // started.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        // Throws IndexOutOfBoundsException when the app declares no launcher activity.
        ResolveInfo info = found.get(0);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // The host clock starts at real time, so System.currentTimeMillis agrees with
        // java.util.Timer tasks.
        SystemClock.setCurrentTimeMillis(realTime());
        // A remote control, not a finger: windows start out of touch mode and focus their first view.
        try {
            ((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                    .getMethod("getInstrumentation").invoke(null)).setInTouchMode(false);
        } catch (ReflectiveOperationException e) {
            // Reached when androidx.test is missing from the test classpath at run time.
            throw new IllegalStateException(e);
        }
        start(intent);
        // At least the given time; on a busy machine longer, until the channel list has loaded (10 s
        // more at most, for a start without a list).
        long end = realTime() + millis + 10000;
        // The returned harness has always run at least millis + 500 ms.
        run(millis);
        // Polls in 100 ms steps, so a list that arrives early ends the wait early.
        while (ChannelManager.getInstance().getCurrentChannel() == null && realTime() < end) {
            run(100);
        }
        run(500);
        return this;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, as a real launch would.
            ActivityController<?> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            // The newest started activity becomes top even if an older one is still resumed.
            top = (Activity) controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper for the given time. The host's clock, which the app reads as
     * System.currentTimeMillis, is kept at the real time, that of the app's java.util.Timer tasks.
     */
    public AppHarness run(long millis) {
        long end = realTime() + millis;
        do {
            // The paused main looper only moves when idled. Advancing it by the lag brings
            // SystemClock up to real time, so delayed messages fire on time.
            long lag = realTime() - SystemClock.uptimeMillis();
            // A negative lag means the looper clock is ahead already; it is never moved back.
            if (lag > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(lag, TimeUnit.MILLISECONDS);
            }
            // Runs what is due now, including messages posted by the step above.
            shadowOf(Looper.getMainLooper()).idle();
            followStartedActivities();
            drawFrames();
            try {
                // Real sleep lets the app's background threads progress between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (realTime() < end);
        return this;
    }

    /** Draws each window that changed, as a device draws frames (a fade starts at its first draw). */
    private void drawFrames() {
        for (View window : windows()) {
            // A window with zero width or height is skipped, since createBitmap rejects a zero
            // size.
            if (window.isDirty() && window.getWidth() > 0 && window.getHeight() > 0) {
                // One bitmap is reused and only ever grows; the drawing itself is thrown away.
                if (frame == null || frame.getWidth() < window.getWidth() || frame.getHeight() < window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
        }
    }

    /** The JVM's own clock; Robolectric answers System.currentTimeMillis from its host clock. */
    private static long realTime() {
        return new java.util.Date().getTime();
    }

    private void followStartedActivities() {
        Intent next;
        // Drains every start requested since the last pass. Starts of this package's components
        // are launched; others, and intents without a component, are only recorded.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app().getPackageName())) {
                start(next);
            } else {
                otherIntents.add(next);
            }
        }
    }

    public Activity top() {
        return top;
    }

    public List<Intent> otherIntents() {
        return otherIntents;
    }

    public List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        // Dialogs are found only through the top activity's support fragment manager. A Dialog
        // shown directly is not listed.
        if (top instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    // A dismissed DialogFragment can still be attached; isShowing leaves it out.
                    if (dialog != null && dialog.isShowing()) {
                        dialogs.add(dialog);
                    }
                }
            }
        }
        return dialogs;
    }

    /** A key press goes to the window in front: the last dialog shown, else the activity. */
    public AppHarness key(int keyCode) {
        List<Dialog> dialogs = dialogs();
        // Down and up carry the same time, a press with no hold, and a repeat count of 0.
        KeyEvent down = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, keyCode, 0);
        KeyEvent up = KeyEvent.changeAction(down, KeyEvent.ACTION_UP);
        if (dialogs.isEmpty()) {
            top.dispatchKeyEvent(down);
            top.dispatchKeyEvent(up);
        } else {
            // Fragment order is taken as window order, so the last listed dialog counts as the
            // front one.
            Dialog dialog = dialogs.get(dialogs.size() - 1);
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        }
        return this;
    }

    /** Every window on screen, the activity's first. */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(top.getWindow().getDecorView());
        for (Dialog dialog : dialogs()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    /** The focused view of the front window, by its id name, or null. */
    public String focus() {
        List<View> windows = windows();
        // Only the front window is asked, so focus in a window behind a dialog is not reported.
        View focused = windows.get(windows.size() - 1).findFocus();
        if (focused == null) {
            return null;
        }
        return focused.getId() == View.NO_ID ? focused.getClass().getSimpleName() : idName(focused);
    }

    /** The texts a person sees, front window last. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            for (View view : shownViews(window)) {
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    texts.add(((TextView) view).getText().toString());
                }
            }
        }
        return texts;
    }

    /** The view and its descendants that are shown, in drawing order. */
    private static List<View> shownViews(View view) {
        List<View> shown = new ArrayList<>();
        // isShown is false when the view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole.
        if (view.isShown()) {
            shown.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    shown.addAll(shownViews(group.getChildAt(i)));
                }
            }
        }
        return shown;
    }

    /** The first shown view that the filter takes, searched from the front window. */
    private View front(Filter filter) {
        List<View> windows = windows();
        // From the front window back, so a dialog's view wins over a matching one behind it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            for (View view : shownViews(windows.get(i))) {
                if (filter.takes(view)) {
                    return view;
                }
            }
        }
        return null;
    }

    private interface Filter {
        boolean takes(View view);
    }

    /** The shown view with this text, searched from the front window. */
    public View viewWithText(final String text) {
        return front(new Filter() {
            @Override
            public boolean takes(View view) {
                return view instanceof TextView && text.equals(((TextView) view).getText().toString());
            }
        });
    }

    /** Clicks the shown view with this text ("_" for a space), or else with this id name. */
    public AppHarness clickText(final String text) {
        // '_' lets a caller pass a text with spaces as one token; the id fallback uses the text
        // unchanged.
        View view = viewWithText(text.replace('_', ' '));
        if (view == null) {
            view = front(new Filter() {
                @Override
                public boolean takes(View view) {
                    return text.equals(idName(view));
                }
            });
        }
        if (view == null) {
            throw new IllegalArgumentException("Nothing on screen reads " + text);
        }
        // Calls the click listener directly, without focus or touch events.
        view.performClick();
        return this;
    }

    private static String idName(View view) {
        return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
    }

    /** The shown list in front with this id name (any list when null), for row clicks. */
    public AbsListView list(final String idName) {
        View list = front(new Filter() {
            @Override
            public boolean takes(View view) {
                return view instanceof AbsListView && (idName == null || idName.equals(idName(view)));
            }
        });
        if (list == null) {
            throw new IllegalStateException("No list " + idName + " on screen");
        }
        return (AbsListView) list;
    }

    public AppHarness clickRow(String idName, int row) {
        AbsListView list = list(idName);
        View view = rowView(list, row);
        // Calls the item click listener directly, with the row's adapter id.
        list.performItemClick(view, row, list.getItemIdAtPosition(row));
        return this;
    }

    public AppHarness longPressRow(String idName, int row) {
        AbsListView list = list(idName);
        View view = rowView(list, row);
        // The long-click listener is called directly; with none set, this throws
        // NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, view, row, list.getItemIdAtPosition(row));
        return this;
    }

    private View rowView(AbsListView list, int row) {
        // Children are indexed from the first visible position. A row off screen gets a fresh view
        // from the adapter instead.
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        return view != null ? view : list.getAdapter().getView(row, null, list);
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The player view of the main screen, or null before there is one. */
    public LiveVideoView player() {
        for (View view : shownViews(top.getWindow().getDecorView())) {
            if (view instanceof LiveVideoView) {
                return (LiveVideoView) view;
            }
        }
        return null;
    }

    /** The URL the running player was given, or null when none runs. */
    public String playingUrl() {
        LiveVideoView view = player();
        // With no player the uri is ignored, since stopPlayer keeps it.
        Object uri = view == null || field(view, "player") == null ? null : field(view, "uri");
        return uri == null ? null : uri.toString();
    }

    /** 1 software (IjkMediaPlayer), 2 hardware (AndroidMediaPlayer over MediaPlayer). */
    public int playerType() {
        LiveVideoView view = player();
        // 0 when there is no player view. The field is read by name, so renaming it breaks this.
        return view == null ? 0 : (Integer) field(view, "playerType");
    }

    public void screenshot(File file) throws Exception {
        View decor = top.getWindow().getDecorView();
        // max(1, …) because a window not yet laid out has size 0, which Bitmap cannot take.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View window = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Dialogs are centred horizontally, then placed at the bottom or centre by their
            // vertical gravity. Any other gravity is drawn centred.
            float x = (decor.getWidth() - window.getWidth()) / 2f;
            float y = (params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                    ? decor.getHeight() - window.getHeight() : (decor.getHeight() - window.getHeight()) / 2f;
            canvas.save();
            canvas.translate(x, y);
            window.draw(canvas);
            canvas.restore();
        }
        // The result of mkdirs is not checked; a failure shows up as the FileOutputStream error.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Ends the process as Android would: the activities stop (MainActivity saves its channel in
     * onStop), their timers and queued messages die, and the app's static state is dropped.
     */
    public void end() {
        for (ActivityController<?> controller : controllers) {
            Activity activity = (Activity) controller.get();
            // Activities already finishing are not paused again, but all of them are silenced.
            if (!activity.isFinishing()) {
                controller.pause().stop();
            }
            silence(activity);
        }
        controllers.clear();
        // These dialog fragments keep static instances whose timers and handlers would outlive the
        // activities.
        for (Class<?> dialog : new Class<?>[]{BottomFragment.class, LookBackFragment.class}) {
            Object instance = getStatic(dialog, "instance");
            if (instance != null) {
                silence(instance);
            }
        }
        // Dropping the singletons makes the next launch build them anew, as a fresh process would.
        // The field names must match those classes.
        setStatic(ChannelManager.class, "instance", null);
        setStatic(ProgramManager.class, "instance", null);
        setStatic(SettingDialog.class, "instance", null);
        setStatic(BottomFragment.class, "instance", null);
        setStatic(LookBackFragment.class, "instance", null);
        setStatic(ExitFragmentDialog.class, "instance", null);
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(LookBackProgramLoader.class, "cachedProgram", null);
        // Replaced with an empty list rather than null.
        setStatic(ListenerRegistry.class, "programs", new ArrayList<Object>());
    }

    /** Ends the process, then the launcher starts the app again. */
    public AppHarness restart(long millis) {
        end();
        return launch(millis);
    }

    /** Cancels an activity's timers and its handler's messages, as the end of its process would. */
    private static void silence(Object target) {
        // Only fields declared on the target's own class are visited, not inherited ones.
        for (Field field : target.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object value = field.get(target);
                // Timers run on their own threads and would keep firing into the next launch.
                // Objects of classes nested in the target's class, but not views, are searched in
                // turn.
                if (value instanceof java.util.Timer) {
                    ((java.util.Timer) value).cancel();
                } else if (value instanceof android.os.Handler) {
                    ((android.os.Handler) value).removeCallbacksAndMessages(null);
                } else if (value != null && value.getClass().getEnclosingClass() == target.getClass()
                        && !(value instanceof View)) {
                    silence(value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Only fields declared on the object's exact class are read. Any failure becomes an
     * IllegalStateException.
     */
    public static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The boot broadcast, as the system sends it once boot completes. */
    public AppHarness boot(long millis) {
        // Receivers run from the main looper, and the run afterwards lets them execute.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        return run(millis);
    }
}
