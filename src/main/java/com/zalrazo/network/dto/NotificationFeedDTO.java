/*
 * Notification feed filter, serialized as {"conditions":{"date":{"$gt":gt}}}; gt is a primitive
 * long, so it is always sent, as 0 when unset.
 */
package com.zalrazo.network.dto;

import com.google.gson.annotations.SerializedName;

public class NotificationFeedDTO {

    @SerializedName("conditions")
    public Condition condition;

    public static class Condition {
        @SerializedName("date")
        public Timestamp timeStamp;
    }

    public static class Timestamp {
        @SerializedName("$gt")
        public long gt;
    }
}
