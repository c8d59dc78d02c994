/*
 * Checks SimulationCalculator for whole-second arrival times, the -1 result beyond the felt
 * radius, and zero acceleration when its fourth argument is null.
 */
package com.zalrazo.ui.simulator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimulationCalculatorTest {

    private final SimulationCalculator calculator = new SimulationCalculator();

    @Test
    public void wavesRunInWholeSecondsWithinTheFeltRadiusOnly() {
        assertEquals(3000L, calculator.calculateQuakeRunningTime(5f, 10));
        double maxRadius = calculator.calculateMaxRadius(5f);
        // One unit past calculateMaxRadius for magnitude 5 is no longer felt.
        assertEquals(-1L, calculator.calculateQuakeRunningTime(5f, maxRadius + 1));
        assertEquals(0.0, calculator.calculateAcceleration(5f, null, 1.0, 1.0, 1.0), 0.0);
    }
}
