/*
 * A province name and its cities; this is the element type of the city JSON lists that
 * SerializerTool writes and reads.
 */
package com.draronia.abbus.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @desc 省份和城市
 */
public class ABProvince {
    public String name = "河北";
    public List<ABCity> cities = new ArrayList<ABCity>();

    public ABProvince() {
    }

    public ABProvince(String name) {
        this.name = name;
    }
}
