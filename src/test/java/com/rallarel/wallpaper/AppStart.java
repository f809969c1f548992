package com.rallarel.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rallarel.wallpaper.anime.girl.R;

/**
 * The app's start (README): the launcher activity as Android starts it, against the content
 * server stand-in, printing what the screen shows once it has settled.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = TestSupport.startServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.waitFor(() -> ((ViewPager2) controller.get().findViewById(R.id.activity_main_vp2)).getAdapter().getItemCount() > 1);

            FragmentActivity activity = (FragmentActivity) controller.get();
            ViewPager2 pager = activity.findViewById(R.id.activity_main_vp2);
            for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
                String tag = "f" + pager.getAdapter().getItemId(i);
                pager.setCurrentItem(i, false);
                TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
                Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
                System.out.println("title: " + ((TextView) activity.findViewById(R.id.activity_main_tv_title)).getText());
                System.out.println("page " + i + ": " + ((TextView) page.requireView().findViewById(R.id.activity_main_item_tv_quote)).getText()
                        + " | " + ((TextView) page.requireView().findViewById(R.id.activity_main_item_tv_count)).getText());
            }
            controller.pause().stop().destroy();
        } finally {
            Glide.tearDown();
            server.stop(0);
        }
    }
}
