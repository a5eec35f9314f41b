/*
 * A one-method contract for entries in a search suggestion list; the text shown for each entry
 * comes from getText.
 */
package com.dratarex.components.edittext.searchedittext;

/**
 * 搜索联想列表中的一项：列表显示getText()
 */
public interface SearchItem {
    String getText();
}
