package com.dortevel.master.bean;

/**
 * One component row: where it sits (screen, id, type) and where it links to.
 */
public class Component {
    public int screenId;
    public int componentId;
    public int componentType;
    public int linkTO;
    public int skipTO;
    public int islinked_to_catalogue;
    public long timeStamp;
    public String tag;
    public String catalogue_component;
}
