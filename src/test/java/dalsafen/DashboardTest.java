package dalsafen;

import static dalsafen.Flow.js;
import static dalsafen.Flow.shows;
import static dalsafen.Flow.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import dalsafen.classess.CMSDashboard;
import dalsafen.classess.Feedback;
import dalsafen.models.UserAnswerBean;
import dalsafen.res.values.Strings;
import dalsafen.util.CommonUtilities;

class DashboardTest extends Flow {

    static final String ROWS = "Array.from(document.querySelectorAll('#%s .test_line, #%1$s .listing-detail'))"
            + ".map(l => l.innerText.replace(/\\s+/g, ' ').trim()).join('|')";

    /** Answers saved on this machine for the first questions of a test, as TestView saves them. */
    static void saveAnswers(int test, int user, int count) {
        List<UserAnswerBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            UserAnswerBean bean = new UserAnswerBean();
            bean.setTest_id(test);
            bean.setUser_id(user);
            bean.setSection_id("0");
            bean.setQuestion_id(i);
            bean.setAnswer("U");
            list.add(bean);
        }
        CommonUtilities.getDbHandler().createEntryUserAnswers(list, 100);
    }

    @Test
    void eachSectionListsItsTestsWithTheButtonTheirStateGives() throws Exception {
        saveAnswers(5201, 1001, 1);
        saveAnswers(5202, 1001, 1);
        Flow.login("student1", "pass123");
        shows("newdashboard.html", String.format(ROWS, "speaking"), "Speaking Test 1 Take Test|Speaking Test 2 Buy");

        js("newdashboard.html", "openTab('reading')");
        shows("newdashboard.html", String.format(ROWS, "reading"), "Reading Test 1 Resume|Reading Test 2 Upload");

        js("newdashboard.html", "openTab('mock')");
        shows("newdashboard.html", String.format(ROWS, "mock"),
                "PTE Full Mock Tests 4 Tests Attempted 0 of 4 Tests|PTE Practice Pack 2 Tests Attempted 0 of 2 Tests");
    }

    @Test
    void buyOnALockedTestOpensThePackLink() throws Exception {
        Flow.login("student1", "pass123");
        shows("newdashboard.html", String.format(ROWS, "speaking"), "Speaking Test 2 Buy");
        js("newdashboard.html", "takeTest('5002')");
        until("the pack link", () -> Flow.browserLog().contains("http://www.portal.example/plans-pricing/28"));
    }

    @Test
    void feedbackIsSentAndThePortalsReplyShown() throws Exception {
        Flow.login("student1", "pass123");
        js("newdashboard.html", "app.feedback()");
        js("feedback.html", "document.getElementById('rating').value = '4';"
                + "document.getElementById('message').value = 'Clear questions'; document.getElementById('send').click()");
        assertEquals("Reply from ExamPortal: Thank you for your feedback", Flow.alert());
        until("the feedback window to close", () -> Flow.scene("feedback.html", "#webview") == null);
        assertEquals("{\"user_id\": \"1001\", \"rating\": \"4\", \"comment\": \"Clear questions\"}",
                Files.readString(Flow.state.resolve("feedback.jsonl")).trim());

        new Feedback().onWebResponse("<html>Bad Gateway</html>", 109);
        assertTrue(Flow.alert().startsWith("Something went wrong"));
    }

    @Test
    void aCentresAssignmentsShowTheirStatesOpenTheirAnalysisAndUploadAFinishedTest() throws Exception {
        JsonObject state = Flow.portalState();
        state.getAsJsonObject("takings").add("900", JsonParser.parseString("{\"user_id\": \"2001\", \"test_id\": \"5001\", \"xml\": \"900.xml\"}"));
        Files.writeString(Flow.state.resolve("state.json"), state.toString());
        saveAnswers(5101, 2001, 2);
        saveAnswers(5202, 2001, 1);

        Flow.login("centre1", "centre123");
        String rows = "Array.from(document.querySelectorAll('#data tr')).map(r => r.cells[0].innerText + ' ' + r.cells[4].innerText.trim()).join('|')";
        shows("CMSDashboard.html", rows,
                "Speaking Test 1 Analysis|Listening Test 1 Resume|Reading Test 1 Time Over|Writing Test 1 Upcoming|Reading Test 2 Upload Test");

        js("CMSDashboard.html", "takeTest('5001')");
        until("the analysis link", () -> Flow.browserLog().contains("http://portal.example/pte/analysis?test_taken_id=900"));

        js("CMSDashboard.html", "takeTest('5202')");
        js("Instructions.html", "app.clicked()");
        Label status = Flow.node("#status");
        until("the upload to finish", () -> status.getText().equals(Strings.success_test_uploaded));
        shows("CMSDashboard.html", rows, "Reading Test 2 Analysis");
        assertTrue(Flow.startedThisAfternoon(Files.readString(TakeTestTest.submission("centre1", "5202"))));

        js("CMSDashboard.html", "app.feedback()");
        Flow.page("feedback.html");
    }

    @Test
    void aCentresListThatKeepsFailingIsAskedForAgainThreeTimesThenAnErrorShown() throws Exception {
        int[] asked = {0};
        CMSDashboard cms = new CMSDashboard() {
            @Override
            public void executeQuery(int operation) {
                assertTrue(++asked[0] <= 3, "the list is asked for again and again");
                onWebResponse("<html>Bad Gateway</html>", operation);
            }
        };
        cms.onWebResponse("<html>Bad Gateway</html>", 110);
        assertEquals(3, asked[0]);
        assertEquals("Connection Error: Please check your internet connection", Flow.alert());
    }
}
