/*
 * Callback that receives the text of a tapped dictionary word.
 */
package obdalor.jlptv2listening.screen.question.view;

public interface OnOfflineDictActionListener {
    void onClickWord(String word);
}
