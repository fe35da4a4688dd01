/*
 * Interface holding user-facing texts as constants: error messages, success notices, progress
 * labels and button captions. Interface fields are implicitly public static final. They are
 * therefore compile-time constants, usable without an instance.
 */
package dalsafen.res.values;

public interface Strings {
    String error_invalid_username_password = "Please enter a valid username/password";
    String error_no_internet = "Please check your internet connection";
    /**
     * Tells the user to press retry, so a retry control should be shown wherever this text
     * appears.
     */
    String error_upload_failed = "Upload Failed! Click on retry button to try again.";
    String error_something_went_wrong = "Something went wrong! Please try again later.";
    String error_failed_fetch_media = "Unable to play the media file";
    String error_audio_file_not_found = "Can't locate the audio zip";

    String error_no_headphones_found = "No compatible headphones found";

    String success_answer_uploaded = "Answers Uploaded Successfully";
    String success_audio_uploaded = "Answer Audio Uploaded Successfully";
    String success_test_uploaded = "Test Uploaded Successfully";


    String work_uploading_test = "Uploading Test";
    String work_uploading_audio_zip = "Uploading Answer Audio";
    /**
     * Ends with a space, so a countdown value can be appended directly.
     */
    String your_recording = "Your recording will start in ";

    String take_test = "Take Test";
    String buy_now = "Buy";
    String analysis= "Analysis";
    String resume_test= "Resume";
    String upload_test= "Upload";

}
