/*
 * Supplies the Vietnamese UI strings, keyed by the integer constants in Langs. Keys it lacks
 * return null from get, which makes Langs.get fall back to English.
 */
package obdalor.jlptv2listening.language;

import java.util.HashMap;

class Vietnamese implements LangMap {
    /**
     * Keyed by the Langs constants; the put calls below use their literal values, so they must
     * stay in step with Langs.
     */
    private final HashMap<Integer, String> mMap = new HashMap<>();
    {
        // Filled by an instance initializer, so each new Vietnamese object builds its own full
        // map.
        mMap.put(1,"Không có từ này trong từ điển offline");
        mMap.put(2,"Thiết lập");
        mMap.put(3,"Google dịch");
        mMap.put(4,"Từ điển (offline)");
        mMap.put(5,"Hiển thị");
        mMap.put(6,"Ngôn ngữ dịch đích");
        mMap.put(7,"Cỡ chữ script");
        mMap.put(8,"AUTO");
        mMap.put(9,"Đáp án");
        mMap.put(10,"Tạm dừng");
        mMap.put(11,"Bắt đầu");
        mMap.put(12,"Làm tiếp");
        mMap.put(13,"Làm lại từ đầu");
        mMap.put(14,"Kết quả");
        mMap.put(15,"Bạn có chắc muốn nộp bài?");
        mMap.put(16,"Luyện nghe");
        mMap.put(17,"Thi thử");
        mMap.put(18,"Bookmark");
        mMap.put(19,"Tổng kết");
        mMap.put(20,"Luyện nghe đề thi của các năm và kiểm tra đáp án, đoạn văn để tăng khả năng nghe hiểu");
        mMap.put(21,"Thử làm bài thi (phần nghe) các năm để quen với áp lực thời gian trong kỳ thi thật");
        // Key 22 is absent here, so that label always comes from the English map.
        mMap.put(23,"Đang làm: %s");
        // Takes four ints, each zero-padded to two digits by position; for example, arguments 1,
        // 5, 30, 0 give "01:05/30:00".
        mMap.put(24,"Thời gian còn lại: %1$02d:%2$02d/%3$02d:%4$02d");
        // Two plain %d placeholders filled in order, so the caller must pass exactly two ints.
        mMap.put(25,"Đã làm: %d/%d");
        mMap.put(26,"Tất cả");
        mMap.put(27,"Đúng");
        mMap.put(28,"Sai");
        mMap.put(29,"Bỏ qua");
        mMap.put(30,"Đúng: %1$d/%2$d");
        mMap.put(31,"Sai: %1$d/%2$d");
        mMap.put(32,"Bỏ qua: %1$d/%2$d");
        mMap.put(33,"Kết quả lần trước");
        mMap.put(34,"Trong lúc thi, bạn không thể nghe lại các đoạn hội thoại");
        mMap.put(35,"Bạn có thể tô đáp án của câu trước đó/câu sau đó, nhưng chú ý đừng để lỡ đoạn hội thoại đang được phát");
        mMap.put(36,"Bạn có thể nhấn nút tạm dừng để tạm ngưng chạy audio, sau đó nhấn nút làm tiếp khi thấy sẵn sàng");
        mMap.put(37,"Lưu ý");
        mMap.put(38,"Nộp bài");
        mMap.put(39,"Cần tải dữ liệu trước khi có thể dùng");
        mMap.put(40,"Chọn một đề thi");
        mMap.put(41,"Hết giờ");
        // The leading %d takes one int, which is printed after the # sign.
        mMap.put(42,"#%d: nhấn chọn vào 1 đáp án");
        mMap.put(43,"Tốc độ audio");
        mMap.put(44,"Các câu được bookmark ở phần luyện nghe sẽ hiển thị ở đây");
        mMap.put(45,"Sửa");
        mMap.put(46,"OK");

        mMap.put(47,"Tất cả");
        mMap.put(48,"Các câu đúng");
        mMap.put(49,"Các câu sai");
        mMap.put(50,"Chưa làm");
        mMap.put(51,"Đến màn hình tổng hợp kết quả?");
        mMap.put(52,"Xóa bài đã làm?");
        // Keys 53 and 54 are skipped, so they fall back to English through Langs.get.
        mMap.put(55,"Ngôn ngữ");
        mMap.put(56,"Có");
        mMap.put(57,"Không");
        mMap.put(58,"Bắt đầu từ đầu");
        mMap.put(59,"Cỡ chữ script");
        mMap.put(60,"Cỡ");
        mMap.put(61,"Tải đề thi mà bạn muốn");
        mMap.put(62, "Chạy lại app để thấy kết quả");
        mMap.put(63,"Giải thích chi tiết");
    }
    /**
     * HashMap.get returns null for a missing key, which is the signal Langs.get uses for its
     * fallback.
     */
    @Override
    public String get(int key) {
        return mMap.get(key);
    }
}
