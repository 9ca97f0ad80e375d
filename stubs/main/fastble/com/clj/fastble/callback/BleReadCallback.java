// Stand-in for FastBle (com.clj.fastble), not served by any registry: only the members this app calls, written from its callers.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleReadCallback {
    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
