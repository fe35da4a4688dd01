package dalsafen.classess;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

import java.lang.reflect.Type;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

import okhttp3.FormBody;

import dalsafen.DalsaFen;
import dalsafen.database.DbHandler;
import dalsafen.listeners.OnWebResponse;
import dalsafen.listeners.onNextClickListener;
import dalsafen.models.CentreBean;
import dalsafen.models.TestJsonBean;
import dalsafen.models.UserAnswerBean;
import dalsafen.network.CallAddr;
import dalsafen.res.values.Strings;
import dalsafen.util.CommonUtilities;
import dalsafen.util.Constants;
import dalsafen.util.SharedPref;

public class CMSDashboard implements Initializable, OnWebResponse, onNextClickListener {

    @FXML
    WebView webview;

    @FXML
    AnchorPane ap;

    @FXML
    Label welcome_text;

    CallAddr Task;

    String sub_cat_id = Constants.SPEAKING_ID;

    DbHandler dbHandler;

    private TestJsonBean test_json;
    String test_id;
    List<CentreBean> testList;
    boolean isCaseUploading = false;
    int retries = 0;
    private List<UserAnswerBean> userAnswerList;
    private String startDate;
    private String greetings;
    private String profile_pic;

    FormBody.Builder body;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        dbHandler = CommonUtilities.getDbHandler();
        greetings = CommonUtilities.getGreetings() + " " + SharedPref.getPrefVal("name");
        profile_pic = SharedPref.getPrefVal("profile_pic");
        Platform.runLater(() -> {
            ap.getScene().getWindow().setOnCloseRequest((event) -> {
                System.exit(0);
            });
        });
        initWebview();
    }
    JSObject window;
    JavaScriptCallbacks callbacks = new JavaScriptCallbacks();

    private void initWebview() {
        Platform.runLater(() -> {
            webview.getEngine().load(DalsaFen.class.getResource("CMSDashboard.html").toExternalForm());
            webview.setContextMenuEnabled(false);

            webview.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                    if (newState == Worker.State.SUCCEEDED) {
                        window = (JSObject) webview.getEngine().executeScript("window");
                        window.setMember("app", callbacks);
                        setUpGreetingsAndProfileImage();
                    }
                }
            });
        });
    }

    /**
     * @param operation 110 = get Assigned Tests
     */
    public void executeQuery(int operation) {
        switch (operation) {
            case Constants.SERVICE_CMS_DASHBOARD:
                body = new FormBody.Builder();
                body.add("user_id", SharedPref.getPrefVal("user_id"));
                Task = new CallAddr("http://portal.example/app/exam_prep_app_upgraded/exam_prep.php/userassigned_tests", body, operation, this);
                Task.executeQuery();
                showLoader();
                break;
            default:
                break;
        }
    }

    @Override
    public void onWebResponse(String result, int serviceType) {
        hideLoader();
        try {
            switch (serviceType) {

                case Constants.SERVICE_TEST_JSON:
                    Gson gson = new Gson();
                    test_json = gson.fromJson(result, TestJsonBean.class);
                    System.out.println("Value is " + test_json.getTest_name());
                    System.out.println("Test ID " + test_id);
                    for (CentreBean m : testList) {
                        System.out.println(m.getName());
                        if (m.getId().equalsIgnoreCase(test_id)) {
                            System.out.println("in if case");
                            String buttonText = getButtonText(m);
                            switch (buttonText) {
                                case "Take Test":
                                case "Resume":
                                    System.out.println("Called " + buttonText);
                                    startTest();
                                    break;
                                case "Upload":
                                    System.out.println("Called " + buttonText);
                                    startUploading();
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                    System.out.println("out");

                    break;

                case Constants.SERVICE_CMS_DASHBOARD:
                    if (CommonUtilities.checkSuccess(result)) {
                        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                        Type listType = new TypeToken<List<CentreBean>>() {
                        }.getType();
                        testList = new Gson().fromJson(jsonObject.get("details"), listType);
                        setDashboard();
                    } else if (CommonUtilities.checkSuccessZero(result)) {
                        Platform.runLater(() -> {
                            window.call("setMessage", CommonUtilities.getResponseMessage(result));
                        });
                    } else if (retries++ < 3 && CommonUtilities.isConnectedToInternet()) {
                        executeQuery(Constants.SERVICE_CMS_DASHBOARD);
                    } else {
                        CommonUtilities.showErrorAlert("No Network", "Connection Error", "Please check your internet connection");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showErrorAlert("Error Occured", "Something went wrong", Strings.error_something_went_wrong);
        }

    }

    private void startUploading() {
        Date d1 = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            startDate = formatter.format(d1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<UserAnswerBean> uList = dbHandler.getUserAnswers(Integer.parseInt(test_id), Integer.parseInt(SharedPref.getPrefVal("user_id")));
        String xml = CommonUtilities.generateXML(uList, test_json.getTest_name(), startDate, SharedPref.getPrefVal("user_name"));
        Platform.runLater(() -> {

            try {
                FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Upload.fxml"));
                Parent root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.setResizable(false);
                Upload controller = fxmlLoader.getController();
                controller.init(test_json, test_id, xml);

                stage.show();
                ap.getScene().getWindow().hide();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    private CallAddr testTask;

    @Override
    public void onNextClicked() {
        if (testTask != null) {
            testTask.executeQuery();
            showLoader();
        }
    }

    public class JavaScriptCallbacks {

        public void takeTest(String id) {

            for (CentreBean m : testList) {

                if (m.getId().equalsIgnoreCase(id)) {

                    if (m.getAttempted() == 0) {
                        test_id = id;
                        String url = "http://portal.example/app/exam_prep_app_upgraded/exam_prep.php/test_json";
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("action", "test_json");
                        builder.add("test_id", m.getId());
                        testTask = new CallAddr(url, builder, Constants.SERVICE_TEST_JSON, CMSDashboard.this);
                        checkPreRequisite();
                    } else if (m.getAttempted() == 1) {

                        try {
                            BrowserLauncher launcher = new BrowserLauncher();
                            launcher.openURLinBrowser(m.getPte_test_taken_link());
                        } catch (BrowserLaunchingInitializingException ex) {
                            Logger.getLogger(CMSDashboard.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (UnsupportedOperatingSystemException ex) {
                            Logger.getLogger(CMSDashboard.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    break;
                }
            }
        }

        public void executeQuery() {
            CMSDashboard.this.executeQuery(Constants.SERVICE_CMS_DASHBOARD);
        }

        public void logOut() {
            CMSDashboard.this.logOut();
        }

        public void feedback() {
            CMSDashboard.this.feedback();
        }

    }

    public void startTest() {

        Platform.runLater(() -> {

            try {
                FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("TestView.fxml"));
                Parent root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.setMaximized(true);
                TestView controller = fxmlLoader.getController();
                controller.initData(test_json, test_id);

                stage.show();
                ap.getScene().getWindow().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private boolean checkPreRequisite() {
        switch (sub_cat_id) {
            case Constants.SPEAKING_ID:
                Platform.runLater(() -> {

                    try {
                        FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Instructions.fxml"));
                        Parent root1 = fxmlLoader.load();
                        Stage stage = new Stage();
                        stage.setScene(new Scene(root1));
                        stage.setMaximized(true);
                        Instructions controller = fxmlLoader.getController();
                        controller.setNextClickListener(CMSDashboard.this);

                        stage.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                break;
            case Constants.LISTENING_ID:
                Platform.runLater(() -> {

                    try {
                        FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("HeadphoneCheck.fxml"));
                        Parent root1 = fxmlLoader.load();
                        Stage stage = new Stage();
                        stage.setScene(new Scene(root1));
                        stage.setMaximized(true);
                        HeadphoneCheck controller = fxmlLoader.getController();
                        controller.setNextClickListener(CMSDashboard.this);

                        stage.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                break;
            case Constants.READING_ID:
                CMSDashboard.this.onNextClicked();
                break;
            case Constants.WRITING_ID:
                CMSDashboard.this.onNextClicked();
                break;
            default:
                break;
        }
        return false;
    }

    public void hideLoader() {
        Platform.runLater(() -> {
            window.call("hideLoader", "");
        });
    }

    public void showLoader() {
        Platform.runLater(() -> {
            window.call("showLoader", "");
        });

    }

    public void isUploadCase(int test_id, int user_id, CentreBean m) {

        boolean result = false;
        userAnswerList = dbHandler.getUserAnswers(test_id, user_id);
        if (userAnswerList.size() > 0) {
            if (userAnswerList.size() == Integer.parseInt(m.getNum_ques())) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        isCaseUploading = result;
    }

    private void setDashboard() {
        Platform.runLater(() -> {
            String d = "";
            for (CentreBean m : testList) {

                d = d + "<tr>";
                d = d + "<td>";
                d = d + m.getName();
                d = d + "</td>";
                d = d + "<td>";
                d = d + m.getCategory();
                d = d + "</td>";
                d = d + "<td>";
                d = d + m.getStart_date();
                d = d + "</td>";
                d = d + "<td>";
                d = d + m.getDue_date();
                d = d + "</td>";

                if (m.getAttempted() == 1) {

                    d = d + "<td style=\"text-align:center\">";
                    d = d + "<a href='#' class=\"butto_new\"   id='" + m.getId() + "' onClick=\"takeTest(this.id)\" >" + "Analysis" + "</a>";
                    d = d + "</td>";

                } else if (m.getAttempted() == 2) {

                    d = d + "<td style=\"text-align:center\">";
                    d = d + "Time Over";
                    d = d + "</td>";

                } else if (m.getAttempted() == 3) {
                    d = d + "<td style=\"text-align:center\">";
                    d = d + "Upcoming";
                    d = d + "</td>";
                } else {
                    List<UserAnswerBean> uList = dbHandler.getUserAnswers(Integer.parseInt(m.getId()), Integer.parseInt(SharedPref.getPrefVal("user_id")));

                    d = d + "<td style=\"text-align:center\">";
                    if (uList.size() > 0 && uList.size() < Integer.parseInt(m.getNum_ques())) {
                        d = d + "<a href='#' class=\"butto_new\" id='" + m.getId() + "' onClick=\"takeTest(this.id)\" >" + "Resume" + "</a>";
                    } else if (uList.size() > 0 && uList.size() == Integer.parseInt(m.getNum_ques())) {
                        d = d + "<a href='#' class=\"butto_new\" id='" + m.getId() + "' onClick=\"takeTest(this.id)\" >" + "Upload Test" + "</a>";
                    } else {
                        d = d + "<a href='#' class=\"butto_new\" id='" + m.getId() + "' onClick=\"takeTest(this.id)\" >" + "Take Test" + "</a>";
                    }

                    d = d + "</td>";
                }
                d = d + "</tr>";

            }
            System.out.println(d);
            window.call("setData", d);

        });

    }

    private String getButtonText(CentreBean m) {
        System.out.println("getBUttonTExtxcalled");
        List<UserAnswerBean> uList;
        String result = "";
        if (m.getPte_test_taken_link().isEmpty()) //Unlock url
        {
            System.out.println("unlocked");
            uList = dbHandler.getUserAnswers(Integer.parseInt(m.getId()), Integer.parseInt(SharedPref.getPrefVal("user_id")));
            if (uList.size() > 0 && uList.size() < Integer.parseInt(m.getNum_ques())) {
                System.out.println("Resume test");
                result = "Resume";
            } else if (uList.size() > 0 && uList.size() == Integer.parseInt(m.getNum_ques())) {
                System.out.println("upload test");
                result = "Upload";
            } else {
                System.out.println("Take Test");
                result = "Take Test";
            }
        } else {
            result = "Analysis";
        }
        System.out.println("result " + result);
        return result;
    }

    @FXML
    public void LogOut(ActionEvent ae) {
        logOut();

    }

    public void logOut() {
        Platform.runLater(() -> {
            try {
                SharedPref.setPrefVal("name", "");
                SharedPref.setPrefVal("user_id", "");
                SharedPref.setPrefVal("user_name", "");
                SharedPref.setPrefVal("domain", "");
                SharedPref.setPrefVal("type", "");

                FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Login.fxml"));
                Parent root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.show();
                ap.getScene().getWindow().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void feedback() {
        Platform.runLater(() -> {
            try {
                FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Feedback.fxml"));
                Parent root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void setUpGreetingsAndProfileImage() {
        Platform.runLater(() -> {
            window.call("setupGreetingsAndProfileImage", new Object[]{greetings, profile_pic});
        });
    }
}
