package com.nortetix.oa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): the stub server, then the manifest's launcher activity under Robolectric
 * pointed at it; prints the screen's visible text and saves a picture of it to target/screen.png.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Host {

    @Test
    public void start() throws Exception {
        System.out.println("Office server at " + server().url());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest's launcher entry decides which activity starts, so this run follows the
        // manifest and not a class named here.
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent's component class name is turned into the Activity class that open() expects.
        Activity activity = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        View screen = activity.getWindow().getDecorView();
        System.out.println("---- " + activity.getTitle() + " ----");
        System.out.print(text(screen));
        // The path is relative to the working directory, which is the project directory when
        // surefire runs the code.
        save(screen, new File("target/screen.png"));
    }

    private static void save(View view, File file) throws IOException {
        // The decor view is measured and laid out at exactly the bitmap's 480 x 800, so the
        // picture covers the whole screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
