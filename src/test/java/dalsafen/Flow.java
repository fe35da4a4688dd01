package dalsafen;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import dalsafen.util.SharedPref;

/**
 * Runs the program's screens in the test JVM: starts JavaFX and the exam portal stand-in (stubs/portal/server.py,
 * reached as the program's HTTP and HTTPS proxy, as stubs/run does) and drives the pages the way a user would.
 */
public class Flow {
    static Process portal;
    static int port;
    public static Path state;

    /** Each screen test starts with no window open and no login, and leaves none. */
    @BeforeEach
    @AfterEach
    void closeAll() throws Exception {
        start();
        reset();
    }

    public static synchronized void start() throws Exception {
        if (state != null) {
            return;
        }
        Files.deleteIfExists(Path.of("user_answers.db"));
        delete(Path.of("useranswers"));
        state = Files.createTempDirectory("portal");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        startPortal();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        System.setProperty("javax.net.ssl.trustStore", state.resolve("truststore.jks").toString());
        // an afternoon here, so that a time written on a 12-hour clock shows
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - LocalTime.now(ZoneOffset.UTC).getHour())));
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
        Runtime.getRuntime().addShutdownHook(new Thread(Flow::stopPortal));
    }

    static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    public static void startPortal() throws Exception {
        portal = new ProcessBuilder("python3", System.getProperty("basedir") + "/stubs/portal/server.py",
                "--port", String.valueOf(port), "--state", state.toString())
                .redirectErrorStream(true).redirectOutput(state.resolve("portal.log").toFile()).start();
        until("the portal stand-in", () -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            }
        }, false);
    }

    public static void stopPortal() {
        portal.destroy();
        try {
            portal.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static <T> T fx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get(30, TimeUnit.SECONDS);
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        until(what, condition, true);
    }

    static void until(String what, Callable<Boolean> condition, boolean onFx) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            try {
                if (Boolean.TRUE.equals(onFx ? fx(condition) : condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(200);
        }
    }

    /** The showing window whose page (or, with "", any scene) holds the node, once its page is loaded and bound. */
    static Scene scene(String page, String node) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window.getScene() != null && window.getScene().lookup(node) != null) {
                WebView view = (WebView) window.getScene().lookup("#webview");
                if (page.isEmpty() || view != null && String.valueOf(view.getEngine().getLocation()).endsWith("/" + page)
                        && Boolean.TRUE.equals(view.getEngine().executeScript("window.app !== undefined"))) {
                    return window.getScene();
                }
            }
        }
        return null;
    }

    public static WebEngine page(String page) throws Exception {
        until(page, () -> scene(page, "#webview") != null);
        return fx(() -> ((WebView) scene(page, "#webview").lookup("#webview")).getEngine());
    }

    public static Object js(String page, String script) throws Exception {
        WebEngine engine = page(page);
        return fx(() -> engine.executeScript(script));
    }

    /** Waits until the page's script gives a text holding what. */
    public static void shows(String page, String script, String what) throws Exception {
        WebEngine engine = page(page);
        until(page + " showing " + what, () -> String.valueOf(engine.executeScript(script)).contains(what));
    }

    public static boolean showing(String page) throws Exception {
        return fx(() -> scene(page, "#webview") != null);
    }

    public static <T extends Node> T node(String id) throws Exception {
        until(id, () -> scene("", id) != null);
        return fx(() -> (T) scene("", id).lookup(id));
    }

    public static void fire(String button) throws Exception {
        Button b = node(button);
        until(button + " enabled", () -> !b.isDisabled());
        fx(() -> {
            b.fire();
            return null;
        });
    }

    /** The header and text of the alert the program shows; closes it. */
    public static String alert() throws Exception {
        until("an alert", () -> scene("", ".dialog-pane") != null);
        return fx(() -> {
            DialogPane pane = (DialogPane) scene("", ".dialog-pane").getRoot();
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return pane.getHeaderText() + ": " + pane.getContentText();
        });
    }

    /** The message of the Swing message dialog the program shows; closes it. */
    public static String message() throws Exception {
        String[] message = new String[1];
        until("a message dialog", () -> {
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog) {
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    message[0] = String.valueOf(pane.getMessage());
                    SwingUtilities.invokeLater(window::dispose);
                    return true;
                }
            }
            return false;
        }, false);
        return message[0];
    }

    public static void closeWindows() throws Exception {
        fx(() -> {
            for (Window window : Window.getWindows().toArray(new Window[0])) {
                window.hide();
            }
            return null;
        });
    }

    /** Closes every window and forgets the login. */
    public static void reset() throws Exception {
        closeWindows();
        for (String key : new String[]{"name", "user_id", "user_name", "profile_pic", "domain", "type"}) {
            SharedPref.setPrefVal(key, "");
        }
    }

    /** Opens the login screen as the program does at its start. */
    public static void open() throws Exception {
        fx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(FXMLLoader.load(DalsaFen.class.getResource("Login.fxml"))));
            stage.show();
            return null;
        });
    }

    public static void login(String user, String password) throws Exception {
        open();
        js("login.html", "document.getElementById('user').value = '" + user + "';"
                + "document.getElementById('password').value = '" + password + "'; login();");
    }

    /** What the portal stand-in keeps: its state.json, or the state it starts from. */
    public static JsonObject portalState() throws IOException {
        Path path = state.resolve("state.json");
        return JsonParser.parseString(Files.exists(path) ? Files.readString(path) : "{\"next_ttaken\": 1, \"takings\": {}}").getAsJsonObject();
    }

    /** The requests the portal stand-in was sent, as it logs them. */
    public static String portalLog() throws IOException {
        return Files.readString(state.resolve("portal.log"));
    }

    /** Whether answers were sent with the afternoon start time that this JVM's clock gives. */
    public static boolean startedThisAfternoon(String xml) {
        return xml.matches("(?s).*starttime=\"[-0-9]+ 1[45]:.*");
    }

    public static String browserLog() throws IOException {
        Path log = Path.of(System.getenv("BROWSER_LOG"));
        return Files.exists(log) ? Files.readString(log) : "";
    }
}
