/*
 * Coverage-map request: a center point given by lat and lng, a distance sent as "dist", and the
 * number of cells per grid row, with both ints always serialized.
 */
package com.zalrazo.network.dto;

import com.google.gson.annotations.SerializedName;

public class SensorMapDTO {

    @SerializedName("lat")
    public Double lat;

    @SerializedName("lng")
    public Double lng;

    @SerializedName("dist")
    public int distanceKm;

    @SerializedName("noOfCellsPerRow")
    public int noOfCellsPerRow;
}
