/*
 * Gson target for one trends entry: a nested radio object with the station's details and a nested
 * trend object with its play count. TrendsAdapter shows the name, image and count, and finds
 * entries by object identity.
 */
package net.normerio.radio.deutschland.item;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the server's trends list: the station and how often it was played.
 */
public class TrendModel {

    private Radio radio;
    private Trend trend;

    public Radio getRadio() {
        return radio;
    }

    public Trend getTrend() {
        return trend;
    }

    public static class Radio {
        private String id;
        private String name;
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("cat_id")
        private String catId;
        @SerializedName("radio_url")
        private String radioUrl;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getCatId() {
            return catId;
        }

        public String getRadioUrl() {
            return radioUrl;
        }
    }

    public static class Trend {
        /**
         * Shown as the listeners figure on the row; it stays 0 when the JSON has no count.
         */
        private int count;

        public int getCount() {
            return count;
        }
    }
}
