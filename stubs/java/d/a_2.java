/* Stand-in for AndroidX's ActivityResult: a screen's result code and data. */
package d;

import android.content.Intent;

public final class a_2 {
    /** The result code. */
    public final int d;
    public final Intent data;

    public a_2(int resultCode, Intent data) {
        this.d = resultCode;
        this.data = data;
    }
}
