/*
 * Declares a callback that receives one value of type T.
 */
package hu.dalronor.ui.fragments;

public interface OnCallbackInterfaceTyped<T> {
    public void onCallback(T value);
}
