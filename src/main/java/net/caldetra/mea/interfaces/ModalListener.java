/*
 * Declares two no-argument callbacks, one for the modal being ready and one for it closing.
 */
package net.caldetra.mea.interfaces;

public interface ModalListener {

	void onModalIsReady();

	void onModalIsClosed();
}
