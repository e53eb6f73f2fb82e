/*
 * Process-wide registry of discovered mirror servers, keyed by address: adding a server whose
 * address is already present does nothing, and removal drops the first entry with a matching
 * address. Add, lookup, remove and clear take the shared ReentrantLock so the check-then-add stays
 * atomic, while the copy-on-write list lets callers iterate without the lock.
 */
package app.mirror.ui;

import app.protocol.MirrorServerInfo;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @brief the class DeviceRegistry stores the devices for the application
 *
 */
public class DeviceRegistry {
    public static CopyOnWriteArrayList<MirrorServerInfo> devices = new CopyOnWriteArrayList<MirrorServerInfo>();   // devices
    public static ReentrantLock lock = new ReentrantLock();                                                    // the thread safe lock

    public static void addDevice(MirrorServerInfo device){
        lock.lock();
        try {
            for (MirrorServerInfo aDevice : devices) {
                if(aDevice.address.equals(device.address)){
                    return; // already exists
                }
            }
            devices.add(device);
        }finally {
            lock.unlock();
        }
    }

    public static boolean containsDevice(MirrorServerInfo device){
        lock.lock();
        try{
            for(MirrorServerInfo aDevice: devices){
                if(aDevice.address.equals(device.address)){
                    return true;
                }
            }

        }finally {
            lock.unlock();
        }

        return false;
    }

    public static void removeDevice(MirrorServerInfo device){
        lock.lock();
        try{
            for (MirrorServerInfo aDevice : devices){
                if(aDevice.address.equals(device.address)){
                    devices.remove(aDevice);
                    return;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the live list, not a copy; iterating it sees a snapshot, but changes made through it
     * bypass the lock and the duplicate-address check.
     */
    public static CopyOnWriteArrayList getDevices(){
        return devices;
    }

    public static void clearDevices(){
        lock.lock();
        try {
            devices.clear();
        }finally {
            lock.unlock();
        }
    }
}
