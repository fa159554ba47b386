/*
 * Callback that receives the Script whose row was tapped.
 */
package obdalor.jlptv2listening.screen.question.script;

import obdalor.jlptv2listening.model.Script;

public interface OnClickScriptListener {
    void onClickScript(Script script);
}
