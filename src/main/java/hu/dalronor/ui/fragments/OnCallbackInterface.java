/*
 * Declares a no-argument callback for listeners to implement.
 */
package hu.dalronor.ui.fragments;

public interface OnCallbackInterface {
    public void onCallback();
}
