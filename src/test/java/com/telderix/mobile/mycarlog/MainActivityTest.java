package com.telderix.mobile.mycarlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: MyApplication loads the default car, MainActivity shows it with its three lists. Also
 * the README's start command: prints the texts of the main screen and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startShowsDefaultCarAndItsLists() throws Exception {
        MainActivity activity = TestUtil.startMain();

        View root = activity.getWindow().getDecorView();
        List<String> texts = TestUtil.texts(root);
        System.out.println("Main screen shows: " + texts);

        assertEquals("My Car", MyApplication.getCar().name);
        assertTrue(texts.contains("My Car"));
        assertTrue(texts.contains("FUEL") || texts.contains("Fuel"));
        assertTrue(texts.contains("Engine Oil"));
        assertTrue(texts.contains("Oil Filter"));
        assertTrue(texts.contains("Air Filter"));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Whether the toolbar, as drawn, shows light marks and none darker than its purple
     */
    private static boolean lightOnPurple(View toolbar) {
        Bitmap bitmap = Bitmap.createBitmap(toolbar.getWidth(), toolbar.getHeight(), Bitmap.Config.ARGB_8888);
        toolbar.draw(new Canvas(bitmap));
        boolean light = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.max(Color.red(pixel), Color.blue(pixel)) < 0x80) {
                    return false;
                }
                light |= Color.green(pixel) > 0xC0;
            }
        }
        return light;
    }

    @Test
    public void toolbarsShowTitlesAndIconsInWhite() {
        MainActivity main = TestUtil.startMain();
        // the car name and the overflow icon
        assertTrue(lightOnPurple(main.findViewById(R.id.toolbar)));
        // the title and the back arrow
        TestUtil.menu(main, R.id.action_chart);
        ChartActivity chart = TestUtil.next(main, ChartActivity.class);
        assertTrue(lightOnPurple(chart.findViewById(R.id.toolbar)));
    }
}
