/* Stand-in for AndroidX's ActivityResult: a screen's result code. */
package d;

public final class a_2 {
    /** The result code. */
    public final int d;

    public a_2(int resultCode) {
        this.d = resultCode;
    }
}
