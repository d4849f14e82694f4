package cn.sylato.bean;

import java.util.List;

/**
 * The animal species recognised in one device's cloud videos.
 */
public class DeviceSpeciesItem {
    public String uid;
    public List<String> animal_items;
}
