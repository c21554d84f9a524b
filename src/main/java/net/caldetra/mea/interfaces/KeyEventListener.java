/*
 * Declares one callback that receives an int key code.
 */
package net.caldetra.mea.interfaces;

public interface KeyEventListener {
	void onKeyEvent(int keyCode);
}
