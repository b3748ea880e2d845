// Stand-in for TapTap update: called when the user closes the update dialog.
package com.taptap.services.update;

public interface TapUpdateCallback {
    void onCancel();
}
