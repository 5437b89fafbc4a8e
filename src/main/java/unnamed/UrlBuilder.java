package unnamed;

public class UrlBuilder {

    /** The base URL with one trailing slash, so that a path can be appended. */
    public static String build(String base) {
        return base.endsWith("/") ? base : base + "/";
    }
}
