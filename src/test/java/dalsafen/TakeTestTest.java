package dalsafen;

import static dalsafen.Flow.fire;
import static dalsafen.Flow.js;
import static dalsafen.Flow.node;
import static dalsafen.Flow.shows;
import static dalsafen.Flow.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import dalsafen.models.UserAnswerBean;
import dalsafen.res.values.Strings;
import dalsafen.util.CommonUtilities;

class TakeTestTest extends Flow {

    static final String ROWS = DashboardTest.ROWS;

    static void item(String text) throws Exception {
        Label label = node("#s_no");
        until(text, () -> label.getText().equals(text));
    }

    static void open(String user, String password, String tab, String row, String test) throws Exception {
        Flow.login(user, password);
        js("newdashboard.html", "openTab('" + tab + "')");
        shows("newdashboard.html", String.format(ROWS, tab), row);
        js("newdashboard.html", "takeTest('" + test + "')");
    }

    /** The file in which the portal keeps the answers it was sent for the user's test. */
    static Path submission(String user, String test) throws Exception {
        try (Stream<Path> files = Files.list(Flow.state.resolve("submissions"))) {
            for (Path xml : files.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(xml);
                if (text.contains("username=\"" + user + "\"") && text.contains("id=\"" + test + "\"")) {
                    return xml;
                }
            }
        }
        throw new AssertionError("no answers sent for " + user + "'s test " + test);
    }

    static String submitted(String user, String test) throws Exception {
        return Files.readString(submission(user, test));
    }

    static String answer(String qid, String answer, int result) {
        return "qid=\"" + qid + "\">\n        <useranswer>" + answer + "</useranswer>\n        <result>" + result + "</result>";
    }

    static void uploaded(String tab, String row) throws Exception {
        Label status = node("#status");
        until("the upload to finish", () -> status.getText().equals(Strings.success_test_uploaded));
        js("newdashboard.html", "openTab('" + tab + "')");
        shows("newdashboard.html", String.format(ROWS, tab), row);
    }

    @Test
    void aReadingTestTakesEachAnswerTypeScoresAndUploadsIt() throws Exception {
        open("student2", "pass456", "reading", "Reading Test 1 Take Test", "5201");
        item("Item 1 of 3");
        js("test.html", "document.getElementById('a2').checked = true");
        fire("#btn_action");
        item("Item 2 of 3");
        js("test.html", "document.getElementById('a0').checked = true; document.getElementById('a2').checked = true");
        fire("#btn_action");
        item("Item 3 of 3");
        js("test.html", "document.getElementById('a0').value = 'Paris'; document.getElementById('a1').value = 'rome'");
        fire("#submit");

        uploaded("reading", "Reading Test 1 Analysis");
        String xml = submitted("student2", "5201");
        assertTrue(xml.contains(answer("52011", "3", 1)), xml);
        assertTrue(xml.contains(answer("52012", "1,3", 2)), xml);
        assertTrue(xml.contains(answer("52013", "Paris,rome", 1)), xml);
        assertTrue(Flow.startedThisAfternoon(xml), xml);

        js("newdashboard.html", "takeTest('5201')");
        until("the analysis link", () -> Flow.browserLog().contains("http://portal.example/pte/analysis?test_taken_id="));
    }

