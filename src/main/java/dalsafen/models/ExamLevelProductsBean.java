package dalsafen.models;

public class ExamLevelProductsBean {
    private String id;
    private String name;
    private String total_tests;
    private String total_attempted;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTotal_tests() {
        return total_tests;
    }

    public String getTotal_attempted() {
        return total_attempted;
    }
}
