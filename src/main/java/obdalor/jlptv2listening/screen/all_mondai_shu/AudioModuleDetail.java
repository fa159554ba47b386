/*
 * Plain holder pairing a module name with a mondai shu list position.
 */
package obdalor.jlptv2listening.screen.all_mondai_shu;

public class AudioModuleDetail {
    public String moduleName;
    public int mondaiShuPos;

    public AudioModuleDetail(String moduleName, int mondaiShuPos) {
        this.moduleName = moduleName;
        this.mondaiShuPos = mondaiShuPos;
    }
}
