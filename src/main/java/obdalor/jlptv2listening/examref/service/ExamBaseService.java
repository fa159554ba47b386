/*
 * Base class for the exam services; it supplies the comma separator KS used to build storage keys.
 */
package obdalor.jlptv2listening.examref.service;

public abstract class ExamBaseService {
    private static final String TAG = "ExamBaseService";

    protected String KS = ",";
    //Key Separator
}
