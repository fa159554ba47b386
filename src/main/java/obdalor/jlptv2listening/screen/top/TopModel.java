/*
 * Plain holder of two flags, whether loading is shown and whether a download controller is shown,
 * each with its own getter and setter.
 */
package obdalor.jlptv2listening.screen.top;

public class TopModel {
    private boolean showLoading;
    private boolean showDownloadController;

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isShowDownloadController() {
        return showDownloadController;
    }

    public void setShowDownloadController(boolean showDownloadController) {
        this.showDownloadController = showDownloadController;
    }
}
