package hu.dalronor.ui.fragments;

/**
 * Interface amit minden Fragmentnek implementali kell.
 * 
 */
public interface FragmentInterface {

    public String getTitle();

    public void setTitle(String title);

    /**
     * The fragments here implement leave with an empty body.
     */
    public void leave();

}
