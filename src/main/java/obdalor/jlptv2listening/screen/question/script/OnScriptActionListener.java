/*
 * Listener for a script row: the translate requests from its text plus a tap on the script itself.
 */
package obdalor.jlptv2listening.screen.question.script;

import obdalor.jlptv2listening.model.Script;
import obdalor.jlptv2listening.screen.question.OnRequestTranslateListener;

public interface OnScriptActionListener extends OnRequestTranslateListener {
    void onClickScript(Script tag);
}
