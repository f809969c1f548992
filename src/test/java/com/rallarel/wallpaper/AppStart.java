/*
 * Starts the app through the launch intent declared in its manifest, just as the launcher would.
 * After the connectivity broadcast, it waits until the catalog's categories have joined the main
 * pager. It then visits every page and prints the title, quote and count shown for each, and
 * asserts nothing.
 */
package com.rallarel.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import rallarel.wallpaper.anime.girl.R;

/**
 * The app's start (README): the launcher activity as Android starts it, against the content
 * server stand-in, printing what the screen shows once it has settled.
 */
public class AppStart extends TestSupport {

    @Test
    public void start() throws Exception {
        // Takes the launcher activity from the package manager rather than naming it, so the test
        // follows whatever the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start and resume, with the launch intent as
        // its intent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // This broadcast is what starts the catalog download; without it, only the saved page
        // would ever exist.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // More than one page means the catalog has arrived, because page 0 is always the saved
        // page.
        waitFor(() -> ((ViewPager2) controller.get().findViewById(R.id.activity_main_vp2)).getAdapter().getItemCount() > 1);

        FragmentActivity activity = (FragmentActivity) controller.get();
        ViewPager2 pager = activity.findViewById(R.id.activity_main_vp2);
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
            int position = i;
            // false jumps with no smooth scroll, so the page's fragment can be made on the next
            // idle.
            pager.setCurrentItem(position, false);
            // The pager makes page fragments lazily, so each page's view is waited for before it
            // is read.
            waitFor(() -> page(activity, position) != null);
            View page = page(activity, position);
            System.out.println("title: " + ((TextView) activity.findViewById(R.id.activity_main_tv_title)).getText());
            System.out.println("page " + i + ": " + ((TextView) page.findViewById(R.id.activity_main_item_tv_quote)).getText()
                    + " | " + ((TextView) page.findViewById(R.id.activity_main_item_tv_count)).getText());
        }
        // Ends the lifecycle, so that players or receivers the activity holds are released before
        // the server stops.
        controller.pause().stop().destroy();
    }
}
