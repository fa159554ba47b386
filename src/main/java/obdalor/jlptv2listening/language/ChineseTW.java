/*
 * Holds traditional Chinese text for the numeric string keys and serves it through LangMap.get.
 * All entries are put in the constructor, and lookups after that only read the map. Id 22 is never
 * stored, so asking for it yields null.
 */
package obdalor.jlptv2listening.language;

import java.util.HashMap;

class ChineseTW implements LangMap {
    /**
     * Filled once during construction with distinct ids, so the number of entries equals the
     * number of put calls.
     */
    private final HashMap<Integer, String> mMap = new HashMap<>();
    public ChineseTW() {
        mMap.put(1, "離線字典中找不到");
        mMap.put(2, "設定");
        mMap.put(3, "谷歌翻譯");
        mMap.put(4, "離線翻譯");
        mMap.put(5, "展示");
        mMap.put(6, "翻譯目標語言");
        mMap.put(7, "腳本文字大小");
        mMap.put(8, "自動");
        mMap.put(9, "回答");
        mMap.put(10, "暫停");
        mMap.put(11, "開始");
        mMap.put(12, "繼續");
        mMap.put(13, "從頭開始");
        mMap.put(14, "結果");
        mMap.put(15, "提交並完成考試？");
        mMap.put(16, "練習聽力");
        mMap.put(17, "嘗試考試");
        mMap.put(18, "書籤");
        mMap.put(19, "概括");
        mMap.put(20, "聽考試音頻、查抄本、作答，提高聽力能力");
        mMap.put(21, "嘗試考試（聽力部分）以熟悉真實考試的時間表");
        mMap.put(23, "正在做：%s");
        // The %1$ to %4$ indexes choose arguments by position, and 02 pads each to two digits, so
        // 7 prints as 07.
        mMap.put(24, "剩餘時間：%1$02d:%2$02d/%3$02d:%4$02d");
        // With unnumbered %d fields the first argument is the done count and the second the total,
        // for example 12 and 15.
        mMap.put(25, "完成：%d/%d");
        mMap.put(26, "全部");
        mMap.put(27, "正確的");
        mMap.put(28, "不正確");
        mMap.put(29, "跳過");
        mMap.put(30, "正確：%1$d/%2$d");
        mMap.put(31, "錯誤：%1$d/%2$d");
        mMap.put(32, "已跳過：%1$d/%2$d");
        mMap.put(33, "最後的結果");
        mMap.put(34, "在真正的考試中，你不能跳過或繼續之前的對話");
        mMap.put(35, "在這次考試中，您可以向後滑動/向下滑動來填寫該問題的答案。但要小心，因為您可能會錯過當前播放的對話。");
        mMap.put(36, "你可以暫停考試，稍後再繼續");
        mMap.put(37, "尖端");
        mMap.put(38, "提交");
        mMap.put(39, "先下載資料");
        mMap.put(40, "選擇考試");
        mMap.put(41, "時間到了");
        // The single %d takes one integer, which is printed after the # sign.
        mMap.put(42, "#%d 勾選選項以檢查答案");
        mMap.put(43, "選擇播放速度");
        mMap.put(44, "在練習畫面上加書籤的問題將在這裡");
        mMap.put(45, "編輯");
        mMap.put(46, "好的");
        mMap.put(47, "全部");
        mMap.put(48, "正確答案");
        mMap.put(49, "答案不正確");
        mMap.put(50, "跳過");
        mMap.put(51, "進入複習畫面？");
        mMap.put(52, "全部清除？");
        mMap.put(53, "分享");
        mMap.put(54, "評分");
        mMap.put(55, "語言");
        mMap.put(56, "是");
        mMap.put(57, "否");
        // Shares its text with id 13 while staying a separate key, so changing it does not change
        // 13.
        mMap.put(58, "從頭開始");
        mMap.put(59, "腳本文字大小");
        mMap.put(60, "尺寸");
        mMap.put(61, "下載一份考試以繼續");
        mMap.put(62, "重啟app即可生效");
        mMap.put(63, "詳細說明");
    }

    @Override
    public String get(int id) {
        // Returns the stored string for id, or null when no entry has that key.
        return mMap.get(id);
    }
}
