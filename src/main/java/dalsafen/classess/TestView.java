/*
 * Runs one timed test session in a JavaFX window. initData loads the test and any saved answers,
 * then loads an HTML page into the WebView; the page's script renders each question and sends
 * answers back through the JavaScriptCallbacks object. Each answer becomes a UserAnswerBean,
 * scored against the Base64-decoded key, added to the list and written to the database with the
 * remaining time; the position counters then advance and playQuestion shows the next item. Some
 * questions play an MP3 prompt, count down and record a WAV into a per-test, per-user folder,
 * while Timelines drive the overall clock, the countdown and the recording clock. When the last
 * answer arrives or the clock reaches zero, the answers go to the Upload window as XML;
 * save-and-exit stops all media and opens a dashboard instead.
 */
package dalsafen.classess;

import com.google.gson.Gson;

import jaco.mp3.player_v2.MP3Player;
import jaco.mp3.player_v2.MP3PlayerListener;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import netscape.javascript.JSObject;

import org.jaudiotagger.audio.AudioFile;

import dalsafen.DalsaFen;
import dalsafen.database.DbHandler;
import dalsafen.media.Recorder;
import dalsafen.models.QuestionBean;
import dalsafen.models.SectionBean;
import dalsafen.models.TestJsonBean;
import dalsafen.models.UserAnswerBean;
import dalsafen.util.CommonUtilities;
import dalsafen.util.Constants;
import dalsafen.util.JavaScriptPTE;
import dalsafen.util.SharedPref;
import dalsafen.util.TimeWatch;

/**
 * FXML controller for the test screen; it also receives the end of each recording through onStop.
 */
public class TestView implements Initializable, Recorder.onRecordingStopListener {

    String test_id;
    TestJsonBean test;
    /**
     * currentSection indexes test.getSections() and inSectionCounter indexes that section's
     * question array. currentQuestion is the 1-based number of the item on screen, because
     * checkPreRequisites bumps it before each question is shown. totalQuestionsInSection is
     * refreshed by playQuestion.
     */
    int currentQuestion = 0, currentSection = 0, totalQuestion = 0, totalQuestionsInSection = 0, totalSections = 0, inSectionCounter = 0;
    TimeWatch watch;
    /**
     * Answers in the order given. On resume it is first filled from the database, and its size
     * gives the position to continue from.
     */
    List<UserAnswerBean> list = new ArrayList<UserAnswerBean>();
    DbHandler dbHandler;
    SectionBean currentSectionBean;
    QuestionBean question;
    MP3Player player;
    MP3Player beep;
    Gson gson;
    Recorder recorder;
    /**
     * Seconds left before recording starts, taken from the question's time1.
     */
    int countDownTime;
    /**
     * True when saved answers were found in initData; every later save is then an update.
     */
    boolean resumeCase = false;
    /**
     * Seconds left on the whole test: the test's total, or the saved value on resume.
     */
    private Integer timeLeft;
    private Timeline timeline;
    private Timeline recordingTimeline;
    private Timeline questionTime;
    private Timeline countDownTimerForRecording;
    /**
     * Seconds left in the current recording, taken from time2 and counted down by
     * recordingTimeline.
     */
    private int recordingTime;
    /**
     * In a fresh session the first save creates the database entry and later saves update it.
     */
    boolean isFirstTimeEntryDone = false;
    
    @FXML
    WebView webview;

    @FXML
    Button btn_action;

    @FXML
    Label test_time;

    @FXML
    ImageView imageview;

    @FXML
    AnchorPane ap;

    @FXML
    Label recording_time, s_no;

    @FXML
    Slider volune_slider;

    @FXML
    Label test_name_label, recording_timer;

    @FXML
    Label test_name;

    @FXML
    Button save_and_exit, submit;

    @FXML
    ProgressBar recording_progress;
    private Timeline progressTimeLine;

