/*
 * Launches HomeActivity through TestBackend with native graphics and waits for the home list to
 * load. It then lays the window out at its own size and prints the toolbar title and the text of
 * each attached row. Finally it draws the window into a PNG. texts walks a row's view tree depth
 * first and joins each TextView's text with " | " separators.
 */
package com.valrino.sloth_stickersapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valrino.sloth_stickersapp.ui.HomeActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches HomeActivity against the backend stand-in, lets the home
 * feed load, prints what the screen shows and writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        HomeActivity home = TestBackend.launch(HomeActivity.class, new android.content.Intent());
        RecyclerView feed = home.findViewById(R.id.recycler_view_list);
        // Waits for more than two adapter items and for the swipe layout to stop refreshing, so
        // the rows printed and drawn come from a finished load.
        TestBackend.waitFor(() -> feed.getAdapter().getItemCount() > 2 && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
                home.findViewById(R.id.swipe_refresh_layout_list)).isRefreshing());
        View root = home.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly its current size, so the children have
        // their final bounds before they are read and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());

        System.out.println("Toolbar: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        // Only attached child views are printed, which can be fewer than the adapter's items.
        for (int i = 0; i < feed.getChildCount(); i++) {
            System.out.println("Row " + i + ": " + texts(feed.getChildAt(i)).trim());
        }
        // ARGB_8888 at the window's full size; drawing the root draws every laid-out child into
        // it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * A TextView ends the walk with its own text. A view that is neither a TextView nor a
     * ViewGroup gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
