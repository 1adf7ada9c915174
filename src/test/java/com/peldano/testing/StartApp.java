package com.peldano.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.peldano.MainMenuActivity;
import com.peldano.model.Menu;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app from its launcher activity against the stand-in CMS server, prints
 * the titles of the menu cells it shows and writes a PNG of the screen. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainMenuActivity activity = App.start();
        GridView grid = App.menuGrid(activity);
        System.out.println("Menu of " + activity.getString(com.peldano.R.string.app_name) + ":");
        for (int i = 0; i < grid.getChildCount(); i++) {
            // getChildCount counts only the cells laid out on screen, so the adapter position is
            // offset by the first visible one.
            Menu item = (Menu) grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
            System.out.println("  " + item.title);
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view is the window's root, so the PNG covers the whole screen, not just the
        // grid.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in native graphics mode.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png");
    }
}