    String htmlHeader = "<!DOCTYPE html>\n"
            + "<html>\n"
            + "<head>\n"
            + "<title>Page Title</title>\n"
            + "</head>\n"
            + "<body>";
    String answer_div = "<div id=\"ans_section\"></div></body>";
    String htmlFooter = "</html>";
    String startDate = "";
    /**
     * initData extends this to useranswers/<test_id>/<user_id>/, and recordings are saved inside
     * it as <question_id>.wav.
     */
    String userAnswersFolder = "useranswers";
    JSObject window;
    /**
     * Exposed to the page script as window.app once the page has loaded.
     */
    JavaScriptCallbacks callbacks = new JavaScriptCallbacks();
    private int progressValue;
    private int rec_time;
    private AudioFile audioFile;
    private Task progressTask;
    private URL audioUrl;
    private FXMLLoader fxmlLoader;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        gson = new Gson();
        Image img = new Image(DalsaFen.class.getResource("mic.png").toString());
        imageview.setImage(img);
        // The mic image, recording label and progress bar stay hidden until a recording starts.
        setImageVisiblity(false);
        dbHandler = CommonUtilities.getDbHandler();

        Date d1 = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // startDate stamps the session start for generateXML; if formatting fails it stays empty.
        try {
            startDate = formatter.format(d1);
        } catch (Exception e) {

        }

        // Volume changes reach only the current question's player. The beep keeps its own volume,
        // and each new player reads the slider when it is created.
        volune_slider.valueProperty().addListener(new InvalidationListener() {

            @Override
            public void invalidated(Observable observable) {
                if (player != null) {
                    player.setVolume((int) volune_slider.getValue());
                }
            }
        });

