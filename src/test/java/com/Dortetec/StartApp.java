/*
 * Runs the app's start-up as one test and reports the screen that ends up in front. The launcher
 * screen is started, a second of idling lets it start its next screen, and three more seconds let
 * that screen settle. Then its view tree is printed and drawn to target/screen.png. GraphicsMode
 * NATIVE has Robolectric draw real pixels, so the PNG shows the rendered screen.
 */
package com.Dortetec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the app from the manifest's launcher
 * activity under Robolectric, lets the splash delay (and the login screen's sign-in check) pass and prints the screen then in front, with a PNG of it
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity splash = Screens.launchApp();
        Screens.idle(1000);
        Activity front = Screens.next(splash);
        // The next screen is taken right after the first second; the longer idle lets its own
        // start-up work finish before anything is read.
        Screens.idle(3000);
        System.out.println("Screen in front: " + front.getClass().getName());
        print(front.getWindow().getDecorView(), "  ");
        View root = front.getWindow().getDecorView();
        // The size comes from the laid-out decor view; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * Prints visible views depth-first, one line each. A TextView shows its text, or else its hint
     * in brackets, or else nothing. A clickable view that is not a TextView is marked as a button.
     * A hidden view returns before the recursion, so its whole subtree is left out. The same
     * indent is passed down, so the output stays flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? text : hint != null ? "(" + hint + ")" : ""));
        } else if (view.isClickable()) {
            System.out.println(indent + view.getClass().getSimpleName() + " (button)"
                    + (view.getContentDescription() != null ? ": " + view.getContentDescription() : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
