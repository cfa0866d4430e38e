package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.owen.im.utils.PublicIPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a device, the part that starts and drives the app, for the launcher and the flow
 * tests: runs it as Android would, under Robolectric. It starts the manifest's launcher activity,
 * runs the main looper on a clock that follows real time, starts each activity the app starts, and
 * finds, types into and presses views by id or text.
 */
public class AppDriver {
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Points the app's public IP services, navpoint and buckets at the stand-in and gives its storage
     * real free space.
     */
    public static void prepare(String standInHost, long freeBytes) {
        PublicIPUtils.IP_SERVICES.clear();
        PublicIPUtils.IP_SERVICES.add("http://" + standInHost + "/ip");
        SPUtils.getInstance("dalletor_im").put("navpointHost", standInHost);
        SPUtils.getInstance("dalletor_im").put("buckets", standInHost);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        ShadowStatFs.registerStats(files, 1, (int) Math.min(Integer.MAX_VALUE, freeBytes / 4096), (int) Math.min(Integer.MAX_VALUE, freeBytes / 4096));
    }

    public static long hostFreeBytes() {
        return new File(".").getUsableSpace();
    }

    public void launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        startActivity(intent);
    }

    private void startActivity(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            activities.add(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for about this long, starting the activities the app starts. */
    public void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                startActivity(next);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds, at most 30 s. */
    public boolean runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(20);
        }
        return true;
    }

    /** The activity on top: the last started that is not finishing. */
    public Activity screen() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    public String screenName() {
        Activity screen = screen();
        return screen == null ? "(none, app exited)" : screen.getClass().getSimpleName();
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public String describe() {
        Activity screen = screen();
        Dialog dialog = dialog();
        return "screen " + screenName() + (screen == null ? "" : " " + texts(screen.getWindow().getDecorView()))
                + (dialog == null ? "" : "\ndialog " + texts(dialog.getWindow().getDecorView()));
    }

    public View view(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        View view = screen().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + screenName());
        }
        return view;
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    public void click(String idName) {
        view(idName).performClick();
    }

    public void tab(int position) {
        ((TabLayout) view("tab")).getTabAt(position).select();
    }

    /** Presses the view showing this text, in the dialog if one shows, else on the screen. */
    public void press(String text) {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : screen().getWindow().getDecorView();
        View target = find(root, text);
        if (target == null) {
            throw new IllegalArgumentException("nothing shows \"" + text + "\"");
        }
        target.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
