package com.j265.yunnan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j265.yunnan.model.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start (README: mvn -q test -Dtest=Launch): the app as the manifest declares it, its launcher
 * activity, then the screen that one starts, once its visible tab has loaded from the stub server.
 * Prints the screen's title and visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        // Robolectric has made the manifest's application class already.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = TestSupport.start(launch);
        System.out.println("launcher: " + splash.getClass().getName());
        // The splash checks the network 1 ms after onCreate and then starts the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = TestSupport.start(next);
        System.out.println("started: " + screen.getClass().getName());

        final View root = screen.getWindow().getDecorView();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(root);
            }
        });
        // The banner and posters load after the rows.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picturesLoaded(root);
            }
        });

        System.out.println("title: " + screen.getTitle());
        printTexts(root);

        // The qualifiers give 360 by 640 dp at xhdpi, 2 px per dp, so a full-window decor view is
        // 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The stream throws if target/ does not exist. A Maven run creates that directory.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png");
    }

    /** True when the banner and the posters on screen show their served pictures. */
    private static boolean picturesLoaded(View root) {
        List<ImageView> banners = new ArrayList<ImageView>();
        List<ImageView> posters = new ArrayList<ImageView>();
        pictures(root, banners, posters);
        // Both lists must be non-empty, or a screen with no pictures laid out yet would count as
        // loaded.
        boolean loaded = !banners.isEmpty() && !posters.isEmpty();
        for (ImageView banner : banners) {
            // Banners and posters use different loading pictures, so each is checked against its
            // own.
            loaded &= TestSupport.pictureLoaded(banner, R.drawable.loading_banner);
        }
        for (ImageView poster : posters) {
            loaded &= TestSupport.pictureLoaded(poster, R.drawable.line);
        }
        return loaded;
    }

    /** The banner pages and the posters of the home rows that are on screen. */
    private static void pictures(View view, List<ImageView> banners, List<ImageView> posters) {
        if (view.getTag() instanceof Banner && onScreen(view)) {
            banners.add((ImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // Each child of a view_program row is one tile, and the tile's poster is its
            // R.id.image.
            if (view.getId() == R.id.view_program && onScreen(child)) {
                posters.add((ImageView) child.findViewById(R.id.image));
            }
            pictures(child, banners, posters);
        }
    }

    /** True when a list on screen holds rows besides its own header and footer rows. */
    private static boolean loaded(View view) {
        if (view instanceof ListView && onScreen(view)) {
            ListView list = (ListView) view;
            // The adapter's count includes header and footer rows, so only a larger count means
            // served rows.
            return list.getAdapter() != null
                    && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loaded(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && onScreen(view) && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // A banner page shows only its picture.
        if (view.getTag() instanceof Banner && onScreen(view)) {
            Banner banner = (Banner) view.getTag();
            // This cast assumes a BitmapDrawable, which start() only reaches after picturesLoaded
            // has seen the served picture.
            Bitmap picture = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            System.out.println("  [banner " + banner.getType() + " " + banner.getTitle() + ": picture "
                    + picture.getWidth() + "x" + picture.getHeight() + " of " + banner.getImage() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Shown and not scrolled off the window (the pager's other pages are). */
    private static boolean onScreen(View view) {
        // getGlobalVisibleRect is false for a view wholly clipped out of the window, such as a
        // pager page beside the current one.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
