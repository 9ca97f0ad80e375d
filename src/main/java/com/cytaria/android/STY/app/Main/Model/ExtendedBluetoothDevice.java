/*
 * Pairs a Bluetooth device with a display name, a signal strength and a bond flag. Built from a
 * scan result, it takes the advertised name (null if there is no scan record), the measured RSSI
 * and bonded false. Built from a bonded device, it takes the system name, NO_RSSI and bonded true.
 */
package com.cytaria.android.STY.app.Main.Model;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class ExtendedBluetoothDevice
{
    public static final int NO_RSSI = -1000;
    public final BluetoothDevice device;
    public String name;
    public int rssi;
    public boolean isBonded;

    public ExtendedBluetoothDevice(final ScanResult scanResult)
    {
        device = scanResult.getDevice();
        name = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
        rssi = scanResult.getRssi();
        isBonded = false;
    }

    public ExtendedBluetoothDevice(BluetoothDevice device)
    {
        this.device = device;
        name = device.getName();
        rssi = NO_RSSI;
        isBonded = true;
    }

    public boolean matches(final ScanResult scanResult)
    {
        // Two entries match when their hardware addresses are equal.
        return device.getAddress().equals(scanResult.getDevice().getAddress());
    }
}
