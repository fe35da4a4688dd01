/*
 * Collects string constants for server calls: some are complete addresses, others only endpoint
 * names with no host. Interface fields are implicitly public static final, so every class that
 * reads them shares the same values.
 */
package dalsafen.util;

public interface URLS {
    String base_url = "https://portal.example/app/exam_prep_app_upgraded/exam_prep.php/";
    String upload_answer_zip = "https://portal.example/app/exam_prep_app_upgraded/pte_recordings.php?action=pte_file";
    /**
     * These five entries hold only an endpoint name, not a full address like the fields around
     * them.
     */
    String upload_xml = "ProcessGeneratePTE";
    String generate_ttaken = "generate_ttaken";
    String login = "login";
    String exam_level_products = "exam_level_products";
    String test_list = "test_list";
    String buy_pack = "http://www.portal.example/plans-pricing/28";

    String feedback_url = "http://portal.example/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback_pte";

    String cms_dashboard = "http://portal.example/app/exam_prep_app_upgraded/exam_prep.php/userassigned_tests";
}
