/*
 * Shows a feedback page in a WebView and submits what the user enters to the feedback service.
 * After the page loads, a callback object is exposed as window.app. Its feedback method stores the
 * rating and message and posts them. On success, onWebResponse shows the server's message and
 * closes the window. A second request type posts only the user and test id to the same endpoint.
 */
package dalsafen.classess;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import okhttp3.FormBody;

import dalsafen.DalsaFen;
import dalsafen.listeners.OnWebResponse;
import dalsafen.network.CallAddr;
import dalsafen.util.CommonUtilities;
import dalsafen.util.Constants;
import dalsafen.util.SharedPref;

public class Feedback implements Initializable,OnWebResponse{

    @FXML AnchorPane ap;
    @FXML WebView webview;

    /**
     * Sent as its decimal string with test feedback; as an int field it is 0 until assigned.
     */
    int test_id;
    CallAddr Task;
    FormBody.Builder body;
    JSObject window;
    JavaScriptCallbacks callbacks = new JavaScriptCallbacks();
    /**
     * Rating and comment last received from the page. They must be set before a
     * SERVICE_SUBMIT_FEEDBACK query, which reads them from these fields.
     */
    String rating;
    String message;
    @Override
    public void initialize(URL url,ResourceBundle rb)
    {
        initWebView();
    }

    private void initWebView() {
        Platform.runLater(()->{
            webview.getEngine().load(DalsaFen.class.getResource("feedback.html").toExternalForm());
            webview.getEngine().getLoadWorker().stateProperty().addListener(
                    new ChangeListener<Worker.State>() {
                        @Override
                        public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                            if (newState == Worker.State.SUCCEEDED) {
                                // The page's window is available only after a successful load, so
                                // the bridge object is registered here.
                                window = (JSObject) webview.getEngine().executeScript("window");
                                window.setMember("app", callbacks);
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
     * Both operations post to the same endpoint and differ only in the fields sent. The connection
     * is checked first; when offline, an alert is shown and no request is made. An unknown
     * operation does nothing.
     */
    private void executeQuery(int operation)
    {
        switch (operation)
        {
            // feedback for a test
            case Constants.SERVICE_SUBMIT_TEST_FEEDBACK:
                    body = new FormBody.Builder();
                    body.add("user_id", SharedPref.getPrefVal("user_id"));
                    body.add("test_id", String.valueOf(test_id));
                    if(CommonUtilities.isConnectedToInternet()) {
                        Task = new CallAddr("http://service.example/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback_pte", body, operation, this);
                        Task.executeQuery();
                    }
                    else
                        CommonUtilities.showErrorAlert("No Network", "Cannot connect to ExamPortal", "Please check your internet connection");
                break;
            // rating and comment from the feedback page
            case Constants.SERVICE_SUBMIT_FEEDBACK:
                body=new FormBody.Builder();
                body.add("user_id", SharedPref.getPrefVal("user_id"));
                body.add("rating",rating);
                body.add("comment",message);
                if(CommonUtilities.isConnectedToInternet()) {
                    Task = new CallAddr("http://service.example/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback_pte", body, operation, this);
                    Task.executeQuery();
                }
                else
                    CommonUtilities.showErrorAlert("No Network", "Cannot connect to ExamPortal", "Please check your internet connection");
                break;
        }

    }

    @Override
    public void onWebResponse(String result,int serviceType) {
        hideLoader();
        switch (serviceType){
            // For test feedback, a reply that passes neither success check is ignored, and the
            // window stays open with no message.
            case Constants.SERVICE_SUBMIT_TEST_FEEDBACK:
                if (CommonUtilities.checkSuccess(result))
                {
                    CommonUtilities.showMessageAlert("Information", "Reply from ExamPortal",CommonUtilities.getResponseMessage(result));
                    closeWindow();
                }
                else if(CommonUtilities.checkSuccessZero(result)){
                    CommonUtilities.showMessageAlert("Information", "Reply from ExamPortal",CommonUtilities.getResponseMessage(result));
                    closeWindow();
                }
                break;
            // A reply that passes checkSuccess or checkSuccessZero shows the server's message and
            // closes the window. Anything else shows a generic error and keeps the window open so
            // the user can try again.
            case Constants.SERVICE_SUBMIT_FEEDBACK:
                if(CommonUtilities.checkSuccess(result)){
                    CommonUtilities.showMessageAlert("Information", "Reply from ExamPortal",CommonUtilities.getResponseMessage(result));
                    closeWindow();
                }
                else if(CommonUtilities.checkSuccessZero(result)){
                    CommonUtilities.showMessageAlert("Information", "Reply from ExamPortal",CommonUtilities.getResponseMessage(result));
                    closeWindow();
                }
                else
                {
                    CommonUtilities.showErrorAlert("Error Occured", "Something went wrong", "We are experiencing some problem we try again later");
                }
                break;
        }
    }

    private void showLoader() {
        Platform.runLater(()->{
        });
    }

    private void hideLoader()
    {
        Platform.runLater(()->{
        });
    }

    /**
     * Hiding the scene's window closes the feedback form; this runs on the FX thread.
     */
    private void closeWindow()
    {
        Platform.runLater(()->{
            ap.getScene().getWindow().hide();
        });
    }

    public class JavaScriptCallbacks
    {
        /**
         * Called by the page with the chosen rating and message. They are stored in the outer
         * fields because executeQuery reads them from there.
         */
        public void  feedback(String rating,String message)
        {
            Feedback.this.rating = rating;
            Feedback.this.message = message;
            executeQuery(Constants.SERVICE_SUBMIT_FEEDBACK);
        }
    }
}
