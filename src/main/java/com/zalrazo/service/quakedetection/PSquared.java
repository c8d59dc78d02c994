package com.zalrazo.service.quakedetection;

import java.util.Arrays;

/**
 * Running p-quantile by the P² algorithm (Jain and Chlamtac, 1985): five markers hold the
 * minimum, the p/2, p and (1+p)/2 quantiles and the maximum, and are moved along piecewise
 * parabolas as observations arrive, so no observation is kept. Until five have arrived the exact
 * quantile of those seen is given.
 */
public class PSquared {

    private final double p;
    // Marker heights, actual positions (1-based), desired positions and their increments
    private final double[] q = new double[5];
    private final double[] n = new double[5];
    private final double[] desired = new double[5];
    private final double[] increment = new double[5];
    private int count;

    public PSquared(double p) {
        this.p = p;
        // Desired positions advance by these on every observation; index 0 stays 0, so the
        // minimum's desired position stays 1.
        increment[1] = p / 2;
        increment[2] = p;
        increment[3] = (1 + p) / 2;
        increment[4] = 1;
    }

    /**
     * Adds an observation and returns the p-quantile estimate of all observations so far.
     */
    public double accept(double x) {
        if (count < 5) {
            // Sorting after each insert keeps q ordered, so after five values it holds the initial
            // marker heights.
            q[count++] = x;
            Arrays.sort(q, 0, count);
            if (count == 5) {
                for (int i = 0; i < 5; i++) {
                    n[i] = i + 1;
                }
                desired[0] = 1;
                // For p = 0.5 the initial desired positions are 1, 2, 3, 4, 5.
                desired[1] = 1 + 2 * p;
                desired[2] = 1 + 4 * p;
                desired[3] = 3 + 2 * p;
                desired[4] = 5;
            }
            return exactQuantile();
        }
        count++;

        // The cell k the observation falls in; the extreme markers follow new extremes
        int k;
        if (x < q[0]) {
            q[0] = x;
            k = 0;
        } else if (x >= q[4]) {
            q[4] = x;
            // A new maximum falls in the last cell, k = 3, so only marker 4's position grows.
            k = 3;
        } else {
            k = 0;
            // Here x < q[4], so the loop stops with k in 0..3.
            while (x >= q[k + 1]) {
                k++;
            }
        }
        for (int i = k + 1; i < 5; i++) {
            n[i]++;
        }
        for (int i = 0; i < 5; i++) {
            desired[i] += increment[i];
        }

        // Moves each middle marker by one position towards its desired position when it is off
        // by one or more and the neighbour on that side is not adjacent
        for (int i = 1; i < 4; i++) {
            double d = desired[i] - n[i];
            // The neighbour checks keep positions strictly increasing, so the divisions below
            // never divide by zero.
            if ((d >= 1 && n[i + 1] - n[i] > 1) || (d <= -1 && n[i - 1] - n[i] < -1)) {
                int sign = d > 0 ? 1 : -1;
                double height = parabolic(i, sign);
                if (q[i - 1] >= height || height >= q[i + 1]) {
                    // This linear step is used when the parabola would leave the neighbours'
                    // interval, which keeps the heights ordered.
                    height = q[i] + sign * (q[i + sign] - q[i]) / (n[i + sign] - n[i]);
                }
                q[i] = height;
                n[i] += sign;
            }
        }
        // Marker 2 tracks the p-quantile.
        return q[2];
    }

    private double parabolic(int i, int d) {
        return q[i] + d / (n[i + 1] - n[i - 1])
                * ((n[i] - n[i - 1] + d) * (q[i + 1] - q[i]) / (n[i + 1] - n[i])
                + (n[i + 1] - n[i] - d) * (q[i] - q[i - 1]) / (n[i] - n[i - 1]));
    }

    /**
     * The quantile of the sorted first observations, interpolated between the two nearest.
     */
    private double exactQuantile() {
        // For example, p = 0.5 with 4 values gives position 1.5, halfway between the 2nd and 3rd
        // values.
        double position = p * (count - 1);
        int below = (int) Math.floor(position);
        // Clamped so that p = 1 reads the last value instead of going past it.
        int above = Math.min(below + 1, count - 1);
        return q[below] + (position - below) * (q[above] - q[below]);
    }
}
