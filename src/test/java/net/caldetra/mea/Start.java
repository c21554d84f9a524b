package net.caldetra.mea;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the stand-in CMS, then the app through Main and its launcher MainActivity. Prints the texts of the
 * first screen and saves it as target/start.png. Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends MeaTestBase {

    @Test
    public void start() throws Exception {
        launch();
        // the first screen is up once it takes taps (the splash screen, when its configuration and pictures are in)
        waitFor(() -> current().getView().hasOnClickListeners());
        // More steps so pictures and layout settle before the screen is drawn.
        for (int i = 0; i < 300; i++) {
            step();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + current().getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println(text);
        }
        // The bitmap takes the size of the decor view. The NATIVE graphics mode makes drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
