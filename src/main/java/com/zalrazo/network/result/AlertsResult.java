/*
 * Maps a "data" JSON array into a list of AlertResult.Data entries.
 */
package com.zalrazo.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlertsResult {

    @SuppressWarnings("unused")
    @SerializedName("data")
    public List<AlertResult.Data> dataList;

}
