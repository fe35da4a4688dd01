/*
 * Drives the main dashboard window. An HTML page in a WebView shows the exam-level products and
 * test rows, and the page's scripts call back into Java through the object registered as
 * window.app. When the page finishes loading, the greeting is pushed into it and the test list for
 * the current sub category is requested. Every server reply comes back through onWebResponse,
 * which switches on the service type to rebuild an HTML list or open the next window. Page
 * callbacks and replies share state through sub_cat_id, test_id, test_list and test_json.
 */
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import okhttp3.FormBody;

import dalsafen.DalsaFen;
import dalsafen.database.DbHandler;
import dalsafen.listeners.OnWebResponse;
import dalsafen.listeners.onNextClickListener;
import dalsafen.models.CategoryTestListBean;
import dalsafen.models.ExamLevelProductsBean;
import dalsafen.models.TestJsonBean;
import dalsafen.models.TestList;
import dalsafen.models.UserAnswerBean;
import dalsafen.network.CallAddr;
import dalsafen.res.values.Strings;
import dalsafen.util.CommonUtilities;
import dalsafen.util.Constants;
import dalsafen.util.SharedPref;
import dalsafen.util.URLS;

public class Dashboard implements Initializable,OnWebResponse,onNextClickListener {

    CallAddr Task;
    String url;
    FormBody.Builder body;
    Gson gson;
    /**
     * Handle to the page's JavaScript window. It stays null until the page load succeeds, and
     * every call into the page goes through it.
     */
    JSObject window;
    /**
     * The single instance exposed to the page as window.app; page scripts invoke its public
     * methods.
     */
    JavaScriptCallbacks callbacks = new JavaScriptCallbacks();
    String product_id;
    List<ExamLevelProductsBean> exam_list = new ArrayList<>();
    List<TestList> test_list = new ArrayList<>();
    List<CategoryTestListBean> categoryTestList = new ArrayList<>();
    /**
     * Test definition parsed from the latest SERVICE_TEST_JSON reply; startTest and startUploading
     * pass it to the next window.
     */
    private TestJsonBean test_json;

