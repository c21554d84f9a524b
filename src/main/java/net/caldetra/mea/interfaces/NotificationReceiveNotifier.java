/*
 * Declares one no-argument callback, onNotificationReceived.
 */
package net.caldetra.mea.interfaces;

public interface NotificationReceiveNotifier {
    void onNotificationReceived();
}
