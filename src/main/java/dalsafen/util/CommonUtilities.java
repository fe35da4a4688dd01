/*
 * Static helpers for a JavaFX desktop test client: detecting the operating system, reading fields
 * from JSON replies, formatting times and greetings, classifying question type codes, building an
 * answer XML document, holding a single-instance lock file, probing for an audio input device and
 * showing alerts on the FX thread. Many helpers catch their own exceptions and fall back to false,
 * a default message or a printed stack trace instead of throwing.
 */
package dalsafen.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.Calendar;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

import dalsafen.database.DbHandler;
import dalsafen.media.Recorder;
import dalsafen.models.UserAnswerBean;

public class CommonUtilities {
    private static DbHandler dbHandler;
    /**
     * Read and lowercased once at class load; the is* checks below are substring tests on it, so
     * "linux" matches isUnix through "nux".
     */
    private static String OS = System.getProperty("os.name").toLowerCase();


    public CommonUtilities() {
    }


    public static boolean isWindows() {
        return (OS.indexOf("win") >= 0);
    }

    public static boolean isMac() {
        return (OS.indexOf("mac") >= 0);
    }

    public static boolean isUnix() {
        return (OS.indexOf("nix") >= 0|| OS.indexOf("nux") >= 0 || OS.indexOf("aix") > 0 );
    }

    public static boolean isSolaris() {
        return (OS.indexOf("sunos") >= 0);
    }



