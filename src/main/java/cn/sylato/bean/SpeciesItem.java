package cn.sylato.bean;

import java.io.Serializable;

/**
 * An animal species the cloud-video filter offers, and whether the user picked it.
 */
public class SpeciesItem implements Serializable {
    public String name;
    public boolean selected;

    public SpeciesItem(String name) {
        this.name = name;
    }
}
