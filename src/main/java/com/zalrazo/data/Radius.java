/*
 * Offers three fixed radius choices per unit: 50, 100 and 250 km, and 25, 75 and 150 miles. The
 * middle choices are the defaults. getMilesValue maps a km value onto the miles choice of the same
 * rank.
 */
package com.zalrazo.data;

import java.util.ArrayList;
import java.util.List;

public class Radius {
    public static final int KM_VALUE_1 = 50;
    public static final int KM_VALUE_2 = 100;
    public static final int KM_VALUE_3 = 250;
    public static final int MILES_VALUE_1 = 25;
    public static final int MILES_VALUE_2 = 75;
    public static final int MILES_VALUE_3 = 150;
    public static final int DEFAULT_KM_VALUE = Radius.KM_VALUE_2;
    public static final int DEFAULT_MILES_VALUE = Radius.MILES_VALUE_2;

    private final List<Integer> kmList;
    private final List<Integer> milesList;

    public Radius() {
        this.kmList = createKmValueList();
        this.milesList = createMilesValueList();
    }

    /**
     * Returns the internal ArrayList itself, so any change a caller makes shows up in this
     * instance; the miles getter works the same way.
     */
    public List<Integer> getKmList() {
        return kmList;
    }

    public List<Integer> getMilesList() {
        return milesList;
    }

    private List<Integer> createKmValueList() {
        List<Integer> kmValuesList = new ArrayList<>();
        kmValuesList.add(KM_VALUE_1);
        kmValuesList.add(KM_VALUE_2);
        kmValuesList.add(KM_VALUE_3);
        return kmValuesList;
    }

    private List<Integer> createMilesValueList() {
        List<Integer> milesValuesList = new ArrayList<>();
        milesValuesList.add(MILES_VALUE_1);
        milesValuesList.add(MILES_VALUE_2);
        milesValuesList.add(MILES_VALUE_3);
        return milesValuesList;
    }

    /**
     * Buckets by km: up to 50 gives 25, 51 to 100 gives 75, and anything larger gives 150. For
     * example, 80 gives 75, 250 gives 150, and 0 or a negative value gives 25.
     */
    public int getMilesValue(int kmValue) {
        if (kmValue <= KM_VALUE_1) {
            return MILES_VALUE_1;
        } else if (kmValue > KM_VALUE_1 && kmValue <= KM_VALUE_2) {
            return MILES_VALUE_2;
        } else {
            return MILES_VALUE_3;
        }
    }
}
