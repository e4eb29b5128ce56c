/* Stand-in for OneSignal's continuation helper (see OneSignal): the callback that gets the answer. */
package com.onesignal;

import java.util.function.Consumer;

public final class Continue {

    public static <R> Consumer<R> with(Consumer<R> onFinished) {
        // Returns the callback itself, not a Continuation.
        return onFinished;
    }
}
