/*
 * Gets the Bluetooth adapter from the app's BluetoothManager, then checks whether it is on or
 * turns it on. A null adapter, as on a device without Bluetooth, counts as disabled, and enabling
 * it then does nothing.
 */
package com.albelix.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.albelix.myfitapplib.App;

public class BluetoothUtils {

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) App.instance().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void enableBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) {
            adapter.enable();
        }
    }
}
