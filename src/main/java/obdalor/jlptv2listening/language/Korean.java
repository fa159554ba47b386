/*
 * Gives Korean text for the numeric string keys through LangMap. The constructor stores each
 * string in one private map, and get reads from it with no further changes. Unlike the other shown
 * language maps it holds id 22 but not id 1, so get(1) returns null here.
 */
package obdalor.jlptv2listening.language;

import java.util.HashMap;

class Korean implements LangMap {
    /**
     * Only the constructor adds entries, and every id used is distinct, so each key maps to
     * exactly one string.
     */
    private final HashMap<Integer, String> mMap = new HashMap<>();
    public Korean() {
        mMap.put(2, "설정");
        mMap.put(3, "Google 번역");
        mMap.put(4, "오프라인 번역");
        mMap.put(5, "디스플레이");
        mMap.put(6, "번역 대상 언어");
        mMap.put(7, "스크립트 텍스트 크기");
        mMap.put(8, "자동");
        mMap.put(9, "답변");
        mMap.put(10, "일시 중지");
        mMap.put(11, "시작");
        mMap.put(12, "계속");
        mMap.put(13, "처음부터 시작");
        mMap.put(14, "결과");
        mMap.put(15, "시험을 제출하고 끝내시겠습니까?");
        mMap.put(16, "청취 연습");
        mMap.put(17, "시험 시도");
        mMap.put(18, "북마크");
        mMap.put(19, "요약");
        mMap.put(20, "시험 오디오를 듣고 스크립트와 답변을 확인하여 청취 능력을 향상시키세요");
        mMap.put(21, "실제 시험의 타이밍에 익숙해지도록 시험(청취 섹션)을 시도하세요");
        mMap.put(22, "웹 버전:\u3000");
        mMap.put(23, "수행 중: %s");
        // Indexes 1 to 4 pick the arguments by position, each zero-padded to two digits, so 1, 2,
        // 30, 0 prints as 01:02/30:00 after the label.
        mMap.put(24, "남은 시간: %1$02d:%2$02d/%3$02d:%4$02d");
        mMap.put(25, "완료: %d/%d");
        mMap.put(26, "모두");
        mMap.put(27, "정답");
        mMap.put(28, "오답");
        mMap.put(29, "건너뜀");
        mMap.put(30, "정답: %1$d/%2$d");
        mMap.put(31, "오답: %1$d/%2$d");
        mMap.put(32, "건너뜀: %1$d/%2$d");
        mMap.put(33, "마지막 결과");
        mMap.put(34, "실제 시험에서는 건너뛰거나 이전 대화로 이동할 수 없습니다");
        mMap.put(35, "이 시험에서는 뒤로/옆으로 스와이프하여 해당 질문에 대한 답변을 채울 수 있습니다. 하지만 현재 재생 중인 대화를 놓칠 수 있으므로 조심하세요.");
        mMap.put(36, "시험을 일시 정지한 다음 나중에 계속할 수 있습니다");
        mMap.put(37, "팁");
        mMap.put(38, "제출");
        mMap.put(39, "먼저 데이터를 다운로드하세요");
        mMap.put(40, "시험 선택");
        mMap.put(41, "시간이 다 되었습니다");
        // The one %d is replaced by a single integer written right after the # sign.
        mMap.put(42, "#%d개의 체크 표시 옵션으로 정답 확인");
        mMap.put(43, "재생 속도 선택");
        mMap.put(44, "연습 화면에 북마크된 문제가 여기에 표시됩니다");
        mMap.put(45, "편집");
        mMap.put(46, "확인");
        mMap.put(47, "모두");
        mMap.put(48, "정답");
        mMap.put(49, "틀린 답");
        mMap.put(50, "건너뜀");
        mMap.put(51, "리뷰 화면으로 이동하시겠습니까?");
        mMap.put(52, "모두 지우시겠습니까?");
        mMap.put(53, "공유");
        mMap.put(54, "앱 평가");
        mMap.put(55, "언어");
        mMap.put(56, "예");
        mMap.put(57, "아니요");
        mMap.put(58, "처음부터 시작");
        mMap.put(59, "스크립트 텍스트 크기");
        mMap.put(60, "크기");
        mMap.put(61, "계속하려면 한 가지 시험을 다운로드하세요");
        mMap.put(62, "적용하려면 앱을 다시 시작하세요.");
        mMap.put(63, "자세히 설명해주세요");
    }

    @Override
    public String get(int id) {
        // Returns the string stored under id, or null when the constructor put nothing there, as
        // for 1 or 64.
        return mMap.get(id);
    }
}
