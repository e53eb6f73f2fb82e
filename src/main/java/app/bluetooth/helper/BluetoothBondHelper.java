package app.bluetooth.helper;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothBondHelper {
    /**
     * Starts pairing with the device through its createBond method, called by reflection.
     */
    public static boolean createBond(Class btClass, BluetoothDevice device) throws Exception {
        // Lookup and invoke failures, including NoSuchMethodException, reach the caller instead of
        // returning false.
        Method createBond = btClass.getMethod("createBond");
        return (Boolean) createBond.invoke(device);
    }
}
