package obdalor.jlptv2listening.screen.question;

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
     * Mode 1 never auto-plays. Other modes auto-play only when the repeat setting is "all", which
     * also covers a null setting.
     */
    public boolean getAutoPlay() {
        if (mode == 1) {
            return false;
        }
        return "all".equals(PMemS.get().getRepeat());
    }

    /**
     * Only mode 0 shows this control.
     */
    public boolean shouldShowAutoPlay() {
        return mode == 0;
    }

    public boolean shouldShowNextPrevious() {
        return mode == 0;
    }
}