    /**
     * True only when the reply parses as a JSON object whose "success" field reads as the integer
     * 1. Malformed JSON, a missing field or a non-numeric value all land in the catch and give
     * false.
     */
    public static boolean checkSuccess(String result) {
        boolean b = false;
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            b = jsonObject.get("success").getAsInt() == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Same parsing as checkSuccess but tests for 0, so a reply that fails to parse is false from
     * both methods.
     */
    public static boolean checkSuccessZero(String result) {
        boolean b = false;
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            b = jsonObject.get("success").getAsInt() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Falls back to "Something went wrong" when the reply cannot be parsed or has no "message"
     * field.
     */
    public static String getResponseMessage(String result) {
        String b = "Something went wrong";
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            b = jsonObject.get("message").getAsString() ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Counts as online when the request completes within the 10-second connect and read timeouts;
     * any exception, a timeout included, gives false.
     */
    public static  boolean isConnectedToInternet(){
        try {
            URL url = new URL("http://www.google.com");
            HttpURLConnection urlConnect = (HttpURLConnection)url.openConnection();
            urlConnect.setConnectTimeout(10000);
            urlConnect.setReadTimeout(10000);
            urlConnect.getContent();
            urlConnect.disconnect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }
    }


    /**
     * Buckets the local hour 0–23: 0–11 morning, 12–15 afternoon, 16–23 evening. For example 15:59
     * gives "Good Afternoon" and 16:00 "Good Evening". Every hour falls in a branch, so the empty
     * default is never returned.
     */
    public static String getGreetings() {
        String greeting="";
        Calendar c = Calendar.getInstance();
        int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

        if (timeOfDay >= 0 && timeOfDay < 12) {
            greeting = "Good Morning";
        } else if (timeOfDay >= 12 && timeOfDay < 16) {
            greeting = "Good Afternoon";
        } else if (timeOfDay >= 16 && timeOfDay < 21) {

            greeting = "Good Evening";
        } else if (timeOfDay >= 21 && timeOfDay < 24) {
            greeting = "Good Evening";
        }

        return greeting;
    }

    private static final String[] audioTypeQuestionList = {"36", "25", "9", "0", "28", "27", "26", "1"};
    /**
     * Shares most codes with the audio list but adds "20", "21" and "22" and omits "36".
     */
    private static final String[] listeningQuestionTypeList = {"25", "9", "0", "28", "27", "26", "1","20","21","22"};
    /**
     * Splits seconds into zero-padded parts: 3725 gives 62 minutes and 5 seconds, then 1 hour and
     * 2 minutes, so "01:02:05". Hours are not capped, so 360000 prints "100:00:00".
     */
    public static String timeConversion(int seconds) {

        final int MINUTES_IN_AN_HOUR = 60;
        final int SECONDS_IN_A_MINUTE = 60;

        int minutes = seconds / SECONDS_IN_A_MINUTE;
        seconds -= minutes * SECONDS_IN_A_MINUTE;

        int hours = minutes / MINUTES_IN_AN_HOUR;
        minutes -= hours * MINUTES_IN_AN_HOUR;
        return (""+(hours < 10 ? "0" : "") + hours + ":"+ (minutes < 10 ? "0" : "") + minutes + ":" +(seconds < 10 ? "0" : "") + seconds);
    }


    /**
     * Created on the first call and reused afterwards, so every caller shares one handler.
     */
    public static DbHandler getDbHandler() {
        if (dbHandler == null) {
            dbHandler = new DbHandler();
        }
        return dbHandler;
    }

    /**
     * Matches exact codes after trimming each list entry; a null question_type throws from
     * toLowerCase, since nothing here catches it.
     */
    public static boolean shouldPlayQuestionAudio(String question_type) {
        boolean result = false;
        question_type = question_type.toLowerCase();
        for (String str : audioTypeQuestionList) {
            if (str.trim().equals(question_type)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isQuestionTypeListening(String question_type) {
        boolean result = false;
        question_type = question_type.toLowerCase();
        for (String str : listeningQuestionTypeList) {
            if (str.trim().equals(question_type)) {
                result = true;
                break;
            }
        }
        return result;
    }

    // Escapes characters that would break the generated XML
    private static String escapeXml(String value) {
        if (value == null)
            return null;
        // The ampersand is replaced first so the & inside entities added by later replacements is
        // not escaped again. A null value passes through and is concatenated as the text "null".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The root element takes its test id from the first answer, so an empty list throws
     * IndexOutOfBoundsException. Each answer becomes one question element, and an empty answer is
     * written as "U".
     */
    public static String generateXML( List<UserAnswerBean> list, String test_name ,String  startTime,String username) {
        String s ="";
        s += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
                "<Onlinetest\n"+
                "    username=\""+escapeXml(username)+"\""+"\n"+
                "    name=\""+escapeXml(test_name)+"\" "+"\n"+
                "    id=\""+list.get(0).getTest_id()+"\""+"\n"+
                "    starttime=\""+startTime+"\""+"\n"+
                "    WhichCategory=\""+Constants.CATEGORY_ID+"\">\n";
        for(UserAnswerBean m:list)
        {
            s+=      "    <question\n"+
                    "        sec_no=\""+m.getSection_id()+"\""+"\n"+
                    "        type=\""+m.getQuestion_type()+"\""+"\n"+
                    "        qid=\""+m.getQuestion_id()+"\">"+"\n"+
                    "        <useranswer>"+(m.getAnswer().isEmpty()?"U":escapeXml(m.getAnswer()))+"</useranswer>"+"\n"+
                    "        <result>"+m.getResult_type()+"</result>"+"\n"+
                    "        <time>"+  m.getSpentTimeOnQuestion() +"</time>"+"\n"+
                    "    </question>"+"\n";
        }
        s+=   "</Onlinetest>";
        return s;
    }

    /**
     * True when this process gets an exclusive lock on the file; the lock, the open file and the
     * file itself are released and deleted only by a shutdown hook at JVM exit. If another process
     * holds the lock, tryLock returns null and the result is false; errors opening the file are
     * printed and also give false.
     */
    public static  boolean lockInstance(final String lockFile) {
        try {
            final File file = new File(lockFile);
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            final FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        try {
                            fileLock.release();
                            randomAccessFile.close();
                            file.delete();
                        } catch (Exception e) {
                            System.out.println("Unable to remove lock file: " + lockFile + ", " + e);
                        }
                    }
                });
                return true;
            }
            randomAccessFile.close();
        } catch (Exception e) {
            System.out.println("Unable to create and/or lock file: " + lockFile + ", " + e);
        }
        return false;
    }


    public static boolean isAnswerZipAvailable(int test_id,String user_id) {
        return new File(Constants.USER_ANSWER_FOLDER + "/" + test_id + "/" + user_id + "/transfer.zip").exists();
    }


    /**
     * On Windows, true when the audio system supports a capture line in the recorder's format. On
     * Unix-like systems it runs the amixer and awk pipeline through sh and is true only if the
     * printed text contains "31"; a failed command leaves the output empty, giving false. Any
     * other OS gives false.
     */
    public static boolean checkAudioDevivePluggedIn() {
        String checkAudioDeviceCommandLinux = "amixer -c 0 contents | awk -F\",\" ' $1 == \"numid=29\" { c=1 } c && /: values/ { split($0, a, \"=\"); print a[2]; exit }'";
        boolean result = false;
        if(isWindows()){
            AudioFormat format = Recorder.getAudioFormat();
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
            if(AudioSystem.isLineSupported(info))
                result = true;
        }else if(isUnix()){
            StringBuffer output = new StringBuffer();
            try {
                System.out.println(checkAudioDeviceCommandLinux);
                Process p = Runtime.getRuntime().exec(new String[]{"sh", "-c", checkAudioDeviceCommandLinux});
                // The process is awaited before its output is read, so the whole output is
                // collected after it exits.
                p.waitFor();
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    output.append(line + "\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String ot = output.toString().trim();
            if(ot.contains("31"))
                result = true;
        }

        return result;
    }

    /**
     * runLater lets this be called from any thread; the dialog opens later on the FX thread, so
     * the method returns before the user closes it.
     */
    public static void showErrorAlert(String title, String headerText, String contentText){
        try {
            Platform.runLater(
                    () -> {
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle(title);
                        alert.setHeaderText(headerText);
                        alert.setContentText(contentText);
                        // Setting each label's minimum height to its preferred size lets long
                        // content text show in full instead of being cut off.
                        alert.getDialogPane().getChildren().stream().filter(node -> node instanceof Label)
                                .forEach(node -> ((Label) node).setMinHeight(Region.USE_PREF_SIZE));

                        alert.showAndWait();
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Same flow as showErrorAlert, with an information dialog.
     */
    public static void showMessageAlert(String title, String headerText, String contentText){
        try {
            Platform.runLater(
                    () -> {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.setTitle(title);
                        alert.setHeaderText(headerText);
                        alert.setContentText(contentText);
                        alert.getDialogPane().getChildren().stream().filter(node -> node instanceof Label)
                                .forEach(node -> ((Label) node).setMinHeight(Region.USE_PREF_SIZE));

                        alert.showAndWait();
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only for a non-empty string that Integer.parseInt accepts; null, "12a" and values past
     * the int range such as "2147483648" fall into the catch and give false.
     */
    public static boolean isValidInteger(String                                    numberString){
        boolean result = false;
        try {
            if(!numberString.isEmpty()) {
                Integer.parseInt(numberString);
                result = true;
            }
        }catch (Exception e){

        }
        return result;
    }

}
