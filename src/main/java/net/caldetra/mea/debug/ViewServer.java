package net.caldetra.mea.debug;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the hierarchy viewer server (a debug tool BasicActivity registers its windows with
 * while a debugger is attached): it only keeps the registered windows (root views) and the focused one,
 * it serves nothing.
 */
public class ViewServer {

    private static ViewServer sServer;

    private final List<View> mWindows = new ArrayList<>();
    private View mFocusedWindow;

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
        View window = activity.getWindow().getDecorView();
        synchronized (mWindows) {
            if (!mWindows.contains(window)) {
                mWindows.add(window);
            }
        }
    }

    public void removeWindow(Activity activity) {
        View window = activity.getWindow().getDecorView();
        synchronized (mWindows) {
            mWindows.remove(window);
            if (mFocusedWindow == window) {
                mFocusedWindow = null;
            }
        }
    }

    public void setFocusedWindow(Activity activity) {
        synchronized (mWindows) {
            mFocusedWindow = activity.getWindow().getDecorView();
        }
    }
}