    @Test
    void aListeningTestIsSavedAndResumedAtTheNextQuestionWithTheTimeLeft() throws Exception {
        open("student4", "pass321", "listening", "Listening Test 1 Take Test", "5101");
        js("HeadphoneCheck.html", "app.play(); app.stop(); app.clicked()");
        item("Item 1 of 5");
        shows("test.html", "document.getElementById('audio').textContent", "lecture.mp3");
        js("test.html", "document.getElementById('textarea').value = 'About the climate'");
        fire("#btn_action");
        item("Item 2 of 5");
        fire("#save_and_exit");

        js("newdashboard.html", "openTab('listening')");
        shows("newdashboard.html", String.format(ROWS, "listening"), "Listening Test 1 Resume");
        List<UserAnswerBean> saved = CommonUtilities.getDbHandler().getUserAnswers(5101, 1004);
        assertEquals(1, saved.size());
        assertEquals("About the climate", saved.get(0).getAnswer());
        int left = CommonUtilities.getDbHandler().getUserTimeLeft(5101, 1004);
        assertTrue(left > 500 && left <= 600, "seconds left " + left);

        js("newdashboard.html", "takeTest('5101')");
        js("HeadphoneCheck.html", "app.clicked()");
        item("Item 2 of 5");
        shows("test.html", "document.body.innerText", "Which of the following are mentioned by the speaker?");
        Label time = node("#test_time");
        until("the time left to run on", () -> time.getText().startsWith("00:"));
        String[] hms = Flow.fx(time::getText).split(":");
        assertTrue(Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]) < left, "resumed with " + hms[1] + ":" + hms[2]);
        fire("#save_and_exit");
    }

    @Test
    void aFinishedTestThatWasNotSentIsUploadedFromTheDashboard() throws Exception {
        DashboardTest.saveAnswers(5301, 1004, 2);
        open("student4", "pass321", "writing", "Writing Test 1 Upload", "5301");
        uploaded("writing", "Writing Test 1 Analysis");
        assertTrue(submitted("student4", "5301").contains(answer("0", "U", 0)));
    }

    @Test
    void whenTheTimeRunsOutTheTestIsSubmittedButATestSubmittedByHandIsNotSentAgain() throws Exception {
        open("student1", "pass123", "writing", "Writing Quick Test Take Test", "5303");
        item("Item 1 of 2");
        fire("#btn_action");
        item("Item 2 of 2");
        fire("#submit");
        uploaded("writing", "Writing Quick Test Analysis");
        Flow.reset();

        open("student3", "pass789", "writing", "Writing Quick Test Take Test", "5303");
        item("Item 1 of 2");
        js("test.html", "document.getElementById('textarea').value = 'Trees cool cities'");
        fire("#btn_action");
        item("Item 2 of 2");
        uploaded("writing", "Writing Quick Test Analysis");
        assertTrue(submitted("student3", "5303").contains(answer("53031", "Trees cool cities", 2)));
        JsonObject takings = Flow.portalState().getAsJsonObject("takings");
        assertEquals(List.of("1001", "1003"), takings.entrySet().stream().map(t -> t.getValue().getAsJsonObject())
                .filter(t -> t.get("test_id").getAsString().equals("5303")).map(t -> t.get("user_id").getAsString()).sorted().collect(Collectors.toList()));
    }

    @Test
    void aSpokenTestIsRecordedAndItsUploadRetriedAfterAFailure() throws Exception {
        open("student5", "pass654", "speaking", "Speaking Test 1 Take Test", "5001");
        js("Instructions.html", "app.record()");
        File mp3 = new File("test.mp3");
        until("the mic check's recording", () -> mp3.length() > 20000 && mp3.lastModified() + 1000 < System.currentTimeMillis(), false);
        shows("Instructions.html", "app.playback(); document.getElementById('status').textContent", "Playing your recording");
        js("Instructions.html", "app.clicked()");

        item("Item 1 of 2");
        ImageView mic = node("#imageview");
        until("the recording to start", mic::isVisible);
        File first = new File("useranswers/5001/1005/50011.wav");
        until("the first answer", () -> first.exists() && !mic.isVisible());
        fire("#btn_action");
        item("Item 2 of 2");
        File second = new File("useranswers/5001/1005/50012.wav");
        until("the second answer", () -> second.exists() && !mic.isVisible());

        Flow.stopPortal();
        fire("#submit");
        Label status = node("#status");
        Button retry = node("#retry");
        until("the upload to fail", () -> status.getText().equals(Strings.error_upload_failed) && retry.isVisible());
        Flow.startPortal();
        fire("#retry");

        uploaded("speaking", "Speaking Test 1 Analysis");
        String xml = submitted("student5", "5001");
        assertTrue(xml.contains(answer("50011", "2", 2)) && xml.contains(answer("50012", "2", 2)), xml);
        Path xmlFile = submission("student5", "5001");
        try (ZipFile zip = new ZipFile(xmlFile.resolveSibling(xmlFile.getFileName().toString().replace(".xml", ".zip")).toFile())) {
            assertEquals(Set.of("50011.wav", "50012.wav"), zip.stream().map(ZipEntry::getName).collect(Collectors.toSet()));
        }
        String log = Flow.portalLog();
        assertTrue(log.contains("CONNECT portal.example:443")
                && !log.contains("POST http://portal.example/app/exam_prep_app_upgraded/pte_recordings.php"), "the recordings went in the clear");
    }
}
