/*
 * Interface of shared constants: key strings, service codes 101–110, fixed ID strings, answer
 * states 0–2, step codes 1–3 with FRESH_START at -1, and UI codes 501–503. Every field is
 * implicitly static final and inlined at compile time, so changing a value requires recompiling
 * the classes that use it.
 */
package dalsafen.util;

public interface Constants {
    String USER_ANSWER_FOLDER = "useranswers";
    String NAME = "name";
    String USER_ID = "user_id";
    String USERNAME = "user_name";
    String PASSWORD = "password";
    String SHARED_PREF_DB_NAME = "tcy_pte_test_platform";
    String CURRENT_CATEGORY = "current_category";
    String PROFILE_PIC = "profile_pic";
    String TYPE = "type";
    String DOMAIN = "domain";
    /**
     * Each service code is unique within 101–110, so a single int identifies one service, for
     * example in a switch.
     */
    int SERVICE_LOGIN = 101;
    int SERVICE_TEST_JSON = 102;
    int SERVICE_EXAM_LEVEL = 103;
    int SERVICE_TEST_LIST = 104;
    int SERVICE_SUBMIT_TEST_DATA = 105;
    int SERVICE_GENERATE_T_TAKEN = 106;
    int SERVICE_GET_TEST_JSON = 107;
    int SERVICE_SUBMIT_TEST_FEEDBACK = 108;
    int SERVICE_SUBMIT_FEEDBACK = 109;
    int SERVICE_CMS_DASHBOARD = 110;
    String CATEGORY_ID = "107197";
    String EXAM_LEVEL_ID = "134";
    String SPEAKING_ID = "794009";
    String LISTENING_ID = "789757";
    String READING_ID = "107760";
    String WRITING_ID = "107198";
    String MOCK_ID = "107199";
    int UNATTEMPTED = 0;
    int CORRECT = 1;
    int INCORRECT = 2;
    int GENERATE_TTAKEN = 1;
    int SEND_TEST_XML = 2;
    int SEND_TEST_ZIP = 3;
    /**
     * -1 lies outside the step codes 1–3 above, so it cannot collide with them.
     */
    int FRESH_START = -1;


    // UPDATE UI

    int UI_TEST_NAME = 501;
    /**
     * UI codes start at 501, apart from the 101–110 service codes, so the two sets do not overlap.
     */
    int UI_TEST_UPLOAD_STATUS = 502;
    int UI_AUDIO_UPLOAD_PROGRESS = 503;



}
