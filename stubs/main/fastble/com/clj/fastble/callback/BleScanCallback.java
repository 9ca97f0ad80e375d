// Stand-in for FastBle (com.clj.fastble), not served by any registry: only the members this app calls, written from its callers.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;
import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    // Every advertisement heard.
    public void onLeScan(BleDevice bleDevice) {
    }

    // The first advertisement of each device in this scan.
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
