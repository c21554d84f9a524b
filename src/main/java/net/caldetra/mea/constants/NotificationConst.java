/*
 * Two enums: notification source categories and how a notification view is shown.
 */
package net.caldetra.mea.constants;

public class NotificationConst {
    public enum eNotificationType{PUSH, SYSTEM, CHAT, BEACON, NEWS, SWITCH_CONVENTION, INFO}
    public enum NotificationViewType{Default, BigMode, Both, None, XOR}
}
