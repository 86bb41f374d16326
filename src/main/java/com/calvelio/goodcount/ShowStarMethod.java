/*
 * Overrides only getTransformation, so every character reads as '*' with no delay; ItemsTest
 * expects "1111" to show as "****".
 */
package com.calvelio.goodcount;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows a '*' for each character of the PIN, the last typed one included.
 */
public class ShowStarMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new Stars(source);
    }

    /**
     * A view over the source that answers every charAt with '*' but keeps the source's length, so
     * cursor and edit positions still line up with the real text.
     */
    private static class Stars implements CharSequence {
        private final CharSequence source;

        Stars(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // A slice is wrapped again, so any part of the text also reads as stars.
            return new Stars(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            return "*".repeat(length());
        }
    }
}
