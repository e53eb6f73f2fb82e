/*
 * Orders PeerAddress objects by name through StringCompareUtil.compareNames. The raw Comparator
 * casts both arguments, so a non-PeerAddress throws ClassCastException and a null name throws
 * NullPointerException.
 */
package app.popup;

import app.model.PeerAddress;

import java.util.Comparator;

/**
 * 设备名称比较器
 * 
 * 使用StringCompareUtil.compareNames比较PeerAddress的name字段
 */
public class NameComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        PeerAddress device1 = (PeerAddress) obj1;
        PeerAddress device2 = (PeerAddress) obj2;
        return StringCompareUtil.compareNames(device1.name, device2.name);
    }
}
