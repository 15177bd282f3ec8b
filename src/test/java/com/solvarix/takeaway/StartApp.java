package com.solvarix.takeaway;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the host's part only. Starts the backend stand-in, points the app at it, launches MainActivity,
 * waits for the shop list and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppDriver {
    @Test
    public void start() {
        MainActivity activity = startMain();
        RecyclerView shops = (RecyclerView) activity.findViewById(R.id.shop_recyclerview);
        waitUntil(() -> shops.getChildCount() > 0);
        idle(500);
        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        for (int i = 0; i < shops.getChildCount(); i++) {
            System.out.println(texts(shops.getChildAt(i)).trim().replace('\n', '|'));
        }
    }
}
