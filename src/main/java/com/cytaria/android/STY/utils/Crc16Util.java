/*
 * Parses the hex text to bytes and prints the 16-bit CRC low byte first, so a CRC of 0x1234 gives
 * "3412".
 */
package com.cytaria.android.STY.utils;

import com.clj.fastble.utils.HexUtil;

import no.nordicsemi.android.ble.common.util.CRC16;

// CRC of a frame payload for the older screens: the same CRC-16/MODBUS as ble/data/Packet.kt, as 4 hex digits, low byte first.
public class Crc16Util {
    public static String getCRC(String hex) {
        byte[] data = HexUtil.hexStringToBytes(hex);
        int crc = CRC16.CRC(0x8005, 0xffff, data, 0, data.length, true, true, 0x0);
        return String.format("%02X%02X", crc & 0xff, crc >> 8 & 0xff);
    }
}
