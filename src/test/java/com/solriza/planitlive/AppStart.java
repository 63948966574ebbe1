/*
 * Runs both as a JUnit test and as a program. main runs the start test through JUnitCore, prints
 * failure traces to stderr and exits with 0 or 1. The test resolves the app's launcher activity
 * through the package manager, builds it with that intent and prints every non-empty text in its
 * view tree, with buttons in brackets. It then taps the accept view, builds whichever activity
 * that started, and lists the channels registered on its Dart executor.
 */
package com.solriza.planitlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app under Robolectric from its launcher as Android would,
 * prints what the consent screen shows, accepts, and prints the channels MainActivity registered.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status lets a shell script tell pass from fail.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The launcher intent as the home screen sends it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity consent = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + consent.getClass().getSimpleName());
        print(consent.getWindow().getDecorView());

        View accept = consent.findViewById(R.id.privacy_accept);
        System.out.println("-- tap " + ((TextView) accept).getText());
        accept.performClick();
        Intent next = shadowOf(consent).getNextStartedActivity();
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("== " + main.getClass().getSimpleName() + ", channels registered:");
        for (String channel : main.getFlutterEngine().getDartExecutor().channels()) {
            System.out.println("  " + channel);
        }
    }

    private static void print(View view) {
        // Empty TextViews print nothing, and Button is checked inside this branch because it is
        // itself a TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            // Children are walked depth-first in layout order, so lines appear in the order the
            // views are nested.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
