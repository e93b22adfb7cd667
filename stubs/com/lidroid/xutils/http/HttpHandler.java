package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's HttpHandler (not served by any registry): only its State, the stages of
 * a download, which the app keeps by number.
 */
public class HttpHandler<T> {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            // A number outside 0 to 5 gives null here; xUtils gives FAILURE.
            return null;
        }
    }
}
