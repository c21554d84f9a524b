/*
 * Declares two callbacks, each passing the MeaMenuFolder that opened or closed.
 */
package net.caldetra.mea.interfaces.menu;

import net.caldetra.mea.view.customViews.MeaMenuFolder;

public interface SubMenuStatusListener {
	void isOpen(MeaMenuFolder meaMenuFolder);
	void isClosed(MeaMenuFolder meaMenuFolder);
}
