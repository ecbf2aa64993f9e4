/*
 * Calls detectSwipe directly with four numbers and records each swipe callback as one letter, in
 * call order. Going by the cases, the four numbers are x distance, y distance, x velocity and y
 * velocity.
 */
package com.zenrivik.mpanchang.listener;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnSwipeTouchListenerTest {

    /**
     * One letter per callback in call order, so the final assertion checks both which swipes fired
     * and that rejected ones fired nothing.
     */
    private final StringBuilder calls = new StringBuilder();

    private final OnSwipeTouchListener listener = new OnSwipeTouchListener(RuntimeEnvironment.getApplication()) {
        @Override
        public void onSwipeRight() {
            calls.append("R");
        }

        @Override
        public void onSwipeLeft() {
            calls.append("L");
        }

        @Override
        public void onSwipeUp() {
            calls.append("U");
        }

        @Override
        public void onSwipeDown() {
            calls.append("D");
        }
    };

    @Test
    public void longerAxisAndItsSignChooseTheSwipe() {
        // In these four cases the axis with the larger distance wins and its sign picks the
        // direction; the smaller axis (50, 120, 40, 150) does not matter.
        listener.detectSwipe(300, 50, 500, 0);     // right
        listener.detectSwipe(-300, 120, -500, 0);  // left
        listener.detectSwipe(40, -300, 0, -500);   // up
        listener.detectSwipe(-150, 300, 0, 500);   // down
        // These last three fire nothing: 80 is too short a distance, and speeds of 50 are too
        // slow, so only "RLUD" is expected.
        listener.detectSwipe(80, 10, 500, 0);      // too short
        listener.detectSwipe(300, 0, 50, 0);       // too slow
        listener.detectSwipe(0, 300, 0, -50);      // too slow along y

        assertEquals("RLUD", calls.toString());
    }
}
