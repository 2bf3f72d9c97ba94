/*
 * Starts whatever activity the package's launch intent names and brings it to the resumed state
 * with Robolectric. It then prints the action bar title, each pager page's title and caption, and
 * the titles in the options menu. It asserts nothing, so it is run by hand to look at the screen.
 */
package com.mivorio.dev637672.app800822;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher would, under Robolectric, and prints what its screen shows.
 * Run it with: mvn -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent, so this keeps working if the launcher activity
        // changes, and asSubclass fails early if it is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen, launch).setup().get();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            // instantiateItem hands back the fragment the adapter holds or makes for this page,
            // and the captions are read from its view.
            View view = ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
            System.out.println("Page " + (page + 1) + ": " + ((TextView) view.findViewById(R.id.photo_title)).getText()
                    + " - " + ((TextView) view.findViewById(R.id.photo_caption)).getText());
        }
        // A PopupMenu supplies an empty Menu to pass to onCreateOptionsMenu, since the test needs
        // a menu object of its own.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }
}
