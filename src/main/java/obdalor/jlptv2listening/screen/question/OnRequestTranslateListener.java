/*
 * Handles translate requests for script text and lookup or explain requests for a vocab.
 */
package obdalor.jlptv2listening.screen.question;

public interface OnRequestTranslateListener {
    public void onRequestGgTranslate(String scriptText);
    public void onRequestDictLookup(String vocab);
    public void onRequestExplain(String vocab);
}
