package com.cytaria.android.STY.app.Db;

// A saved device row of the older home screen (MainActivity): name, MAC address, serial number, last RSSI.
public class BleBean {
    public String name;
    public String number;
    public String sn;
    public int rssi;

    public BleBean(String name, String number, String sn, int rssi) {
        this.name = name;
        this.number = number;
        this.sn = sn;
        this.rssi = rssi;
    }
}
