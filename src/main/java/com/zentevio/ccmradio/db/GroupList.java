/*
 * A list of groups with a linear lookup: nameOf returns the name of the first group whose id
 * matches, or an empty string when none does.
 */
package com.zentevio.ccmradio.db;

import java.util.ArrayList;

public class GroupList extends ArrayList<GroupItem>
{
    public GroupList()
    {

    }

    public String nameOf(int group_id)
    {
        String name = "";
        for (int i = 0; i < size(); i++) {
            GroupItem item = get(i);
            if (item.id == group_id) {
                name = item.name;
                break;
            }
        }

        return name;
    }

}
