package obdalor.jlptv2listening.commondata;

public final class R {
    private R() {
    }
}
