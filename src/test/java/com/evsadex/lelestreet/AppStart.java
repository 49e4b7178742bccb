/*
 * Runs the app's start as a single Robolectric test with native graphics. MainActivity is built
 * and set up, and the main looper runs until the home list holds at least one data row. The bottom
 * tabs, up to five home rows and the two buttons of any dialog still showing are then collected
 * into one printed report. Finally the decor view is drawn into a bitmap and written as a PNG
 * file, and its path ends the report.
 */
package com.evsadex.lelestreet;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsadex.lelestreet.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start, as its host runs it (README: the start command): the backend replacement on a
 * loopback port, MainActivity launched in Robolectric, what the first screen shows printed, and a
 * screenshot of it saved as target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppRun {

    @Test
    public void start() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.load_more_list);
        // Waiting for any data row, rather than a fixed count, lets the report run on whatever
        // feed the backend returns.
        waitFor("the home list", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        StringBuilder shown = new StringBuilder("Tabs:");
        // The tabs are read through MainActivity's static mainRg, and the checked tab is marked as
        // shown.
        for (int i = 0; i < MainActivity.mainRg.getChildCount(); i++) {
            RadioButton tab = (RadioButton) MainActivity.mainRg.getChildAt(i);
            shown.append(' ').append(tab.getText()).append(tab.isChecked() ? " (shown)" : "");
        }
        shown.append("\nHome list:");
        for (int i = list.getHeaderViewsCount(); i < Math.min(list.getHeaderViewsCount() + 5, list.getAdapter().getCount()); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append("\n  ").append(text(row, R.id.title)).append(" | ").append(text(row, R.id.price));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing is reported.
        if (dialog != null && dialog.isShowing()) {
            shown.append("\nDialog: ").append(((TextView) dialog.findViewById(R.id.confirmbtn)).getText())
                    .append(" / ").append(((TextView) dialog.findViewById(R.id.closebtn)).getText());
        }
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // try-with-resources closes the stream even if compress throws; the target directory must
        // already exist for the file to open.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(shown + "\nScreenshot: " + png.getAbsolutePath());
    }
}
