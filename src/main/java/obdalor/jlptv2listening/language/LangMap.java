package obdalor.jlptv2listening.language;

/**
 * Each implementation serves one language, and all of them key labels by the same numeric ids.
 */
public interface LangMap {
    // Returns the localized text for a numeric string key, or null if this language has none.
    String get(int id);
}
