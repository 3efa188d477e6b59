/*
 * Runs as a test but launches the app in a ready state: it starts the provider server on loopback
 * with demo credentials, stores a matching account and starts the dashboard with its drawer open.
 * It then prints the visible texts of the window and the titles of the profile menu.
 */
package com.xtreamplay.legend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvizo.xtreamproiptv.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import provider.ProviderServer;

/**
 * The app's start under Robolectric (README): with the provider stand-in on loopback and a stored
 * account pointing at it, launches the launcher activity and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ProviderServer provider = new ProviderServer(new File("../stubs/provider/data"), "demo", "demo");
        try {
            // The account points at the URL the server just returned, so the dashboard talks to
            // this local server.
            AppDriver.signIn("Demo", "demo", "demo", provider.start(), "xtream code api", "1798761600");
            DashboardActivity activity = AppDriver.startDashboard();
            System.out.println("== " + activity.getTitle() + " ==");
            print(activity.getWindow().getDecorView());
            System.out.println("== profile menu ==");
            AppDriver.menuTitles(activity).forEach(title -> System.out.println("  " + title));
        } finally {
            // The server is stopped even when starting the dashboard or printing throws.
            provider.stop();
        }
    }

    private static void print(View view) {
        // A depth-first walk of the view tree. It prints each TextView that has text and is shown
        // (isShown also requires every ancestor to be visible), and visits a group's children in
        // order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
