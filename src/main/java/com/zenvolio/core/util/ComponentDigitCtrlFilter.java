package com.zenvolio.core.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through a number: digits, with a decimal point and at most so many decimals when
 * decimals are allowed.
 */
public class ComponentDigitCtrlFilter implements InputFilter {

    private final boolean decimal;
    private final int decimals;

    public ComponentDigitCtrlFilter(boolean decimal, int decimals) {
        this.decimal = decimal;
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        String pattern = decimal ? "\\d*(\\.\\d{0," + decimals + "})?" : "\\d*";
        return result.matches(pattern) ? null : "";
    }
}
