/*
 * Turns an index (progress) into a radius in km or miles. It reads one of two fixed nine-entry
 * tables that are built once per instance. The two getters check bounds the same way and differ
 * only in which table they read.
 */
package com.zalrazo.data;

import java.util.ArrayList;
import java.util.List;

public class NearMeRadius {
    private final List<Integer> kmList;
    private final List<Integer> milesList;

    public NearMeRadius() {
        this.kmList = createKmValueList();
        this.milesList = createMilesValueList();
    }

    /**
     * Valid indexes are 0 to 8; any other value throws IllegalArgumentException. For example,
     * index 3 gives 300.
     */
    public int getMilesValue(int progress) {
        if (progress < 0 || progress >= milesList.size()) {
            throw new IllegalArgumentException("Progress must be >= 0 and < " + milesList.size());
        }
        return milesList.get(progress);
    }

    /**
     * Same bounds as the miles lookup; index 3 gives 500 and index 8 gives 1000.
     */
    public int getKmValue(int progress) {
        if (progress < 0 || progress >= kmList.size()) {
            throw new IllegalArgumentException("Progress must be >= 0 and < " + kmList.size());
        }
        return kmList.get(progress);
    }

    /**
     * Steps of 100 from 200 to 1000, nine entries in all.
     */
    private List<Integer> createKmValueList() {
        List<Integer> kmValuesList = new ArrayList<>();
        kmValuesList.add(200);
        kmValuesList.add(300);
        kmValuesList.add(400);
        kmValuesList.add(500);
        kmValuesList.add(600);
        kmValuesList.add(700);
        kmValuesList.add(800);
        kmValuesList.add(900);
        kmValuesList.add(1000);
        return kmValuesList;
    }

    /**
     * The step is 50 except for 100 to 200 and 350 to 450. Because of that, the same index in the
     * two tables is not a unit conversion of one value.
     */
    private List<Integer> createMilesValueList() {
        List<Integer> milesValuesList = new ArrayList<>();
        milesValuesList.add(100);
        milesValuesList.add(200);
        milesValuesList.add(250);
        milesValuesList.add(300);
        milesValuesList.add(350);
        milesValuesList.add(450);
        milesValuesList.add(500);
        milesValuesList.add(550);
        milesValuesList.add(600);
        return milesValuesList;
    }
}
