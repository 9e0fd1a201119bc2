/*
 * Holds one gesture's selected indexes together with its touch-down and touch-up points.
 */
package com.pelmebex.kaijiangqixingcai;

import android.graphics.Point;

import java.util.ArrayList;

public class GestureData {

    ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
    ArrayList<Point> downPoints = new ArrayList<Point>();
    ArrayList<Point> upPoints = new ArrayList<Point>();
}
