package dalsafen.classess;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.util.Duration;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import dalsafen.DalsaFen;
import dalsafen.listeners.OnWebResponse;
import dalsafen.models.TestJsonBean;
import dalsafen.network.CallAddr;
import dalsafen.res.values.Strings;
import dalsafen.util.CommonUtilities;
import dalsafen.util.Constants;
import dalsafen.util.SharedPref;
import dalsafen.util.URLS;

/**
 * FXML Controller class: sends a finished test in the steps GENERATE_TTAKEN, SEND_TEST_XML and, where the test
 * has recordings, SEND_TEST_ZIP; Retry repeats the step that failed.
 */
public class Upload implements Initializable, OnWebResponse {

    @FXML
    AnchorPane ap;
    @FXML
    Label test_name, status;
    @FXML
    ProgressBar progress;
    @FXML
    Button retry;

    TestJsonBean test;
    String test_id;
    String xml;
    int failedStep;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        retry.setVisible(false);
    }

    public void init(TestJsonBean test, String test_id, String xml) {
        this.test = test;
        this.test_id = test_id;
        this.xml = xml;
        updateUI(Constants.UI_TEST_NAME, test.getTest_name());
        executeQuery(Constants.GENERATE_TTAKEN);
    }

    private void executeQuery(int step) {
        Platform.runLater(() -> retry.setVisible(false));
        FormBody.Builder body = new FormBody.Builder();
        body.add(Constants.USER_ID, SharedPref.getPrefVal(Constants.USER_ID));
        body.add("test_id", test_id);
        switch (step) {
            case Constants.GENERATE_TTAKEN:
                updateUI(Constants.UI_TEST_UPLOAD_STATUS, Strings.work_uploading_test);
                new CallAddr(URLS.base_url + URLS.generate_ttaken, body, step, this).executeQuery();
                break;
            case Constants.SEND_TEST_XML:
                updateUI(Constants.UI_TEST_UPLOAD_STATUS, Strings.work_uploading_test);
                body.add("test_taken_id", test.getTest_taken_id());
                body.add("xml", xml);
                new CallAddr(URLS.base_url + URLS.upload_xml, body, step, this).executeQuery();
                break;
            case Constants.SEND_TEST_ZIP:
                updateUI(Constants.UI_TEST_UPLOAD_STATUS, Strings.work_uploading_audio_zip);
                new Thread(() -> onWebResponse(sendAnswerZip(), step)).start();
                break;
        }
    }

    @Override
    public void onWebResponse(String result, int serviceType) {
        if (!CommonUtilities.checkSuccess(result)) {
            failedStep = serviceType;
            updateUI(Constants.UI_TEST_UPLOAD_STATUS, Strings.error_upload_failed);
            Platform.runLater(() -> retry.setVisible(true));
            return;
        }
        switch (serviceType) {
            case Constants.GENERATE_TTAKEN:
                test.setTest_taken_id(JsonParser.parseString(result).getAsJsonObject().get("test_taken_id").getAsString());
                executeQuery(Constants.SEND_TEST_XML);
                break;
            case Constants.SEND_TEST_XML:
                updateUI(Constants.UI_TEST_UPLOAD_STATUS, Strings.success_answer_uploaded);
                if (zipAnswers()) {
                    executeQuery(Constants.SEND_TEST_ZIP);
                } else {
                    uploadFinished();
                }
                break;
            case Constants.SEND_TEST_ZIP:
                updateUI(Constants.UI_TEST_UPLOAD_STATUS, Strings.success_audio_uploaded);
                uploadFinished();
                break;
        }
    }

    @FXML
    public void retry(ActionEvent ae) {
        executeQuery(failedStep);
    }

    private String answerFolder() {
        return Constants.USER_ANSWER_FOLDER + "/" + test_id + "/" + SharedPref.getPrefVal(Constants.USER_ID);
    }

    /**
     * Zips the recordings of this test into transfer.zip in its folder; false when it has none.
     */
    private boolean zipAnswers() {
        File[] recordings = new File(answerFolder()).listFiles((dir, name) -> name.endsWith(".wav"));
        if (recordings == null || recordings.length == 0) {
            return false;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(answerFolder() + "/transfer.zip"))) {
            for (File recording : recordings) {
                zip.putNextEntry(new ZipEntry(recording.getName()));
                Files.copy(recording.toPath(), zip);
                zip.closeEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonUtilities.isAnswerZipAvailable(Integer.parseInt(test_id), SharedPref.getPrefVal(Constants.USER_ID));
    }

    private String sendAnswerZip() {
        File zip = new File(answerFolder() + "/transfer.zip");
        RequestBody file = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/zip");
            }

            @Override
            public long contentLength() {
                return zip.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws java.io.IOException {
                byte[] bytes = Files.readAllBytes(zip.toPath());
                for (int sent = 0; sent < bytes.length; sent += 8192) {
                    sink.write(bytes, sent, Math.min(8192, bytes.length - sent));
                    updateUI(Constants.UI_AUDIO_UPLOAD_PROGRESS, (double) (sent + 8192) / bytes.length);
                }
            }
        };
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(Constants.USER_ID, SharedPref.getPrefVal(Constants.USER_ID))
                .addFormDataPart("test_id", test_id)
                .addFormDataPart("test_taken_id", test.getTest_taken_id())
                .addFormDataPart("file", zip.getName(), file)
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(URLS.upload_answer_zip).post(body).build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void updateUI(int what, Object value) {
        Platform.runLater(() -> {
            switch (what) {
                case Constants.UI_TEST_NAME:
                    test_name.setText((String) value);
                    break;
                case Constants.UI_TEST_UPLOAD_STATUS:
                    status.setText((String) value);
                    break;
                case Constants.UI_AUDIO_UPLOAD_PROGRESS:
                    progress.setProgress(Math.min(1, (Double) value));
                    break;
            }
        });
    }

    private void uploadFinished() {
        updateUI(Constants.UI_TEST_UPLOAD_STATUS, Strings.success_test_uploaded);
        Platform.runLater(() -> {
            progress.setProgress(1);
            PauseTransition pause = new PauseTransition(Duration.seconds(2));
            pause.setOnFinished(event -> startDashboard());
            pause.play();
        });
    }

    private void startDashboard() {
        try {
            Image img = new Image(DalsaFen.class.getResource("pte_logo.png").toString());
            FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource(
                    SharedPref.getPrefVal(Constants.TYPE).isEmpty() ? "Dashboard.fxml" : "CMSDashboard.fxml"));
            Parent root1 = fxmlLoader.load();
            Stage stage = new Stage();
            stage.setScene(new Scene(root1));
            stage.setMaximized(true);
            stage.setTitle("Dashboard");
            stage.getIcons().setAll(img);
            stage.show();
            ap.getScene().getWindow().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
