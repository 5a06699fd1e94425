package com.ixvira.ec.model;

import java.io.Serializable;

/**
 * A field of expertise. pid is the parent field's id, below 1 for a top-level field.
 */
public class FieldModel implements Serializable {

    public int id;

    public String name;

    public int pid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
