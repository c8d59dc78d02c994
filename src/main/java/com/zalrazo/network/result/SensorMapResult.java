/*
 * Maps a "data" JSON array into Data elements, each carrying a single integer count.
 */
package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;

public class SensorMapResult {

    @SuppressWarnings("unused")
    @SerializedName("data")
    public Data[] data;

    public static class Data {

        @SuppressWarnings("unused")
        @SerializedName("count")
        public int count;
    }
}
