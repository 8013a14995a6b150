/*
 * Goes through the same start path as the tests, so the database build and the server's challenge
 * check have both ended before anything is read. The challenge line and the toast line are printed
 * only when present, so the output differs between a reachable and an unreachable server. NATIVE
 * graphics mode makes Robolectric draw with real graphics code, which the screen capture needs.
 */
package com.example.user.dotasage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gmail.pdacorporation1985.dotasage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches it under Robolectric, prints what the main menu shows and
 * saves a picture of the screen to target/main-menu.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity menu = AppDriver.start();
        System.out.println("Main menu");
        System.out.println("  accuracy:    " + AppDriver.text(menu, R.id.txtAccurancy));
        System.out.println("  high score:  " + AppDriver.text(menu, R.id.txtHighScore));
        System.out.println("  total score: " + AppDriver.text(menu, R.id.txtTotalScore));
        if (menu.findViewById(R.id.loPoints).getVisibility() == View.VISIBLE)
            System.out.println("  challenge:   " + AppDriver.text(menu, R.id.txtPoints));
        if (ShadowToast.getLatestToast() != null)
            System.out.println("  toast:       " + ShadowToast.getTextOfLatestToast());

        View screen = menu.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/main-menu.png");
    }
}