    DbHandler dbHandler;
    /**
     * Purchase page taken from packLink in the latest test-list reply, opened when a locked test
     * is clicked.
     */
    String buy_link;
    @FXML
    Label welcome_text;
    @FXML
    ImageView tcy_logo;
    @FXML
    WebView webview;
    @FXML
    Button logout;
    @FXML
    AnchorPane ap;
    /**
     * Id of the test last chosen on the page. checkTestState sets it before the test's JSON is
     * fetched, and the reply is matched against test_list ids with it, ignoring case.
     */
    String test_id = "";
    /**
     * Sub category sent with every query. It starts at speaking, so the first list after page load
     * is the speaking one; the page callbacks change it.
     */
    String sub_cat_id = Constants.SPEAKING_ID;
    private String greetings;
    private String profile_pic;
    private String startDate;
    /**
     * Request for the chosen test's JSON. checkTestState builds it, and only onNextClicked sends
     * it, after any pre-test screen.
     */
    CallAddr testTask;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        gson = new Gson();
        dbHandler = CommonUtilities.getDbHandler();
        greetings = CommonUtilities.getGreetings() + " " + SharedPref.getPrefVal("name");
        profile_pic = SharedPref.getPrefVal("profile_pic");
        // The window can only be reached once the scene is attached, so the close handler is
        // registered later on the FX thread. Closing the dashboard ends the whole process.
        Platform.runLater(() -> ap.getScene().getWindow().setOnCloseRequest((WindowEvent event) -> {
            System.exit(0);
        }));
        initWebView();
    }

    /**
     * Posts the user, category, exam level and current sub category. Any operation other than
     * SERVICE_EXAM_LEVEL goes to the test_list endpoint, and the reply arrives in onWebResponse
     * carrying the same operation code. When offline, a dialog is shown and nothing is sent.
     */
    public void executeQuery(int operation) {
        body=new FormBody.Builder();
        body.add("user_id", SharedPref.getPrefVal("user_id"));
        body.add("category_id",Constants.CATEGORY_ID);
        body.add("exam_level_id",Constants.EXAM_LEVEL_ID);
        body.add("sub_cat_id",sub_cat_id);
        url=operation==Constants.SERVICE_EXAM_LEVEL ? URLS.base_url + URLS.exam_level_products : "http://service.example/app/exam_prep_app_upgraded/pte_services.php/test_list";
        Task=new CallAddr(url,body,operation,this);
        if(CommonUtilities.isConnectedToInternet())
            Task.executeQuery();
        else
        {
            JOptionPane.showMessageDialog(null, "Please check your internet connection");
        }
    }

    @Override
    public void onWebResponse(String result,int serviceType)
    {
        // Every reply hides the page's loader first, whatever its type.
        hideLoader();
        switch (serviceType) {
            // test json of the selected test
            case Constants.SERVICE_TEST_JSON:
                test_json = gson.fromJson(result, TestJsonBean.class);
                System.out.println("Value is " + test_json.getTest_name());
                // Records the sub category of the test being opened under current_category.
                SharedPref.setPrefVal("current_category", sub_cat_id);
                // The reply does not say which test it belongs to, so the row for test_id is
                // looked up again and its current state picks the next window. A Buy or Analysis
                // state opens nothing here.
                for (TestList m : test_list) {
                    if (m.getId().equalsIgnoreCase(test_id)) {
                        String buttonText = getButtonText(m);
                        switch (buttonText) {
                            case "Take Test":
                            case "Resume":
                                startTest();
                                break;
                            case "Analysis":
                                break;
                            case "Upload":
                                startUploading();
                                break;
                        }
                    }
                }
                break;
            // exam level product list
            case Constants.SERVICE_EXAM_LEVEL:
                // The products sit under product_list in the reply object. The TypeToken keeps the
                // generic element type so that Gson builds ExamLevelProductsBean items.
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                Type listType = new TypeToken<List<ExamLevelProductsBean>>() {
                }.getType();
                exam_list = new Gson().fromJson(jsonObject.get("product_list"), listType);
                exam_list.stream().forEach((m) -> {
                    System.out.println(m.getName());
                });
                setupExamList();
                break;
            // test list of the current sub category
            case Constants.SERVICE_TEST_LIST:
                System.out.println("----------------------");
                System.out.println(result);
                JsonObject testListJson = new JsonParser().parse(result).getAsJsonObject();
                // A missing packLink member makes this line throw. The list under test_list
                // replaces the previous one and is what later row clicks are matched against.
                buy_link = testListJson.get("packLink").getAsString();
                Type testListType = new TypeToken<List<TestList>>() {
                }.getType();
                test_list = new Gson().fromJson(testListJson.get("test_list"), testListType);
                System.out.println("test list size " + test_list.size());
                setupListing();
                break;
            default:
                break;
        }
    }

    /**
     * Opens TestView maximized in a new window with the fetched test JSON and id, then hides the
     * dashboard. A loading error shows an alert and leaves the dashboard visible.
     */
    public void startTest()
    {
        Platform.runLater(() -> {
            FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("TestView.fxml"));
            Parent root1;
            try {
                root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.setMaximized(true);
                TestView controller = fxmlLoader.getController();
                controller.initData(test_json, test_id);
                stage.show();
                tcy_logo.getScene().getWindow().hide();
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtilities.showErrorAlert("Error Occured", "Something went wrong", Strings.error_something_went_wrong);
            }
        });
    }

    /**
     * Calls the page's hideLoader on the FX thread. Any failure, including a window that is still
     * null, is only printed.
     */
    private void hideLoader()
    {
        Platform.runLater(()->{
            try {
                window.call("hideLoader", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void showLoader()
    {
        Platform.runLater(()->{
            try {
                window.call("showLoader", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void setTestRows() {
    }

    /**
     * Builds one HTML block per product and hands the whole string to the page's setExamLevel.
     * Each product's test count is a link whose id is the product id and whose click calls the
     * page's ok function. It is followed by an empty hidden div with id listingdiv plus that id.
     * Every server value passes through escapeHtml first.
     */
    private void setupExamList()
    {
        String s = "";
        for (ExamLevelProductsBean m : exam_list) {
            s = s + " <div class=\"listing-detail\">\n" +
                    " <div class=\"intro-container\">\n" +
                    " <h3>" + escapeHtml(m.getName()) + "</h3>\n" +
                    " </div>\n" +
                    " <div class=\"icons-history \">\n" +
                    " <div class=\"one\">\n" +
                    " </div>\n" +
                    " <div class=\"one\">\n" +
                    " </div>\n" +
                    " <div class=\"one-view\">\n" +
                    " <a href=\"#\" class=\"tests\" id=\"" + escapeHtml(m.getId()) + "\" onClick=\"ok(this.id)\"><b> " + escapeHtml(m.getTotal_tests()) + " </b>Tests</a>\n" +
                    " </div>\n" +
                    " </div>\n" +
                    " <div class=\"myTakenTest\"><a href=\"#\" class=\"attempted\"> Attempted " + escapeHtml(m.getTotal_attempted()) + " of " + escapeHtml(m.getTotal_tests()) + " Tests &nbsp; <span class=\"downArrow fa fa-angle-down\"></span></a></div>\n" +
                    " </div>" +
                    "<div class=\"listing-hide\" id=\"listingdiv" + escapeHtml(m.getId()) + "\"></div>";

        }
        // A lambda needs an effectively final variable, so the built string is copied before it is
        // sent on the FX thread.
        final String k = s;
                    System.out.println(k);
        Platform.runLater(()->window.call("setExamLevel", k));
    }

    /**
     * Renders one row per test, with the label from getButtonText as a link whose click calls
     * takeTest with the test id. The category name and the rows are then passed as two arguments
     * to setTestRows.
     */
    private void setupListing()
    {
        String s = "";
        for (TestList m : test_list) {
            String buttonName = getButtonText(m);
            s = s + "<div class=\"test_line\">\n" +
                    "<div class=\"test_name\">\n" +
                    "<img src=\"blue-right.png\"/>\n" +
                    "<p>" + escapeHtml(m.getName()) + "</p>\n" +
                    "</div>\n" +
                    "<div class=\"take_test\">\n" +
                    "<a href=\"#\" id=\"" + escapeHtml(m.getId()) + "\" onClick=\"takeTest(this.id)\" >" + buttonName + "</a>\n" +
                    "</div>\n" +
                    "</div>";
        }
        Object[] k= {getCategoryName(),s};

        System.out.println("---------------------------------");
        System.out.println(k);
        Platform.runLater(()->window.call("setTestRows",k));
    }

    /**
     * Replaces the five HTML-significant characters with entities, so server text can sit inside
     * element content and double-quoted attributes. For example, Q&A <1> becomes Q&amp;A
     * &lt;1&gt;. A null value becomes the text null.
     */
    private static String escapeHtml(Object value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Shows the screen that must come before the chosen test: instructions for speaking and a
     * headphone check for listening, each reporting back through onNextClicked. Reading and
     * writing have no such screen, so the request is sent at once. Any other sub category, such as
     * mock, sends nothing.
     */
    private boolean checkPreRequisite()
    {
        switch (sub_cat_id) {
            case Constants.SPEAKING_ID:
                Platform.runLater(() -> {
                    FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Instructions.fxml"));
                    Parent root1;
                    try {
                        root1 = fxmlLoader.load();
                        Stage stage = new Stage();
                        stage.setScene(new Scene(root1));
                        stage.setMaximized(true);
                        Instructions instructions = fxmlLoader.getController();
                        instructions.setNextClickListener(this);
                        stage.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                break;
            case Constants.LISTENING_ID:
                Platform.runLater(() -> {
                    FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("HeadphoneCheck.fxml"));
                    Parent root1;
                    try {
                        root1 = fxmlLoader.load();
                        Stage stage = new Stage();
                        stage.setScene(new Scene(root1));
                        stage.setMaximized(true);
                        HeadphoneCheck headphoneCheck = fxmlLoader.getController();
                        headphoneCheck.setNextClickListener(this);
                        stage.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                break;
            case Constants.READING_ID:
                onNextClicked();
                break;
            case Constants.WRITING_ID:
                onNextClicked();
                break;

        }
        return false;
    }

    private void initWebView()
    {
        Platform.runLater(()->{
            webview.getEngine().load(DalsaFen.class.getResource("newdashboard.html").toExternalForm());
            // This listener fires on every state change of the load, but only SUCCEEDED sets up
            // the bridge.
            webview.getEngine().getLoadWorker().stateProperty().addListener(
                    new ChangeListener<Worker.State>() {
                        @Override
                        public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                            if (newState == Worker.State.SUCCEEDED) {
                                // The page's window object is usable only after loading, so the
                                // bridge is registered and the first test list is requested here.
                                window = (JSObject) webview.getEngine().executeScript("window");
                                window.setMember("app", callbacks);
                                setUpGreetingsAndProfileImage();
                                executeQuery(Constants.SERVICE_TEST_LIST);
                            }
                        }
                    });
            webview.getEngine().getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>() {

                @Override
                public void changed(ObservableValue<? extends Throwable> ov, Throwable t, Throwable t1) {
                    System.out.println("Received exception: " + t1.getMessage());
                }
            });
        });
    }

    /**
     * Derives a row's state from the server fields and the answers stored locally for this test
     * and user. A test_taken_id of 0 means not taken; a taken test is Analysis and a test not
     * unlocked is Buy. For an unlocked test with num_ques 10, 0 stored answers give Take Test, 4
     * give Resume and 10 give Upload, while more than 10 fall back to Take Test. A non-numeric id
     * or count makes parseInt throw.
     */
    private String getButtonText(TestList m)
    {
        String result = "";
        if (m.getTest_taken_id().equalsIgnoreCase("0")) {
            if (m.getUnlocked() == 1) {
                List<UserAnswerBean> uList = dbHandler.getUserAnswers(Integer.parseInt(m.getId()),
                        Integer.parseInt(SharedPref.getPrefVal("user_id")));
                if (uList.size() > 0 && uList.size() < Integer.parseInt(m.getNum_ques())) {
                    result = "Resume";
                } else if (uList.size() > 0 && uList.size() == Integer.parseInt(m.getNum_ques())) {
                    result = "Upload";
                } else {
                    result = "Take Test";
                }
            } else {
                result = "Buy";
            }
        } else {
            result = "Analysis";
        }
        return result;
    }

    /**
     * Maps sub_cat_id to the page's category name. Any other id, such as mock, yields an empty
     * string.
     */
    private String getCategoryName() {
        String cat = "";
        switch (sub_cat_id){
            case Constants.SPEAKING_ID:
                cat="speaking";
                break;
            case Constants.LISTENING_ID:
                cat="listening";
                break;
            case Constants.READING_ID:
                cat="reading";
                break;
            case Constants.WRITING_ID:
                cat="writing";
                break;
        }
        return cat;
    }

    /**
     * Packages the locally stored answers for test_id as XML, stamped with the current time and
     * the user name. It then opens the non-resizable Upload window with that XML and hides the
     * dashboard. The database read and the XML build run on the calling thread; only the window
     * work is deferred to the FX thread.
     */
    private void startUploading() {
        Date d1 = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            startDate = formatter.format(d1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<UserAnswerBean> uList = dbHandler.getUserAnswers(Integer.parseInt(test_id),
                Integer.parseInt(SharedPref.getPrefVal("user_id")));
        String xml = CommonUtilities.generateXML(uList, test_json.getTest_name(), startDate, SharedPref.getPrefVal("user_name"));
        Platform.runLater(() -> {
            FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Upload.fxml"));
            Parent root1;
            try {
                root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.setResizable(false);
                Upload uController = fxmlLoader.getController();
                uController.init(test_json, test_id, xml);
                stage.show();
                ap.getScene().getWindow().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens the feedback form in a separate window and leaves the dashboard showing.
     */
    private void feedback()
    {
        Platform.runLater(() -> {
            FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Feedback.fxml"));
            Parent root1;
            try {
                root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onNextClicked()
    {
        // testTask is null until a test has been chosen on the page, so a next click before that
        // sends nothing.
        if (testTask != null) {
            testTask.executeQuery();
            showLoader();
        }
    }

    /**
     * Blanks the stored identity values, opens the login window and hides the dashboard.
     */
    public void logOut()
    {
        Platform.runLater(()->{
            try{
                SharedPref.setPrefVal("name","");
                SharedPref.setPrefVal("user_id","");
                SharedPref.setPrefVal("user_name","");
                SharedPref.setPrefVal("domain","");
                SharedPref.setPrefVal("type","");
                FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Login.fxml"));
                Parent root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.show();
                logout.getScene().getWindow().hide();
            }catch(Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Passes the greeting and profile picture read during initialize to the page's
     * setupGreetingsAndProfileImage.
     */
    public void setUpGreetingsAndProfileImage()
    {
        Platform.runLater(()->{
            Object[] k= {greetings,profile_pic};
            window.call("setupGreetingsAndProfileImage", k);
        });
    }

    /**
     * Page scripts call these methods through window.app, and they read and change the dashboard's
     * fields directly.
     */
    public class JavaScriptCallbacks
    {
        /**
         * Maps the tab name from the page to a sub category, ignoring case; an unknown name keeps
         * the current one. It then shows the loader and requests that sub category's tests.
         */
        public void fetchTestList(String msg) {
            System.out.println("data is "+msg);
            if(msg.equalsIgnoreCase("speaking")){
                sub_cat_id=Constants.SPEAKING_ID;
            }else if(msg.equalsIgnoreCase("listening")){
                sub_cat_id=Constants.LISTENING_ID;
            }
            else if(msg.equalsIgnoreCase("reading")){
                sub_cat_id=Constants.READING_ID;
            }
            else if(msg.equalsIgnoreCase("writing")){
                sub_cat_id=Constants.WRITING_ID;
            }
            window.call("showLoader", "");
            executeQuery(Constants.SERVICE_TEST_LIST);
        }
        /**
         * Uses the same mapping as fetchTestList plus mock, but requests the exam-level products
         * instead.
         */
        public void  fetchExamLevel(String msg) {
            if(msg.equalsIgnoreCase("speaking")){
                sub_cat_id=Constants.SPEAKING_ID;
            }else if(msg.equalsIgnoreCase("listening")){
                sub_cat_id=Constants.LISTENING_ID;
            }
            else if(msg.equalsIgnoreCase("reading")){
                sub_cat_id=Constants.READING_ID;
            }
            else if(msg.equalsIgnoreCase("writing")){
                sub_cat_id=Constants.WRITING_ID;
            }
            else if(msg.equalsIgnoreCase("mock")){
                sub_cat_id=Constants.MOCK_ID;
            }
            window.call("showLoader", "");
            executeQuery(Constants.SERVICE_EXAM_LEVEL);
        }
        /**
         * Handles a click on a test row according to the row's state. An untaken unlocked test is
         * remembered and its JSON request prepared before checkPreRequisite runs. An untaken test
         * with unlocked 0 opens buy_link in the browser, and a taken test opens its analysis link
         * if there is one. Other unlocked values do nothing.
         */
        public void checkTestState(String id)
        {
            for (TestList m : test_list) {
                if (m.getId().equalsIgnoreCase(id)) {
                    if (m.getTest_taken_id().equalsIgnoreCase("0")) {
                        if (m.getUnlocked() == 1) {
                            test_id = id;
                            String url = "http://service.example/app/exam_prep_app_upgraded/exam_prep.php/test_json";
                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("action", "test_json");
                            builder.add("test_id", m.getId());
                            // Dashboard.this receives the reply, which onWebResponse handles as
                            // SERVICE_TEST_JSON.
                            testTask = new CallAddr(url, builder, Constants.SERVICE_TEST_JSON, Dashboard.this);
                            checkPreRequisite();
                        } else if (m.getUnlocked() == 0) {
                            BrowserLauncher launcher;
                            try {
                                launcher = new BrowserLauncher();
                                launcher.openURLinBrowser(buy_link);
                            } catch (BrowserLaunchingInitializingException ex) {
                                // A browser launch failure is only logged, so the click has no
                                // other visible effect.
                                Logger.getLogger(Dashboard.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (UnsupportedOperatingSystemException ex) {
                                Logger.getLogger(Dashboard.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } else {
                        if (!m.getAnalyse_link().isEmpty()) {
                            BrowserLauncher launcher;
                            try {
                                launcher = new BrowserLauncher();
                                launcher.openURLinBrowser(m.getAnalyse_link());
                            } catch (BrowserLaunchingInitializingException ex) {
                                Logger.getLogger(Dashboard.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (UnsupportedOperatingSystemException ex) {
                                Logger.getLogger(Dashboard.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }
        }

        public void logOut()
        {
            Dashboard.this.logOut();
        }

        public void feedback()
        {
           Dashboard.this.feedback();
        }
    }
}
