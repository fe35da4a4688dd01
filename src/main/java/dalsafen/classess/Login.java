/*
 * Runs the login window. If stored preferences already hold a user_id, it opens the dashboard
 * directly. Otherwise it loads a bundled login page into a WebView and exposes JavaScriptCallBacks
 * to it as "app". The page submits credentials through executeQuery, which stores them in fields,
 * checks connectivity, shows the page's loader and posts a form to the login service through
 * CallAddr, with this controller as the response listener. onWebResponse hides the loader and, on
 * success, saves the user details to SharedPref before calling startDashboard, which picks a
 * dashboard layout by the stored "type" and then hides the login window.
 */
package dalsafen.classess;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.util.ResourceBundle;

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
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import okhttp3.FormBody;

import dalsafen.DalsaFen;
import dalsafen.listeners.OnWebResponse;
import dalsafen.network.CallAddr;
import dalsafen.res.values.Strings;
import dalsafen.util.CommonUtilities;
import dalsafen.util.Constants;
import dalsafen.util.SharedPref;

/**
 * FXML Controller class
 */
public class Login implements Initializable, OnWebResponse {

    CallAddr Task;

    @FXML
    AnchorPane ap;
    @FXML
    WebView webview;
    /**
     * Hold the last credentials received from the page; executeQuery reads them to build the form,
     * and onWebResponse saves the username.
     */
    String username = "";
    String password = "";
    JSObject window;
    JavaScriptCallBacks callBacks = new JavaScriptCallBacks();
    private FXMLLoader fxmlLoader;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // A non-empty stored user_id counts as an existing session, so the login page is never
        // loaded in that case.
        if (!SharedPref.getPrefVal("user_id").isEmpty()) {
            startDashboard();
        } else {
            Platform.runLater(() -> {
                // Closing the login window ends the whole process, not just this stage.
                ap.getScene().getWindow().setOnCloseRequest(event -> System.exit(0));
            });
            initWebView();
        }
    }

    /**
     * Only SERVICE_LOGIN is handled, so any other code does nothing. When offline, the alert is
     * shown without the loader ever being shown, so nothing needs hiding.
     */
    private void executeQuery(int operation) {
        if (CommonUtilities.isConnectedToInternet()) {
            switch (operation) {
                case Constants.SERVICE_LOGIN:
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("user_name", username);
                    builder.add("password", password);
                    showLoader();
                    new CallAddr("https://examsite.example/app/exam_prep_app_upgraded/exam_prep.php/login", builder, Constants.SERVICE_LOGIN, this).executeQuery();
                    break;
            }
        } else {
            CommonUtilities.showErrorAlert("No Internet Connection", "Cannot connect to internet", "Please check your internet connection and try again");

        }
    }

    @Override
    public void onWebResponse(String result, int serviceType) {
        // The loader is hidden first for every response, whatever its type or outcome.
        hideLoader();
        switch (serviceType) {
            case Constants.SERVICE_LOGIN:
                // If checkSuccess fails, the server's message extracted from the result is shown
                // instead of any data being saved.
                if (CommonUtilities.checkSuccess(result)) {
                    try {
                        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                        // user_id, name and profile_pic must be present. A missing one makes get()
                        // return null, and the resulting exception is caught below, which shows
                        // the generic error instead of opening the dashboard. domain and type are
                        // optional.
                        SharedPref.setPrefVal("user_id", jsonObject.get("user_id").getAsString());
                        SharedPref.setPrefVal("name", jsonObject.get("name").getAsString());
                        SharedPref.setPrefVal("user_name", username);
                        SharedPref.setPrefVal("profile_pic", jsonObject.get("profile_pic").getAsString());
                        if (jsonObject.has("domain")) {
                            SharedPref.setPrefVal("domain", jsonObject.get("domain").getAsString());
                        }
                        if (jsonObject.has("type")) {
                            SharedPref.setPrefVal("type", jsonObject.get("type").getAsString());
                        }
                        startDashboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(null, Strings.error_something_went_wrong);
                    }
                } else {
                    JOptionPane.showMessageDialog(null, CommonUtilities.getResponseMessage(result));
                }
                break;

        }
    }

    private void startDashboard() {
        Platform.runLater(() -> {
            try {
                Image img = new Image(DalsaFen.class.getResource("pte_logo.png").toString());
                // An empty "type" loads Dashboard.fxml, and any stored value loads
                // CMSDashboard.fxml.
                if (SharedPref.getPrefVal("type").isEmpty()) {
                    fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Dashboard.fxml"));
                } else {
                    fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("CMSDashboard.fxml"));
                }
                Parent root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.setTitle("Dashboard");
                stage.setMaximized(true);
                // add followed by setAll leaves exactly one icon on the stage.
                stage.getIcons().add(img);
                stage.getIcons().setAll(img);
                stage.show();
                // The login window is hidden only after the new stage has been shown, and only if
                // the FXML loaded without throwing.
                ap.getScene().getWindow().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @FXML
    private void ExitApp(ActionEvent event) {
        System.exit(0);
    }

    private void initWebView() {
        Platform.runLater(() -> {
            webview.getEngine().load(DalsaFen.class.getResource("login.html").toExternalForm());
            webview.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue observable, Worker.State oldState, Worker.State newState) {
                    // As in the initial load, the bridge object is registered only after the page
                    // has loaded successfully.
                    if (newState == Worker.State.SUCCEEDED) {
                        window = (JSObject) webview.getEngine().executeScript("window");
                        window.setMember("app", callBacks);
                        System.out.println("registered");
                    }
                }
            });
            webview.getEngine().getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>() {

                @Override
                public void changed(ObservableValue<? extends Throwable> observable, Throwable oldValue, final Throwable newValue) {
                    System.out.println("Received exception: " + newValue.getMessage());
                }
            });
        });
    }

    public class JavaScriptCallBacks {

        /**
         * The arguments are copied into the outer fields because executeQuery(int) reads them from
         * there rather than taking them as parameters.
         */
        public void executeQuery(String username, String password) {
            Login.this.username = username;
            Login.this.password = password;
            Login.this.executeQuery(Constants.SERVICE_LOGIN);
        }

    }

    /**
     * Calls a page function named hideLoader with an empty-string argument, through the window
     * object captured when the page loaded.
     */
    private void hideLoader() {
        Platform.runLater(() -> {
            window.call("hideLoader", "");
        });
    }

    private void showLoader() {
        Platform.runLater(() -> {
            window.call("showLoader", "");
        });
    }
}
