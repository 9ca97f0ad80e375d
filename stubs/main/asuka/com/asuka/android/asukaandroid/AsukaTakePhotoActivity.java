// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid;

/** The screen base the sample list screen extends; it adds nothing the app calls. */
public abstract class AsukaTakePhotoActivity extends AsukaActivity {
}
