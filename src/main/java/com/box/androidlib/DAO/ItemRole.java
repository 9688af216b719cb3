/*
 * Holds a role's name and permissions as two mutable strings, exposed through plain getters and
 * setters with no checking or conversion.
 */
package com.box.androidlib.DAO;

public class ItemRole extends DAO {
    private static final long serialVersionUID = 1L;

    protected String mName;
    protected String mPermissions;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPermissions() {
        return mPermissions;
    }

    public void setPermissions(String permissions) {
        this.mPermissions = permissions;
    }
}
