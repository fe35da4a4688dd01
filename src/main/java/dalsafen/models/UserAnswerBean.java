package dalsafen.models;

public class UserAnswerBean {
    private int test_id;
    private int user_id;
    private String section_id;
    private int question_id;
    private int question_type;
    private String answer;
    private int result_type;
    private int spentTimeOnQuestion;
    private boolean queAttempted;

    public int getTest_id() {
        return test_id;
    }

    public void setTest_id(int test_id) {
        this.test_id = test_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getResult_type() {
        return result_type;
    }

    public void setResult_type(int result_type) {
        this.result_type = result_type;
    }

    public int getSpentTimeOnQuestion() {
        return spentTimeOnQuestion;
    }

    public void setSpentTimeOnQuestion(int spentTimeOnQuestion) {
        this.spentTimeOnQuestion = spentTimeOnQuestion;
    }

    public void setQueAttempted(boolean queAttempted) {
        this.queAttempted = queAttempted;
    }
}
