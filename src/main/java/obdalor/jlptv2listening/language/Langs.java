/*
 * Holds the supported language codes, the integer keys for every translated UI string, and one
 * instance of each language's string map. Callers pass a key and a language code to get, which
 * looks the key up in the matching map. If that map has no entry, it falls back to the English
 * map. If English has none either, it returns an empty string. The key numbers are the map keys
 * themselves, so each language class must put its strings under the same numbers.
 */
package obdalor.jlptv2listening.language;

public class Langs {
    /**
     * Codes are matched by exact, case-sensitive equals in get, so a value such as "zh-cn" or
     * "vi-VN" matches nothing and is served in English.
     */
    public static final String VI = "vi";
    public static final String EN = "en";
    public static final String ZH_CN = "zh-CN";
    public static final String ZH_TW = "zh-TW";
    public static final String KO = "ko";
    
    /**
     * Keys run from 1 to 63 with no gaps or duplicates; the language maps put their strings under
     * these literal numbers rather than the names.
     */
    public static final int title_activity_settings = 2;
    public static final int setting_google_header = 3;
    public static final int setting_offline_header = 4;
    public static final int setting_display_header = 5;
    public static final int setting_translation_language_title = 6;
    public static final int setting_display_script_text_size_title = 7;
    public static final int seek_bar_label_auto_play = 8;

    public static final int question_label_wave_answer = 9;
    public static final int pause_exam_lbl_pause = 10;
    public static final int pre_exam_label_begin = 11;
    public static final int pre_exam_label_continue = 12;
    public static final int pre_exam_label_from_start = 13;
    public static final int finish_exam_label_finished = 14;
    public static final int exam_message_submit = 15;

    public static final int top_label_go_to_practise = 16;
    public static final int top_label_go_to_exam = 17;
    public static final int top_label_bookmark = 18;
    public static final int top_label_summary = 19;
    public static final int top_sub_label_go_to_practise = 20;
    public static final int top_sub_label_go_to_exam = 21;
    public static final int top_web_link_label = 22;

    public static final int pre_exam_label_current_mondai_name = 23;
    public static final int pre_exam_label_remaining_time = 24;
    public static final int pre_exam_label_filling_progress = 25;

    public static final int finish_exam_label_show_all = 26;
    public static final int finish_exam_label_show_correct = 27;
    public static final int finish_exam_label_show_incorrect = 28;
    public static final int finish_exam_label_show_skipped = 29;
    public static final int finish_exam_statistics_text_correct = 30;
    public static final int finish_exam_statistics_text_incorrect = 31;
    public static final int finish_exam_statistics_text_skipped = 32;
    public static final int pre_exam_label_last_result = 33;

    public static final int pre_exam_text_tips_01 = 34;
    public static final int pre_exam_text_tips_02 = 35;
    public static final int pre_exam_text_tips_03 = 36;
    public static final int pre_exam_label_tips = 37;
    public static final int exam_label_submit = 38;
    public static final int top_message_download_first = 39;
    public static final int all_mondai_shu_label_choose_one = 40;
    public static final int exam_message_time_up = 41;
    public static final int label_please_select_one_answer = 42;
    public static final int question_label_select_speed = 43;
    public static final int bookmark_empty_bookmark_note = 44;
    public static final int bookmark_label_edit = 45;
    public static final int bookmark_label_done = 46;

    public static final int summary_attempt_type_menu_all = 47;
    public static final int summary_attempt_type_menu_correct = 48;
    public static final int summary_attempt_type_menu_incorrect = 49;
    public static final int summary_attempt_type_menu_skipped = 50;
    public static final int question_dialog_ask_for_summary = 51;
    public static final int summary_dialog_ask_for_clear = 52;
    public static final int top_share = 53;
    public static final int top_rate = 54;
    public static final int top_language_setting_button = 55;
    public static final int dialog_label_yes = 56;
    public static final int dialog_label_no = 57;
    public static final int pre_exam_label_begin_from_start = 58;
    public static final int setting_script_size_dialog_title = 59;
    public static final int top_text_size_setting_button = 60;
    public static final int all_mondai_shu_notice_nothing_downloaded = 61;
    public static final int top_restart_to_take_effect = 62;
    public static final int offline_box_label_detail_explain = 63;
    /**
     * Declared last but numerically the first key; renumbering any key means changing the matching
     * put calls in every language map.
     */
    public static final int dictionary_message_not_found = 1;

    /**
     * Each map is built once when Langs is first loaded and shared by every call to get.
     */
    private static final English mapEng = new English();
    private static final Vietnamese mapVi = new Vietnamese();
    private static final Korean mapKo = new Korean();
    private static final ChineseCN mapZhCn = new ChineseCN();
    private static final ChineseTW mapZhTw = new ChineseTW();

    /**
     * EN is never tested here, so "en", null and any unknown code all skip to the English lookup
     * below. For example, get(top_share, "vi") finds no key 53 in Vietnamese, gets null and then
     * reads English.
     */
    public static String get(int key, String language) {
        String all = null;
        if (VI.equals(language))
            all = mapVi.get(key);
        else if (ZH_CN.equals(language))
            all = mapZhCn.get(key);
        else if (ZH_TW.equals(language))
            all = mapZhTw.get(key);
        else if (KO.equals(language))
            all = mapKo.get(key);

        // The English fallback relies on each LangMap returning null for a missing key rather than
        // an empty string; an empty translation would be returned as is.
        if (all == null)
            all = mapEng.get(key);
        
        // Callers never receive null; a key missing in English too shows up as an empty string.
        if (null == all)
            return "";

        return all;
    }
}
