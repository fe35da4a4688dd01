/*
 * Drives a headphone-check screen: it loads a bundled HTML page into a WebView and, once loading
 * succeeds, exposes an inner callbacks object to the page's JavaScript as "app". The page plays
 * audio through play and stop, which replace or discard the shared MP3Player field. Through
 * clicked, the page stops audio, hides the window and notifies an optional next-click listener.
 * Closing the window also stops playback before hiding it.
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

public class HeadphoneCheck implements Initializable {

    @FXML
    WebView webview;
    JSObject window;
    JavaScriptCallbacks callbacks = new JavaScriptCallbacks();
    @FXML
    AnchorPane ap;
    MP3Player player;
    private onNextClickListener nextClickListener;
    String filename = "sampleaudio.mp3";

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Deferred with runLater because while initialize runs the pane is not yet attached to a
        // scene, so getScene() would return null.
        Platform.runLater(() -> {
            ap.getScene().getWindow().setOnCloseRequest(event -> {
                stopPlayer();
                ap.getScene().getWindow().hide();
            });
        });
        // This first player holds no files; play() stops it and replaces it with one built for the
        // sample file.
        player = new MP3Player();
        intiWebView();
    }

    private void intiWebView() {
        Platform.runLater(() -> {
            webview.getEngine().load(DalsaFen.class.getResource("HeadphoneCheck.html").toExternalForm());
            // "app" is injected only when a load reaches SUCCEEDED, so the page's scripts can call
            // back into Java only after loading has finished.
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

    /**
     * Audio stops at once, but the hide is only queued, so the listener's onNextClicked runs
     * before the window is actually hidden.
     */
    private void nextClicked() {
        stopPlayer();
        Platform.runLater(() -> {
            ap.getScene().getWindow().hide();
        });
        if (nextClickListener != null) {
            nextClickListener.onNextClicked();
        }
    }

    /**
     * Public class and public methods, so that the WebView JavaScript bridge can call them on the
     * object registered as "app".
     */
    public class JavaScriptCallbacks {

        public void clicked() {
            nextClicked();
        }

        /**
         * The relative filename resolves against the process working directory. stopPlayer runs
         * first so that only one player is ever playing.
         */
        public void play() {
            File file = new File(filename);
            stopPlayer();
            player = new MP3Player(new File[]{file});
            player.play();
        }

        public void stop() {
            stopPlayer();
        }
    }

    /**
     * Nulling the field makes repeated calls, such as a close after next was clicked, do nothing.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }
}
