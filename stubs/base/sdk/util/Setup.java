// Stand-in for the maker's SDK setup: the SDK is not rebuilt, so applying it does nothing.
package base.sdk.util;

public class Setup {
    public static class Builder {
        public void apply(boolean debug) {
        }
    }
}
