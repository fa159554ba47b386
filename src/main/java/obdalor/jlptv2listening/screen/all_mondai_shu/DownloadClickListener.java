/*
 * Callback for a download button tap, given the tapped list position.
 */
package obdalor.jlptv2listening.screen.all_mondai_shu;

public interface DownloadClickListener {
    void onClickDownload(int mondaiShuIndex);
}