        try {
            // beep.mp3 is resolved against the working directory and played at the start of each
            // recording.
            beep = new MP3Player(new File[]{new File("beep.mp3")});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this after the FXML is loaded and the view is in a window, because it uses
     * ap.getScene().getWindow(). It sets the totals and clock, prepares the answers folder,
     * restores saved progress, then starts the clock and the web page.
     */
    void initData(TestJsonBean test_json, String test_id) {
        test = test_json;
        totalQuestion = test.getTotalquestions();
        totalSections = test.getTotalsections();
        timeLeft = test.getTotal_time_in_sec();
        inSectionCounter = 0;
        Platform.runLater(()->{
            test_name.setText(test_json.getTest_name());
            recording_timer.setText("");
        });
        
        this.test_id = test_id;
        watch = TimeWatch.start();
        // For example, test_id "12" and user_id "5" give "useranswers/12/5/".
        userAnswersFolder = userAnswersFolder + "/" + test_id + "/" + SharedPref.getPrefVal("user_id") + "/";
        File file = new File(userAnswersFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        //Condition for return user result calculation.
        List<UserAnswerBean> uab = dbHandler.getUserAnswers(Integer.parseInt(test_id), Integer.parseInt(SharedPref.getPrefVal("user_id")));
        if (uab.size() > 0) {
            list.addAll(uab);
            currentQuestion = list.size();
            // The answered count is turned back into a section and an index. With sections of 3
            // and 4 questions and 5 saved answers, the loop takes 5 down to 2 and moves to section
            // 1. That resumes at index 2 of section 1, and checkPreRequisites shows it as item 6.
            inSectionCounter = currentQuestion;
            // the answered questions fill the first sections: go on in the section of the next one
            for (int size; inSectionCounter >= (size = gson.fromJson(test.getSections().get(currentSection), SectionBean.class)
                    .getQuestion_array().size()); currentSection++) {
                inSectionCounter -= size;
            }
            // On resume the saved remaining time replaces the test's full time.
            timeLeft = dbHandler.getUserTimeLeft(Integer.parseInt(test_id), Integer.parseInt(SharedPref.getPrefVal("user_id")));
            resumeCase = true;
        }
        startTestTime();
        setupWebView();
        // Closing the window ends the JVM directly; it does not pass through saveAndExit.
        ap.getScene().getWindow().setOnCloseRequest(new EventHandler<WindowEvent>() {

            @Override
            public void handle(WindowEvent event) {
                System.exit(0);
            }
        });
    }

    /**
     * Ticks once a second on the FX thread and shows the time left. With 3600 seconds left, the
     * 3600th tick reaches 0 and submits the test.
     */
    private void startTestTime() {
        timeline = new Timeline();
        timeline.setCycleCount(Animation.INDEFINITE);
        timeline.getKeyFrames().add(
                new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        timeLeft--;
                        boolean isTimeOver = (timeLeft == 0);
                        test_time.setText(CommonUtilities.timeConversion(timeLeft));
                        if (isTimeOver) {
                            submitTest();
                        }
                    }
                })
        );
        timeline.playFromStart();
    }

    /**
     * With time1 "10", the label reads 9, 8 and so on, one per second. The tenth tick reaches 0,
     * starts the recording and removes this timeline.
     */
    private void startCountDownTimerForRecording() {
        countDownTimerForRecording = new Timeline();
        countDownTimerForRecording.setCycleCount(Animation.INDEFINITE);
        countDownTimerForRecording.getKeyFrames().add(
                new KeyFrame(Duration.seconds(1), event -> {
                    countDownTime--;
                    boolean isTimeOver = (countDownTime == 0);
                    recording_timer.setText("Your recording will start in " + countDownTime + " seconds");
                    if (isTimeOver) {
                        startRecording();
                        stopCountDownTimerForRecording();
                    }
                })
        );

        countDownTimerForRecording.playFromStart();
    }

    /**
     * Setting the field to null lets the later null checks skip this timer.
     */
    private void stopCountDownTimerForRecording() {
        if (countDownTimerForRecording != null) {
            countDownTimerForRecording.stop();
            countDownTimerForRecording = null;
            recording_timer.setText("");
        }
    }

    /**
     * Next stays disabled until playQuestion re-enables it, which blocks double answers.
     */
    @FXML
    public void Next(ActionEvent event) {
        btn_action.setDisable(true);
        if (!question.getQues_type().equalsIgnoreCase("36")) {
            // For other types the page's getResult() is run. The answer is recorded and the test
            // advances only if the page calls app.setResult.
            webview.getEngine().executeScript("getResult()");
        } else {
            // Type 36 does not read from the page; setUserAnswerBean("") checks for the recording
            // file instead.
            setUserAnswerBean("");
            nextButtonFuctionality();
        }
    }

    /**
     * Stops the player, recorder, countdown and clock, and builds XML from every answer in the
     * list. It then opens Upload with that XML and hides the test window.
     */
    private void submitTest() {
        if (player != null) {
            player.stop();
        }
        if (recorder != null) {
            recorder.stopRecording();
        }
        if (countDownTimerForRecording != null) {
            countDownTimerForRecording.stop();
        }
        if (timeline != null) {
            timeline.stop();
        }
        currentQuestion = 0;
        String xml = CommonUtilities.generateXML(list, test.getTest_name(), startDate, SharedPref.getPrefVal("user_name"));
        // Creating the window is queued on the FX thread.
        Platform.runLater(() -> {
            try {
                FXMLLoader fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Upload.fxml"));
                Parent root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.setResizable(false);
                ((Upload) fxmlLoader.getController()).init(test, test_id, xml);
                stage.show();
                btn_action.getScene().getWindow().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Moves to the next index, or to index 0 of the next section after a section's last question.
     * For example, index 3 of 4 moves to the next section. If submit is already enabled, the
     * answer just recorded was for the last item, so the test is submitted instead of showing
     * another question.
     */
    private void nextButtonFuctionality() {
        Platform.runLater(() -> {
            if (inSectionCounter < totalQuestionsInSection - 1) {
                inSectionCounter++;
            } else if (inSectionCounter == totalQuestionsInSection - 1 && currentSection < totalSections) {
                currentSection++;
                inSectionCounter = 0;
            }
            if (!submit.isDisabled()) {
                submitTest();
            } else {
                playQuestion();
            }
        });
    }

    /**
     * Once the shown item is the last one, Next is disabled and submit enabled. The last answer
     * then goes through submitTest(ActionEvent), and nextButtonFuctionality later reads the
     * enabled submit button as "finished".
     */
    private void setNextButtonText() {
        Platform.runLater(() -> {
            if (currentQuestion == totalQuestion) {
                submit.setDisable(false);
                btn_action.setDisable(true);
            } else {
                submit.setDisable(true);
                btn_action.setText("Next");
            }
        });
    }

    /**
     * Runs at the start of playQuestion. It raises currentQuestion, capped at totalQuestion, and
     * stops the previous question's audio, recording and countdown.
     */
    private void checkPreRequisites() {
        if (currentQuestion < totalQuestion) {
            currentQuestion++;
        }
        setNextButtonText();
        if (player != null) {
            player.stop();
        }
        if (recorder != null) {
            recorder.stopRecording();
        }
        if (questionTime != null) {
            questionTime.stop();
        }

        if (countDownTimerForRecording != null) {
            countDownTimerForRecording.stop();
        }
    }

    /**
     * Queued with runLater so it can be called from outside the FX thread, as onStop may be.
     */
    private void setImageVisiblity(boolean visiblity) {
        Platform.runLater(() -> {
            imageview.setVisible(visiblity);
            recording_time.setVisible(visiblity);
            recording_progress.setVisible(visiblity);
        });
    }

    /**
     * Called when a Recorder stops. It hides the recording indicators and stops the seconds label.
     */
    @Override
    public void onStop(boolean wasInterrupted) {
        setImageVisiblity(false);
        stopRecodingTime();
        if (wasInterrupted) {

        } else {
            Platform.runLater(() -> {

            });
        }
    }

    private void stopRecodingTime() {
        if (recordingTimeline != null) {
            recordingTimeline.stop();
        }
    }

    /**
     * Starts the progress bar and counts recordingTime down on the label once a second, stopping
     * itself at 0.
     */
    private void starRecordingTime() {
        startProgressBar();
        recordingTimeline = new Timeline();
        recordingTimeline.setCycleCount(Animation.INDEFINITE);
        recordingTimeline.getKeyFrames().add(
                new KeyFrame(Duration.seconds(1), event -> {
                    recordingTime--;
                    boolean isTimeOver = (recordingTime == 0);
                    recording_time.setText(CommonUtilities.timeConversion(recordingTime));
                    if (isTimeOver) {
                        recording_time.setText("");
                        stopRecodingTime();
                    }
                })
        );
        recordingTimeline.playFromStart();
    }

    /**
     * Starts playback at the slider's volume. If time1 is a valid integer, the recording countdown
     * starts at once and runs alongside playback, not after it.
     */
    private void javaFxPlayerSetup(URL file) {
        player = new MP3Player(new URL[]{file});
        player.setVolume((int) volune_slider.getValue());
        player.play();
        if (CommonUtilities.isValidInteger(question.getTime1())) {
            countDownTime = Integer.parseInt(question.getTime1());
            startCountDownTimerForRecording();
        }

        // Non-listening types get a listener whose handlers are empty.
        if (!CommonUtilities.isQuestionTypeListening(question.getQues_type())) {
            player.addMP3PlayerListener(new MP3PlayerListener() {
                @Override
                public void onPlay(MP3Player player) {

                }

                @Override
                public void onPause(MP3Player player) {

                }

                @Override
                public void onStop(MP3Player player) {

                }

                @Override
                public void onSetVolume(MP3Player player, int volume) {

                }

                @Override
                public void onSetShuffle(MP3Player player, boolean shuffle) {

                }

                @Override
                public void onSetRepeat(MP3Player player, boolean repeat) {

                }

                @Override
                public void onComplete(MP3Player player) {
                }
            });
        }
    }

    /**
     * Loads test.html from resources. When loading succeeds it puts callbacks on the page as "app"
     * and shows the question. The listener stays attached, so any later successful load would call
     * playQuestion again.
     */
    private void setupWebView() {
        Platform.runLater(() -> {
            webview.getEngine().load(DalsaFen.class.getResource("test.html").toExternalForm());
            webview.setContextMenuEnabled(false);

            webview.getEngine().getLoadWorker().stateProperty().addListener(
                    new ChangeListener<Worker.State>() {
                        @Override
                        public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                            if (newState == Worker.State.SUCCEEDED) {
                                window = (JSObject) webview.getEngine().executeScript("window");
                                window.setMember("app", callbacks);
                                playQuestion();
                            }
                        }
                    });
        });
    }

    /**
     * The order matters: stop the previous media and count the item, reset the per-question watch,
     * then choose the question. The section JSON is parsed again on every call, and the question
     * is picked by inSectionCounter.
     */
    void playQuestion() {
        checkPreRequisites();
        startQuestionTimer();
        s_no.setText("Item " + currentQuestion + " of " + totalQuestion);
        System.out.println("Current Question " + currentQuestion);
        currentSectionBean = gson.fromJson(test.getSections().get(currentSection), SectionBean.class);
        totalQuestionsInSection = currentSectionBean.getQuestion_array().size();
        question = gson.fromJson(currentSectionBean.getQuestion_array().get(inSectionCounter), QuestionBean.class);
        System.out.println("Type " + question.getQues_type());
        String question_json = currentSectionBean.getQuestion_array().get(inSectionCounter).toString();

        audioUrl = null;
        // Audio is used only for types where shouldPlayQuestionAudio is true and when both the
        // folder name and the file name are non-empty.
        if (CommonUtilities.shouldPlayQuestionAudio(question.getQues_type())) {
            if (!question.getAudio_sol().isEmpty() && !question.getFolder_name().isEmpty()) {
                String url = "http://media.example/onlinetest/" + question.getFolder_name() + "/" + question.getAudio_sol();
                try {
                    URL curl = new URL(url);
                    // The multi-argument URI constructor rebuilds the address so it can be
                    // percent-encoded. For example, a file named "my file.mp3" becomes
                    // "my%20file.mp3".
                    URI uri = new URI(curl.getProtocol(), curl.getUserInfo(),
                            curl.getHost(), curl.getPort(), curl.getPath(), curl.getQuery(), curl.getRef());
                    audioUrl = uri.toURL();
                } catch (Exception ex) {
                    Logger.getLogger(TestView.class.getName()).log(Level.SEVERE, null, ex);
                }
                System.out.println(audioUrl.toString());
                javaFxPlayerSetup(audioUrl);
            }
        }

        // setupAnswerPortion gets the type, the raw question JSON, the passage and the question
        // text. The audio address is passed only for listening types with audio; everything else
        // gets an empty string.
        if (audioUrl != null) {
            if (CommonUtilities.isQuestionTypeListening(question.getQues_type())) {
                System.out.println("YO This One");
                Object[] k = new Object[]{question.getQues_type(), question_json, question.getPassage(), question.getQuestion(), audioUrl.toString()};
                window.call("setupAnswerPortion", k);
            } else {
                System.out.println("YO Else Part");
                Object[] k = new Object[]{question.getQues_type(), question_json, question.getPassage(), question.getQuestion(), ""};
                window.call("setupAnswerPortion", k);
            }
        } else {
            System.out.println("YO Else Part");
            Object[] k = new Object[]{question.getQues_type(), question_json, question.getPassage(), question.getQuestion(), ""};
            window.call("setupAnswerPortion", k);
        }
        // Re-enables the Next button that Next() disabled.
        btn_action.setDisable(false);
    }

    /**
     * Opens Dashboard.fxml when the "type" preference is empty and CMSDashboard.fxml otherwise,
     * maximized, then hides the test window.
     */
    private void startDashboard() {
        Platform.runLater(() -> {
            try {
                Image img = new Image(DalsaFen.class.getResource("pte_logo.png").toString());
                if(SharedPref.getPrefVal("type").isEmpty())
                    fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("Dashboard.fxml"));
                else
                    fxmlLoader = new FXMLLoader(DalsaFen.class.getResource("CMSDashboard.fxml"));
                Parent root1 = fxmlLoader.load();
                Stage stage = new Stage();
                stage.setScene(new Scene(root1));
                stage.setMaximized(true);
                stage.setTitle("Dashboard");
                stage.getIcons().add(img);
                // setAll replaces what add put there, so the icon list ends up with the logo once.
                stage.getIcons().setAll(img);
                stage.show();
                ap.getScene().getWindow().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * An empty answer counts as unattempted and is stored as "U". Time spent is measured from the
     * watch reset in playQuestion. The section id is the section's index as text.
     */
    public void setUserAnswerBean(String data) {
        UserAnswerBean bean = new UserAnswerBean();
        bean.setQueAttempted(!data.isEmpty());
        bean.setQuestion_id(Integer.parseInt(question.getQuestion_id()));
        bean.setQuestion_type(Integer.parseInt(question.getQues_type()));
        bean.setTest_id(Integer.parseInt(test_id));
        bean.setUser_id(Integer.parseInt(SharedPref.getPrefVal("user_id")));
        bean.setSection_id(currentSection + "");
        bean.setSpentTimeOnQuestion((int) watch.time(TimeUnit.SECONDS));

        // For type 36 the answer is "2" when the recording file exists; otherwise the question is
        // unattempted.
        if (Integer.parseInt(question.getQues_type()) == 36) {
            File f = new File(userAnswersFolder + question.getQuestion_id() + ".wav");
            if (f.exists()) {
                bean.setAnswer("2");
                bean.setResult_type(getCorrectAnswerResult(data.isEmpty() ? "U" : data));
            } else {
                bean.setAnswer("U");
                bean.setResult_type(Constants.UNATTEMPTED);
            }
        } else {
            bean.setAnswer(data.isEmpty() ? "U" : data);
            bean.setResult_type(getCorrectAnswerResult(data.isEmpty() ? "U" : data));
        }
        list.add(bean);
        // The whole list is saved each time, along with the clock's value at that moment. A
        // resumed session updates from its very first save.
        if (!resumeCase) {
            if (!isFirstTimeEntryDone) {
                dbHandler.createEntryUserAnswers(list, timeLeft);
                isFirstTimeEntryDone = true;
            } else {
                dbHandler.updateEntryUserAnswers(list, timeLeft);
            }
        } else {
            dbHandler.updateEntryUserAnswers(list, timeLeft);
        }
        System.out.println("Time spent on Question " + bean.getSpentTimeOnQuestion());
    }

    /**
     * Called when the countdown reaches 0. It beeps, shows the indicators and records for time2
     * seconds into <question_id>.wav, with this class told when the recording stops.
     */
    public void startRecording() {
        System.out.println("End of media");
        beep.play();
        setImageVisiblity(true);
        recordingTime = Integer.parseInt(question.getTime2());
        starRecordingTime();
        recorder = new Recorder(userAnswersFolder + question.getQuestion_id() + ".wav", question.getTime2(), TestView.this);
        recorder.execute();
    }

    /**
     * Restarts the watch so the time spent counts from when the question is shown.
     */
    public void startQuestionTimer() {
        watch.reset();
    }

    /**
     * Decodes the Base64 key with the platform charset; if decoding fails the key stays empty.
     * Each '^' becomes ',' and one leading and one trailing comma are trimmed, so "^A^B^" becomes
     * "A,B".
     */
    public String getCorrectAnswer() {
        String correctAnswer = "";
        try {
            correctAnswer = new String(Base64.getDecoder().decode(question.getAnswer()));
        } catch (Exception ex) {
            System.err.println("Answer not decoded");
        }
        if (!correctAnswer.isEmpty()) {
            if (correctAnswer.contains("^")) {

            }
            correctAnswer = correctAnswer.replace("^", ",");
            if (correctAnswer.length() > 0) {
                if (correctAnswer.charAt(0) == ',') {
                    correctAnswer = correctAnswer.substring(1);
                }
                if (correctAnswer.charAt(correctAnswer.length() - 1) == ',') {
                    correctAnswer = correctAnswer.substring(0, correctAnswer.length() - 1);
                }
            }

        }
        return correctAnswer;
    }

    /**
     * "u" in any case means unattempted, except for type 36. The listed types compare answers
     * ignoring case, so with key "A,B" the answer "a,b" is CORRECT and "B,A" is INCORRECT. Types
     * 36 and 23–26 always score INCORRECT, and any other type stays UNATTEMPTED.
     */
    public int getCorrectAnswerResult(String data) {
        int result = Constants.UNATTEMPTED;
        if (data.equalsIgnoreCase("u") && Integer.parseInt(question.getQues_type()) != 36) {
            return Constants.UNATTEMPTED;
        }
        String correctAnswer = getCorrectAnswer();
        System.out.println("Correct Answer " + correctAnswer);
        switch (Integer.parseInt(question.getQues_type())) {
            case 9:
            case 0:
            case 1:
            case 27:
            case 28:
            case 20:
            case 21:
            case 22:
                result = data.equalsIgnoreCase(correctAnswer) ? Constants.CORRECT : Constants.INCORRECT;
                break;

            case 36:
                result = Constants.INCORRECT;
                break;
            case 23:
            case 24:
            case 25:
            case 26:
                result = Constants.INCORRECT;
                break;
        }
        return result;
    }

    /**
     * Stops all media and timers without submitting. The database keeps the answers saved so far,
     * with the time left as it was at the last save.
     */
    @FXML
    public void saveAndExit(ActionEvent ae) {
        if (player != null) {
            player.stop();
        }
        if (recorder != null) {
            recorder.stopRecording();
        }
        if (questionTime != null) {
            questionTime.stop();
        }

        if (countDownTimerForRecording != null) {
            countDownTimerForRecording.stop();
        }
        if (timeline != null) {
            timeline.stop();
        }
        startDashboard();
    }

    /**
     * Goes through Next, so the last answer is collected before nextButtonFuctionality sees submit
     * enabled and submits.
     */
    @FXML
    public void submitTest(ActionEvent ae) {
        Next(null);
    }

    /**
     * progressProperty is unbound first because a bound property cannot be set. The background
     * task then drives the bar through updateProgress, whose values are delivered on the FX
     * thread.
     */
    private void startProgressBar() {
        progressTask = createWorker();
        recording_progress.progressProperty().unbind();
        recording_progress.setProgress(0);
        recording_progress.progressProperty().bind(progressTask.progressProperty());

        progressTask.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                System.out.println(newValue);
            }
        });
        new Thread(progressTask).start();
    }

    //TASK
    public Task createWorker() {
        // Copied so the loop length stays fixed while recordingTime counts down. With 40, the bar
        // moves 1/40 each second up to full.
        rec_time = recordingTime;
        return new Task() {
            @Override
            protected Object call() throws Exception {
                for (int i = 1; i <= rec_time; i++) {
                    Thread.sleep(1000);
                    updateMessage("1000 milliseconds");
                    updateProgress(i, rec_time);
                }
                return true;
            }
        };
    }

    /**
     * The page calls these public methods as app.setResult, app.answerPortion and app.log.
     */
    public class JavaScriptCallbacks {

        /**
         * Records the page's answer, then advances or submits.
         */
        public void setResult(String msg) {
            setUserAnswerBean(msg);
            System.out.println("data is " + msg);
            nextButtonFuctionality();
        }

        /**
         * type must be numeric text, because parseInt throws otherwise.
         */
        public String answerPortion(String type, String data) {
            return JavaScriptPTE.getAnswerPortionNew(Integer.parseInt(type), data);
        }

        public void log(String message) {
            System.out.println(message);
        }
    }
}
