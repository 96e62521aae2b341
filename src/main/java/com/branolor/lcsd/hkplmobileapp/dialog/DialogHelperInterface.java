/*
 * Callbacks that DialogHelper invokes when its dialog buttons are pressed.
 */
package com.branolor.lcsd.hkplmobileapp.dialog;

public interface DialogHelperInterface {
    public void onAlertDialogCompleted();
    public void onConfirmDialogCompleted(boolean isConfirmed);
}
