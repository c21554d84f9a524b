/*
 * Declares one no-argument completion callback.
 */
package net.caldetra.mea.interfaces;

public interface OnCompleteListener {
	void onComplete();
}
