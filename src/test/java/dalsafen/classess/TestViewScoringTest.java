package dalsafen.classess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import java.util.Base64;

import org.junit.jupiter.api.Test;

import dalsafen.models.QuestionBean;

class TestViewScoringTest {

    static int score(String type, String answerKey, String given) {
        JsonObject question = new JsonObject();
        question.addProperty("ques_type", type);
        question.addProperty("answer", answerKey);
        TestView view = new TestView();
        view.question = new com.google.gson.Gson().fromJson(question, QuestionBean.class);
        return view.getCorrectAnswerResult(given);
    }

    static String key(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes());
    }

    @Test
    void choicesAndBlanksAreMarkedAgainstTheDecodedKey() {
        assertEquals(1, score("0", key("2"), "2"));
        assertEquals(2, score("0", key("2"), "3"));
        assertEquals(1, score("9", key("^1^3^"), "1,3"));
        assertEquals(2, score("1", key("^1^4^"), "1"));
        assertEquals(1, score("27", key("^5^13^"), "5,13"));
        assertEquals(1, score("28", key("^Paris^Rome^"), "paris,rome"));
        assertEquals(2, score("0", "not base64!", "2"));
    }

    @Test
    void unansweredScoresNothingButASpeakingAnswerIsMarkedForReview() {
        assertEquals(0, score("0", key("2"), "U"));
        assertEquals(0, score("28", key("^a^b^"), "u"));
        assertEquals(2, score("36", "", "U"));
    }

    @Test
    void writtenAnswersAreMarkedForReview() {
        assertEquals(2, score("25", "", "A summary"));
        assertEquals(2, score("26", "", "An essay"));
    }
}
