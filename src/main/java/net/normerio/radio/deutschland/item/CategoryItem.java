/*
 * Holds one station's fields for Gson. Gson maps the JSON keys cat_id and radio_url onto catId and
 * radioUrl; every other field takes its JSON key from its own name. LocalStore saves and restores
 * favourites in this form.
 */
package net.normerio.radio.deutschland.item;

import com.google.gson.annotations.SerializedName;

/**
 * A station, as the search answers it and as the play list holds it.
 */
public class CategoryItem {

    private String id;
    private String name;
    private String image_url;
    /**
     * Gson uses the annotated name both when reading and when writing, so saved favourites keep
     * the server's key.
     */
    @SerializedName("cat_id")
    private String catId;
    @SerializedName("radio_url")
    private String radioUrl;
    private String station_name;
    private int counter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
