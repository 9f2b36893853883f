// Starts the app the way a user does, in its host, Robolectric: the stub server, then SplashActivity,
// which asks the server and opens MainActivity; once the list and the notice are in, it prints what
// the main screen shows. README: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.zentevio.ccmradio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.activity.MainActivity;
import com.zentevio.ccmradio.activity.SplashActivity;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** Runs the main looper (and its clock) until the condition gives non-null, for at most 20 s. */
    public static <T> T await(Supplier<T> condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(StubServer.DATA).useAsProxy();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            TextView notice = main.findViewById(R.id.tvNotice);
            ListView firstTab = await(() -> {
                ListView list = main.findViewById(R.id.lvItem);
                return list != null && list.getCount() > 0 && notice.getVisibility() == View.VISIBLE ? list : null;
            });
            System.out.println(printScreen(main, firstTab));
        } finally {
            server.stop();
        }
    }

    static String printScreen(MainActivity main, ListView firstTab) {
        StringBuilder out = new StringBuilder("== " + main.getString(R.string.app_name) + " ==\n");
        out.append("notice: ").append(((TextView) main.findViewById(R.id.tvNotice)).getText()).append('\n');
        out.append("tabs:");
        for (int id : new int[] {R.id.btnTab1, R.id.btnTab2, R.id.btnTab3, R.id.btnTab4}) {
            Button tab = main.findViewById(id);
            if (tab.getVisibility() == View.VISIBLE) out.append(" [").append(tab.getText()).append(']');
        }
        out.append('\n');
        for (int i = 0; i < firstTab.getCount(); i++) {
            View row = firstTab.getAdapter().getView(i, null, (ViewGroup) firstTab);
            out.append(String.format("%3s  %-24s %s%n", text(row, R.id.tvNo), text(row, R.id.tvTitle), text(row, R.id.tvGroupName)));
        }
        return out.toString();
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
