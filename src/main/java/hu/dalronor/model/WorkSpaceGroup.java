/*
 * Public, mutable holder for one checkable group entry with its title and a count value.
 */
package hu.dalronor.model;

public class WorkSpaceGroup {

    public int id = -1;
    public String title="";
    public int count = 0;
    public boolean checked = false;

    public WorkSpaceGroup(int _id, String _title, int _count, boolean _checked){
        id = _id;
        title = _title;
        count = _count;
        checked = _checked;
    }

}
