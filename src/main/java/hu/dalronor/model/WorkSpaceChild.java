/*
 * Public, mutable holder for one checkable child entry and the id of the group it belongs to.
 */
package hu.dalronor.model;

public class WorkSpaceChild {

    public int id = -1;
    public int groupId = -1;
    public String title="";
    public boolean checked = false;

    public WorkSpaceChild(int _id, int _groupId, String _title, boolean _checked){
        id = _id;
        groupId = _groupId;
        title = _title;
        checked = _checked;
    }
}
