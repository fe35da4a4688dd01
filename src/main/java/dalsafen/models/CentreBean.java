package dalsafen.models;

public class CentreBean {
    private String id;
    private String name;
    private String category;
    private String start_date;
    private String due_date;
    private String num_ques;
    private String pte_test_taken_link;
    private int attempted;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getDue_date() {
        return due_date;
    }

    public String getNum_ques() {
        return num_ques;
    }

    public String getPte_test_taken_link() {
        return pte_test_taken_link;
    }

    public int getAttempted() {
        return attempted;
    }
}
