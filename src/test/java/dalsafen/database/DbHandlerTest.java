package dalsafen.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import dalsafen.models.UserAnswerBean;

class DbHandlerTest {

    static UserAnswerBean answer(int test, int user, int question, String answer) {
        UserAnswerBean bean = new UserAnswerBean();
        bean.setTest_id(test);
        bean.setUser_id(user);
        bean.setSection_id("0");
        bean.setQuestion_id(question);
        bean.setQuestion_type(0);
        bean.setAnswer(answer);
        bean.setResult_type(1);
        bean.setSpentTimeOnQuestion(12);
        return bean;
    }

    @Test
    void answersAndTimeLeftComeBackForResume() {
        int test = 700000 + new Random().nextInt(100000);
        DbHandler db = new DbHandler();
        assertTrue(db.getUserAnswers(test, 77).isEmpty());

        List<UserAnswerBean> list = new ArrayList<>(List.of(answer(test, 77, 1, "2")));
        db.createEntryUserAnswers(list, 500);
        list.add(answer(test, 77, 2, "U"));
        db.updateEntryUserAnswers(list, 420);

        List<UserAnswerBean> saved = new DbHandler().getUserAnswers(test, 77);
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(0).getQuestion_id());
        assertEquals("2", saved.get(0).getAnswer());
        assertEquals("U", saved.get(1).getAnswer());
        assertEquals("0", saved.get(1).getSection_id());
        assertEquals(12, saved.get(1).getSpentTimeOnQuestion());
        assertEquals(420, db.getUserTimeLeft(test, 77));
        assertTrue(db.getUserAnswers(test, 78).isEmpty(), "another user's test is apart");
    }
}
