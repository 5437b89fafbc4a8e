// Stand-in for Google Mobile Ads' load error (the SDK is not served here).
package unnamed;

public class jp0 {

    private final int code;
    private final String message;

    public jp0(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
