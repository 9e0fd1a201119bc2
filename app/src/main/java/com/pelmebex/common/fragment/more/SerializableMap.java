package com.pelmebex.common.fragment.more;

import com.pelmebex.common.model.Ball;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries the selected balls (position to ball) through a Bundle.
 */
public class SerializableMap implements Serializable {
    private HashMap<Integer, Ball> map;

    public HashMap<Integer, Ball> getMap() {
        return map;
    }

    public void setMap(HashMap<Integer, Ball> map) {
        this.map = map;
    }
}
