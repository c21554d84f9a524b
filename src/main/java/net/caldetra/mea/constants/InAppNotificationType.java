/*
 * Fixed set of kinds an in-app notification can have.
 */
package net.caldetra.mea.constants;

public enum InAppNotificationType {
    error,
    msg,
    success
}
