/*
 * Extends the fragment contract with a menu mode query plus edit and delete click handlers.
 */
package hu.dalronor.ui.fragments;

public interface EditableFragmentInterface extends FragmentInterface {

    public int getMenuMode();

    public void onClickEdit();

    public void onClickDelete();
}
