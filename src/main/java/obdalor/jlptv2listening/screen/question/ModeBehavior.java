package obdalor.jlptv2listening.screen.question;

import obdalor.jlptv2listening.Const;
import obdalor.jlptv2listening.util.PMemS;

public class ModeBehavior {
    int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * MODE_VIEW_ONE never auto-plays. Other modes auto-play only when the repeat setting is
     * REPEAT_ALL, which also covers a null setting.
     */
    public boolean getAutoPlay() {
        if (mode == QuestionFragment.MODE_VIEW_ONE) {
            return false;
        }
        return Const.REPEAT_ALL.equals(PMemS.get().getRepeat());
    }

    /**
     * Only MODE_CONTINUOUS shows this control.
     */
    public boolean shouldShowAutoPlay() {
        return mode == QuestionFragment.MODE_CONTINUOUS;
    }

    public boolean shouldShowNextPrevious() {
        return mode == QuestionFragment.MODE_CONTINUOUS;
    }
}
