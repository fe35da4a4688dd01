package dalsafen;

import static dalsafen.Flow.fx;
import static dalsafen.Flow.js;
import static dalsafen.Flow.page;
import static dalsafen.Flow.shows;
import static dalsafen.Flow.showing;
import static dalsafen.Flow.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import dalsafen.util.SharedPref;

class StartAndLoginTest extends Flow {

    @Test
    void theStartOpensTheLoginScreen() throws Exception {
        fx(() -> {
            new DalsaFen().start(new Stage());
            return null;
        });
        assertNotNull(js("login.html", "document.getElementById('login')"));
    }

    @Test
    void aWrongPasswordShowsThePortalsMessageAndKeepsNoLogin() throws Exception {
        Flow.login("student3", "wrong");
        assertEquals("Invalid username or password", Flow.message());
        assertEquals("", SharedPref.getPrefVal("user_id"));
    }

    @Test
    void aStudentLogsInToTheDashboardIsRememberedAndLogsOut() throws Exception {
        Flow.login("student3", "pass789");
        shows("newdashboard.html", "document.getElementById('greeting').textContent", "Chandra");
        assertEquals("1003", SharedPref.getPrefVal("user_id"));
        assertEquals("student3", SharedPref.getPrefVal("user_name"));
        String log = Flow.portalLog();
        assertTrue(log.contains("CONNECT examsite.example:443") && !log.contains("POST http://examsite.example"), "the login went in the clear");

        Flow.closeWindows();
        Flow.open();
        page("newdashboard.html");
        until("the login screen to close", () -> Flow.scene("login.html", "#webview") == null);

        js("newdashboard.html", "app.logOut()");
        page("login.html");
        assertEquals("", SharedPref.getPrefVal("user_id"));
        assertFalse(showing("newdashboard.html"));
    }

    @Test
    void aCentreUserGetsTheirAssignmentsInstead() throws Exception {
        Flow.login("centre2", "centre456");
        shows("CMSDashboard.html", "document.getElementById('message').textContent", "No tests have been assigned to you yet");
        assertEquals("centre", SharedPref.getPrefVal("type"));
        assertEquals("centre2.example", SharedPref.getPrefVal("domain"));

        Flow.fire("#logOutButton");
        page("login.html");
        assertEquals("", SharedPref.getPrefVal("type"));
    }
}
