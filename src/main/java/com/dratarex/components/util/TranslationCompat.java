/*
 * Sets a view's vertical translation, using ViewTransformAnimation emulation below API 11 and
 * View.setTranslationY otherwise.
 */
package com.dratarex.components.util;

import android.view.View;

public final class TranslationCompat {
	public static void setTranslationY(View target, float translationY) {
        if (ViewTransformAnimation.isPreHoneycomb) {
            ViewTransformAnimation.getInstance(target).setTranslationY(translationY);
        } else {
            target.setTranslationY(translationY);
        }
	}
}
