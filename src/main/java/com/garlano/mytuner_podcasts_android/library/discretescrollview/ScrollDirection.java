/*
 * Two scroll directions, each with its own sign rule: START negates values and matches negative
 * numbers, and END keeps values and matches positive ones.
 */
package com.garlano.mytuner_podcasts_android.library.discretescrollview;

enum ScrollDirection {
    START {
        @Override
        public int applySign(int value) {
            return -1 * value;
        }

        @Override
        public boolean isSignMatching(int number) {
            return number < 0;
        }
    },
    END {
        @Override
        public int applySign(int value) {
            return value;
        }

        @Override
        public boolean isSignMatching(int number) {
            return number > 0;
        }
    };

    public static ScrollDirection fromSign(int value) {
        // Zero and negative values both map to START.
        return value > 0 ? END : START;
    }

    public abstract int applySign(int value);

    public abstract boolean isSignMatching(int number);
}
