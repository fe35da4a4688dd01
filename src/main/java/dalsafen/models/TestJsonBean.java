/*
 * Plain bean holding one test's summary counts, name and type, plus its sections as a raw Gson
 * JsonArray. It has one getter and one setter per field and no validation.
 */
package dalsafen.models;

import com.google.gson.JsonArray;

public class TestJsonBean {
    private String test_taken_id;
    /**
     * Int fields such as this default to 0, and String fields default to null, until a setter
     * runs.
     */
    private int total_time_in_sec;
    private int totalquestions;
    private int totalscore;
    private String test_name;
    private int totalsections;
    private int type;
    /**
     * Sections stay an unparsed JsonArray, so callers must read each element's structure
     * themselves. The getter returns this same array object, so changes made through it alter this
     * bean.
     */
    private JsonArray sections;

    public String getTest_taken_id() {
        return test_taken_id;
    }

    public void setTest_taken_id(String test_taken_id) {
        this.test_taken_id = test_taken_id;
    }

    public int getTotal_time_in_sec() {
        return total_time_in_sec;
    }

    public void setTotal_time_in_sec(int total_time_in_sec) {
        this.total_time_in_sec = total_time_in_sec;
    }

    public int getTotalquestions() {
        return totalquestions;
    }

    public void setTotalquestions(int totalquestions) {
        this.totalquestions = totalquestions;
    }

    public int getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(int totalscore) {
        this.totalscore = totalscore;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public int getTotalsections() {
        return totalsections;
    }

    public void setTotalsections(int totalsections) {
        this.totalsections = totalsections;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JsonArray getSections() {
        return sections;
    }

    public void setSections(JsonArray sections) {
        this.sections = sections;
    }
}
