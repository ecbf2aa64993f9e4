package com.zenrivik.mpanchang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.KundaliOverViewActivity;
import com.zenrivik.mpanchang.activity.KundliLocationActivity;
import com.zenrivik.mpanchang.activity.KundliMatchActivity;
import com.zenrivik.mpanchang.activity.LoginActivityNew;
import com.zenrivik.mpanchang.activity.MangalDoshActivity;
import com.zenrivik.mpanchang.activity.SingleKundliActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * A new user's walk from the launcher on a phone of 360 x 740 dp, by touches at the middle of each control:
 * the welcome screen, the birth-details screen and its city picker, Home, its menu, a menu entry, a Home tile and
 * the mangal dosha form. On each screen every control and text
 * that shows has a size and lies on the screen (or in a part that scrolls), and each touch reaches its control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    @Test
    public void newUserWalksFromTheStartByTouch() throws Exception {
        Activity welcome = AppDriver.launch();
        assertEquals(LoginActivityNew.class, welcome.getClass());
        wait(600);  // the skip link slides in after half a second
        checkScreen(welcome);

        Activity overview = touch(welcome, R.id.swipe_right_tv);
        assertEquals(KundaliOverViewActivity.class, overview.getClass());
        checkScreen(overview);
        checkScreen(touch(overview, R.id.kprofile_place_tv));

        Activity home = touch(welcome, R.id.skip_tv);
        assertEquals(Home.class, home.getClass());
        checkScreen(home);

        assertEquals(home, touch(home, R.id.menuIcon));
        assertTrue("the menu opens", home.findViewById(R.id.nav_view).isShown());
        checkScreen(home);
        Activity kundli = touch(home, R.id.kundli_ll);
        assertEquals(SingleKundliActivity.class, kundli.getClass());
        checkScreen(kundli);

        Activity match = touch(home, R.id.home_kundalimatch_rl);
        assertEquals(KundliMatchActivity.class, match.getClass());
        checkScreen(match);

        Activity mangal = touch(touch(home, R.id.astrology_rl), R.id.mangal_dosha_rl);
        assertEquals(MangalDoshActivity.class, mangal.getClass());
        checkScreen(mangal);
        assertEquals(KundliLocationActivity.class, touch(mangal, R.id.city_tv).getClass());
    }

    private static void wait(int ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppDriver.settle();
    }

    /** Draws the screen frame by frame for a second, as the display does, so that slides (the menu drawer) run. */
    private static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            root.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Touches the middle of the control (scrolled into view first) and returns the screen the touch leads to. */
    private static Activity touch(Activity a, int id) throws Exception {
        View control = a.findViewById(id);
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        View root = a.getWindow().getDecorView();
        assertTrue(name(control) + " is under the touch at " + x + "," + y, under(root, x, y, control));
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Activity next = AppDriver.follow(a);
        frames(a);
        return next;
    }

    /** Whether the top-most clickable view at the point is the control or lies inside it. */
    private static boolean under(View root, float x, float y, View control) {
        View top = topClickable(root, x, y);
        for (View v = top; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) {
                return true;
            }
        }
        return false;
    }

    private static View topClickable(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (!view.isShown() || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = topClickable(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    /** Fails on a control or text that shows with no size, or outside the screen where nothing scrolls. */
    private static void checkScreen(Activity a) {
        View root = a.getWindow().getDecorView();
        check(root, root, false, a.getClass().getSimpleName());
    }

    private static void check(View view, View root, boolean scrolls, String screen) {
        if (!view.isShown()) {
            return;
        }
        boolean control = view.isClickable() || (view instanceof TextView && ((TextView) view).getText().length() > 0);
        if (control) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                fail(screen + ": " + name(view) + " is " + view.getWidth() + " x " + view.getHeight() + " px");
            }
            if (!scrolls && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth()
                    || at[1] + view.getHeight() > root.getHeight())) {
                fail(screen + ": " + name(view) + " lies off the screen at " + at[0] + "," + at[1]);
            }
        }
        if (view instanceof ViewGroup) {
            boolean inner = scrolls || view instanceof ScrollView || view instanceof HorizontalScrollView
                    || view instanceof AdapterView || view.getClass().getSimpleName().matches("RecyclerView|ViewPager|NestedScrollView");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), root, inner, screen);
            }
        }
    }

    private static String name(View view) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + text
                : view.getClass().getSimpleName() + text;
    }
}
