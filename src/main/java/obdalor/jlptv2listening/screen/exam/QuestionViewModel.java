/*
 * Declares an empty ViewModel for exam questions, holding no state.
 */
package obdalor.jlptv2listening.screen.exam;

import androidx.lifecycle.ViewModel;

public class QuestionViewModel extends ViewModel {

}
