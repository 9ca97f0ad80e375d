// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.comm;

import java.util.Observable;

/** One app-wide channel: every observer gets each message (JSON text) at once. */
public class RefreshSender extends Observable {
    private static final RefreshSender INSTANCE = new RefreshSender();

    public static RefreshSender getInstances() {
        return INSTANCE;
    }

    public void sendMessage(String msg) {
        setChanged();
        notifyObservers(msg);
    }
}
