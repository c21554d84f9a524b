/*
 * Declares one callback that receives a boolean granted flag.
 */
package net.caldetra.mea.interfaces;

public interface BluetoothNotifier {
    void bluetoothPermission(boolean granted);
}
