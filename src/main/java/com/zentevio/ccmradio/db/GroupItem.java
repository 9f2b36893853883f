/*
 * Holds one group row from tb_group. copyFrom overwrites all four fields from another instance and
 * shares its name string.
 */
package com.zentevio.ccmradio.db;

public class GroupItem
{
    //! int グループID
    public int id = 0;
    //! string グループ名
    public String name = "";

    //! int 表示順
    public int rank = 0;

    public int mtype = 1;

    public void copyFrom(GroupItem obj)
    {
        id = obj.id;
        name = obj.name;
        rank = obj.rank;
        mtype = obj.mtype;
    }
}
