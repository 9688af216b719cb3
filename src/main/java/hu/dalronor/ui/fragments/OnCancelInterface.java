/*
 * Declares a no-argument cancel callback for listeners to implement.
 */
package hu.dalronor.ui.fragments;

public interface OnCancelInterface {
    public void onCancel();
}
