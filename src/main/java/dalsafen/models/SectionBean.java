package dalsafen.models;

import com.google.gson.JsonArray;

public class SectionBean {
    private JsonArray question_array;

    public JsonArray getQuestion_array() {
        return question_array;
    }
}
