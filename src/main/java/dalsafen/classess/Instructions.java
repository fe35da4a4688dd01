/*
 * JavaFX controller that shows an HTML instruction page in a WebView and lets that page's script
 * drive audio recording and playback. Once the page has loaded, a JavaScriptCallbacks object is
 * exposed as window.app, so the page's clicked, record, playback and stop calls reach the
 * controller. Recording targets test.wav through InstructionRecordingChecker, and playback plays
 * test.mp3 and then calls the page function f. Both files are deleted when the controller
 * initializes.
 */
package dalsafen.classess;

import jaco.mp3.player_v2.MP3Player;

import java.io.File;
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

import dalsafen.DalsaFen;
import dalsafen.listeners.onNextClickListener;
import dalsafen.media.InstructionRecordingChecker;

public class Instructions implements Initializable {

    /**
     * Stays null until the page reaches SUCCEEDED; playRecording calls into it, so playback relies
     * on the page having loaded.
     */
    JSObject window;
    JavaScriptCallbacks callbacks = new JavaScriptCallbacks();
    @FXML
    AnchorPane ap;
    MP3Player player;
    @FXML
    WebView webview;
    private onNextClickListener nextClickListener;
    String filename = "test.wav";
    InstructionRecordingChecker recording;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred because the AnchorPane is not yet in a scene while initialize runs, so
        // getScene() would return null here.
        Platform.runLater(() -> {
            ap.getScene().getWindow().setOnCloseRequest(event -> ap.getScene().getWindow().hide());
        });
        // Runs before the page loads, so stale test.mp3 or test.wav files cannot be played back.
        deleteFiles();
        intiwebview();
    }

    private void intiwebview() {
        Platform.runLater(() -> {
            webview.getEngine().load(DalsaFen.class.getResource("Instructions.html").toExternalForm());
            // load is asynchronous, so this listener is still registered in time to see the
            // SUCCEEDED state; every successful load sets app again.
            webview.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue observable, Worker.State oldState, Worker.State newState) {
                    if (newState == Worker.State.SUCCEEDED) {
                        window = (JSObject) webview.getEngine().executeScript("window");
                        window.setMember("app", callbacks);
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

    public void setNextClickListener(onNextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    private void nextClicked() {
        // The listener is notified right away, before the queued hide runs.
        Platform.runLater(() -> {
            ap.getScene().getWindow().hide();
        });
        if (nextClickListener != null) {
            nextClickListener.onNextClicked();
        }
    }

    /**
     * Inner non-static class, so each public method the page calls reaches this controller's
     * instance.
     */
    public class JavaScriptCallbacks {

        public void clicked() {
            nextClicked();
        }

        public void record() {
            startRecording();
        }

        public void playback() {
            playRecording();
        }

        public void stop() {
            stopRecording();
        }
    }

    public void startRecording() {
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }
        // A fresh checker replaces any earlier one, so stopRecording always acts on the latest
        // recording.
        recording = new InstructionRecordingChecker(filename, "7", null);
        recording.execute();
    }

    public void playRecording() {
        // Stops the previous player so two playbacks never overlap.
        if (player != null) {
            player.stop();

        }
        player = new MP3Player(new File[]{new File("test.mp3")});
        player.play();
        Platform.runLater(() -> {
            // Calls the page's f with an empty string right after play() returns.
            window.call("f", "");
        });
    }

    public void stopRecording() {
        if (recording != null) {
            recording.stopRecording();
        }
    }

    private void deleteFiles() {
        File file = new File("test.mp3");
        File f = new File("test.wav");
        if (file.exists()) {
            file.delete();
        }
        if (f.exists()) {
            f.delete();
        }
    }
}
