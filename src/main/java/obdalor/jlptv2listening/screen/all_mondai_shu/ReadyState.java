package obdalor.jlptv2listening.screen.all_mondai_shu;

/**
 * One set's audio module: its name, its MondaiShuVM state and the download percentage.
 */
public class ReadyState {
    public String moduleName;
    public int state;
    public int percentage;

    public String getModuleName() {
        return moduleName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
}
