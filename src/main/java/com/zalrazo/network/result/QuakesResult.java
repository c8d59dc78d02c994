/*
 * Maps a "data" JSON array into a list of QuakeResult.Data entries.
 */
package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuakesResult {

    @SuppressWarnings("unused")
    @SerializedName("data")
    public List<QuakeResult.Data> dataList;

}
