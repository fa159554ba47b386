/*
 * Shared constants: remote base addresses, a back stack tag, the three repeat-mode strings, the
 * selectable text sizes and the names of extra data files.
 */
package obdalor.jlptv2listening;

import java.util.Arrays;
import java.util.List;

public class Const {
    public static final String PRIVACY_POLICY_URL = "https://policy.listening-app.example/privacy-policy.html";
    public static final String MAIN_BACKSTACK = "BACKSTACK";
    public static final String CLOUDFRONT_URL = "https://cdn.listening-app.example/";

    public static final String REPEAT_NONE = "none";
    public static final String REPEAT_ONE = "one";
    public static final String REPEAT_ALL = "all";

    public static final int[] TEXT_SIZES = new int[]{
        16, 17, 18, 19, 20
    };

    /**
     * Db.allAdditionalFileReady looks for each of these names in the app files directory, and Dict
     * builds its tokenizer from that same directory.
     */
    public static final List<String> ADDITIONAL_FILES = Arrays.asList(
            "characterDefinitions.bin",
            "connectionCosts.bin",
            "fst.bin",
            "tokenInfoDictionary.bin",
            "tokenInfoFeaturesMap.bin",
            "tokenInfoPartOfSpeechMap.bin",
            "tokenInfoTargetMap.bin",
            "unknownDictionary.bin"
    );
}
