package com.peltetec.facemoney.widget;

/**
 * Callback a popup window may be given (BigImagePopWindow only keeps it; it declares no calls).
 */
public interface WindflowerDelegate {
}
