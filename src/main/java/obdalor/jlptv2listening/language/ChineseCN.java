/*
 * Supplies simplified Chinese text for each numeric string key through the LangMap interface. The
 * constructor fills a private map once, and get only reads from it. Ids 1 to 21 and 23 to 63 are
 * stored; 22 is not, so get(22) returns null.
 */
package obdalor.jlptv2listening.language;

import java.util.HashMap;

class ChineseCN implements LangMap {
    /**
     * Written only by the constructor below, and each put uses a different id, so no entry
     * replaces an earlier one.
     */
    private final HashMap<Integer, String> mMap = new HashMap<>();
    public ChineseCN() {
        mMap.put(1, "离线词典中未找到");
        mMap.put(2, "设置");
        mMap.put(3, "谷歌翻译");
        mMap.put(4, "离线翻译");
        mMap.put(5, "显示");
        mMap.put(6, "翻译目标语言");
        mMap.put(7, "脚本文本大小");
        mMap.put(8, "自动");
        mMap.put(9, "回答");
        mMap.put(10, "暂停");
        mMap.put(11, "开始");
        mMap.put(12, "继续");
        mMap.put(13, "从头开始");
        mMap.put(14, "结果");
        mMap.put(15, "提交并完成考试？");
        mMap.put(16, "练习听力");
        mMap.put(17, "试听考试");
        mMap.put(18, "书签");
        mMap.put(19, "摘要");
        mMap.put(20, "收听考试音频并检查脚本、回答问题以提高听力能力");
        mMap.put(21, "试听考试（听力部分）以熟悉真实考试的时间安排");
        mMap.put(23, "正在做：%s");
        // Four positional fields, each zero-padded to two digits, so the arguments 4, 5, 50, 0
        // print as 04, 05, 50 and 00, with the remaining time before the slash and the total after
        // it.
        mMap.put(24, "剩余时间：%1$02d：%2$02d/%3$02d：%4$02d");
        // Plain %d fields are filled in argument order, so 3 then 10 reads as three done out of
        // ten.
        mMap.put(25, "完成：%d/%d");
        mMap.put(26, "全部");
        mMap.put(27, "正确");
        mMap.put(28, "不正确");
        mMap.put(29, "已跳过");
        mMap.put(30, "正确：%1$d/%2$d");
        mMap.put(31, "不正确：%1$d/%2$d");
        mMap.put(32, "已跳过：%1$d/%2$d");
        mMap.put(33, "最后结果");
        mMap.put(34, "在真实考试中，您不能跳过或转到上一个对话");
        mMap.put(35, "在此考试中，您可以向后滑动/向后滑动以填写该问题的答案。但要小心，因为您可能会错过当前播放的对话。");
        mMap.put(36, "您可以暂停考试，然后稍后继续");
        mMap.put(37, "提示");
        mMap.put(38, "提交");
        mMap.put(39, "先下载数据");
        mMap.put(40, "选择考试");
        mMap.put(41, "时间到了");
        mMap.put(42, "#%d 勾选选项以检查答案");
        mMap.put(43, "选择播放速度");
        mMap.put(44, "练习屏幕上已添加书签的问题将在此处显示");
        mMap.put(45, "编辑");
        mMap.put(46, "确定");
        // Holds the same text as id 26, but the two are separate entries, so editing one leaves
        // the other as it is.
        mMap.put(47, "全部");
        mMap.put(48, "正确答案");
        mMap.put(49, "错误答案");
        mMap.put(50, "跳过");
        mMap.put(51, "转到复习屏幕？");
        mMap.put(52, "全部清除？");
        mMap.put(53, "分享");
        mMap.put(54, "评分");
        mMap.put(55, "语言");
        mMap.put(56, "是");
        mMap.put(57, "否");
        mMap.put(58, "从头开始");
        mMap.put(59, "脚本文本大小");
        mMap.put(60, "尺寸");
        mMap.put(61, "下载一项考试以继续");
        mMap.put(62, "重启应用即可生效");
        mMap.put(63, "详细说明");
    }

    @Override
    public String get(int id) {
        // HashMap.get gives null for any id the constructor never put, such as 0, 22 or 64, and
        // that null goes straight back to the caller.
        return mMap.get(id);
    }
}
