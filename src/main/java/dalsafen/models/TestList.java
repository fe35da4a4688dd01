/*
 * Bean describing one entry of a test listing: ids, name, language, counts, time, date, a link and
 * several int-valued markers. Some counts, such as section_cnt, num_ques and total_time, are
 * Strings, while isMock, attempted and unlocked are ints. Callers must parse or compare each one
 * according to its type. The fields play_as_challange and unlocked are declared after their
 * accessors but behave like the others.
 */
package dalsafen.models;

public class TestList {
    private String id;
    private int handle;
    private String name;
    /**
     * Stored as an int, not a boolean; this class does not restrict which values it may hold.
     */
    private int isMock;
    private String lang;
    /**
     * Held as a String, so a numeric count must be parsed by the caller; it stays null until set.
     */
    private String section_cnt;
    private int attempted;
    private String num_ques;
    private String total_time;
    private String date;
    /**
     * A field of the same name exists in TestJsonBean.
     */
    private String test_taken_id;
    private String analyse_link;

    public String getAnalyse_link() {
        return analyse_link;
    }

    public void setAnalyse_link(String analyse_link) {
        this.analyse_link = analyse_link;
    }

    public int getPlay_as_challange() {
        return play_as_challange;
    }

    public void setPlay_as_challange(int play_as_challange) {
        this.play_as_challange = play_as_challange;
    }

    /**
     * Declared below its accessors; field order has no effect on behaviour.
     */
    private int play_as_challange;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSection_cnt() {
        return section_cnt;
    }

    public void setSection_cnt(String section_cnt) {
        this.section_cnt = section_cnt;
    }

    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public String getNum_ques() {
        return num_ques;
    }

    public void setNum_ques(String num_ques) {
        this.num_ques = num_ques;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTest_taken_id() {
        return test_taken_id;
    }

    public void setTest_taken_id(String test_taken_id) {
        this.test_taken_id = test_taken_id;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * Like every int field here, it reads as 0 until setUnlocked is called.
     */
    private int unlocked;
}
