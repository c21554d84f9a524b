/*
 * Groups three nested callback interfaces. One reports a success flag with a Notifications record
 * and a view type. One handles positive and negative button presses. One receives a view type when
 * a notification view opens, is already in use, or closes.
 */
package net.caldetra.mea.interfaces;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.model.greenDao.Notifications;

public interface INotification {
    interface INotificationOperation {
        void onNotificationConventionSwitched(boolean success, Notifications notification, NotificationConst.NotificationViewType viewType);
    }

    interface INotificationButton {
        void onPositiveButtonPressed();
        void onNegativeButtonPressed();
    }

    interface INotificationView {
        void onNotificationOpened(NotificationConst.NotificationViewType notificationViewType);
        void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType notificationViewType);
        void onNotificationClosed(NotificationConst.NotificationViewType notificationViewType);
    }

}
