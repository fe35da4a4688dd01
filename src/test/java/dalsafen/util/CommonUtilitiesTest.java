package dalsafen.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import dalsafen.models.UserAnswerBean;

class CommonUtilitiesTest {

    static UserAnswerBean answer(int question, int type, String answer, int result) {
        UserAnswerBean bean = new UserAnswerBean();
        bean.setTest_id(5201);
        bean.setSection_id("0");
        bean.setQuestion_id(question);
        bean.setQuestion_type(type);
        bean.setAnswer(answer);
        bean.setResult_type(result);
        bean.setSpentTimeOnQuestion(30);
        return bean;
    }

    @Test
    void generatedXmlEscapesWhatWouldBreakItAndMarksEmptyAnswersU() throws Exception {
        String xml = CommonUtilities.generateXML(List.of(answer(1, 25, "a <b> & \"c\" 'd'", 2), answer(2, 0, "", 0)),
                "Reading & \"More\"", "2026-12-10 10:00:00", "o'neil<");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        Element test = doc.getDocumentElement();
        assertEquals("Reading & \"More\"", test.getAttribute("name"));
        assertEquals("o'neil<", test.getAttribute("username"));
        assertEquals("5201", test.getAttribute("id"));
        assertEquals(Constants.CATEGORY_ID, test.getAttribute("WhichCategory"));
        Element first = (Element) doc.getElementsByTagName("question").item(0);
        assertEquals("25", first.getAttribute("type"));
        assertEquals("a <b> & \"c\" 'd'", first.getElementsByTagName("useranswer").item(0).getTextContent());
        assertEquals("2", first.getElementsByTagName("result").item(0).getTextContent());
        assertEquals("30", first.getElementsByTagName("time").item(0).getTextContent());
        Element second = (Element) doc.getElementsByTagName("question").item(1);
        assertEquals("U", second.getElementsByTagName("useranswer").item(0).getTextContent());
    }
}
