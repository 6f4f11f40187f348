/*
 * Report filter entry for a group with a description, id and parent id. The constructor disables
 * it through setEnable(false). parentId is read from the JSON key "parent_id" by Gson and has no
 * setter, so only deserialization fills it.
 */
package com.dalvanix.beans;

import com.google.gson.annotations.SerializedName;

public class ReportGroup extends ReportFilter
{
    private String desc;
    private int id;
    @SerializedName("parent_id")
    private int parentId;

    public ReportGroup()
    {
        setEnable(false);
    }

    public String getDesc()
    {
        return desc;
    }

    public int getId()
    {
        return id;
    }

    public int getParentId()
    {
        return parentId;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setId(int id)
    {
        this.id = id;
    }
}
