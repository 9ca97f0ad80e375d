/*
 * Holds one saved device's fields, all public and mutable, with no checks.
 */
package com.cytaria.android.STY.app.Db;

// A saved device row of the older home screen (MainActivity): name, MAC address, serial number, last RSSI.
public class BleBean {
    public String name;
    public String address;
    public String sn;
    /**
     * BleDao always builds rows with 0 here, which the adapter shows blank.
     */
    public int rssi;

    public BleBean(String name, String address, String sn, int rssi) {
        this.name = name;
        this.address = address;
        this.sn = sn;
        this.rssi = rssi;
    }
}
