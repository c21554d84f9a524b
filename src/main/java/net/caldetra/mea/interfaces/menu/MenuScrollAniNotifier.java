/*
 * Declares one callback taking an int position and a MeaMenuFolder.
 */
package net.caldetra.mea.interfaces.menu;

import net.caldetra.mea.view.customViews.MeaMenuFolder;

public interface MenuScrollAniNotifier {
    void scrollTo(int pos, MeaMenuFolder meaMenuFolder);
}
