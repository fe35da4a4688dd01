package dalsafen.models;

public class QuestionBean {
    private String question_id;
    private String ques_type;
    private String time1;
    private String time2;
    private String audio_sol;
    private String folder_name;
    private String passage;
    private String question;
    private String answer;

    public String getQuestion_id() {
        return question_id;
    }

    public String getQues_type() {
        return ques_type;
    }

    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }

    public String getAudio_sol() {
        return audio_sol;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public String getPassage() {
        return passage;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
