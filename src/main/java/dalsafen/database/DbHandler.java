package dalsafen.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dalsafen.models.UserAnswerBean;

/**
 * The answers so far and the seconds left of each user's test, kept in one SQLite file in the working folder.
 */
public class DbHandler {
    private static final String DB_URL = "jdbc:sqlite:user_answers.db";
    private Connection connection;

    public DbHandler() {
        try {
            connection = DriverManager.getConnection(DB_URL);
            try (Statement st = connection.createStatement()) {
                st.execute("CREATE TABLE IF NOT EXISTS user_answers (test_id INTEGER, user_id INTEGER, section_id TEXT, question_id INTEGER, "
                        + "question_type INTEGER, answer TEXT, result_type INTEGER, spent_time INTEGER)");
                st.execute("CREATE TABLE IF NOT EXISTS user_time_left (test_id INTEGER, user_id INTEGER, time_left INTEGER, PRIMARY KEY (test_id, user_id))");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<UserAnswerBean> getUserAnswers(int test_id, int user_id) {
        List<UserAnswerBean> list = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM user_answers WHERE test_id = ? AND user_id = ? ORDER BY rowid")) {
            ps.setInt(1, test_id);
            ps.setInt(2, user_id);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                UserAnswerBean bean = new UserAnswerBean();
                bean.setTest_id(rs.getInt("test_id"));
                bean.setUser_id(rs.getInt("user_id"));
                bean.setSection_id(rs.getString("section_id"));
                bean.setQuestion_id(rs.getInt("question_id"));
                bean.setQuestion_type(rs.getInt("question_type"));
                bean.setAnswer(rs.getString("answer"));
                bean.setResult_type(rs.getInt("result_type"));
                bean.setSpentTimeOnQuestion(rs.getInt("spent_time"));
                bean.setQueAttempted(!"U".equals(bean.getAnswer()));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public synchronized int getUserTimeLeft(int test_id, int user_id) {
        try (PreparedStatement ps = connection.prepareStatement("SELECT time_left FROM user_time_left WHERE test_id = ? AND user_id = ?")) {
            ps.setInt(1, test_id);
            ps.setInt(2, user_id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public synchronized void createEntryUserAnswers(List<UserAnswerBean> list, Integer timeLeft) {
        try (PreparedStatement ps = connection.prepareStatement("INSERT INTO user_answers VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
             PreparedStatement time = connection.prepareStatement("INSERT OR REPLACE INTO user_time_left VALUES (?, ?, ?)")) {
            for (UserAnswerBean m : list) {
                ps.setInt(1, m.getTest_id());
                ps.setInt(2, m.getUser_id());
                ps.setString(3, m.getSection_id());
                ps.setInt(4, m.getQuestion_id());
                ps.setInt(5, m.getQuestion_type());
                ps.setString(6, m.getAnswer());
                ps.setInt(7, m.getResult_type());
                ps.setInt(8, m.getSpentTimeOnQuestion());
                ps.executeUpdate();
            }
            time.setInt(1, list.get(0).getTest_id());
            time.setInt(2, list.get(0).getUser_id());
            time.setInt(3, timeLeft);
            time.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateEntryUserAnswers(List<UserAnswerBean> list, Integer timeLeft) {
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM user_answers WHERE test_id = ? AND user_id = ?")) {
            ps.setInt(1, list.get(0).getTest_id());
            ps.setInt(2, list.get(0).getUser_id());
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        createEntryUserAnswers(list, timeLeft);
    }
}
