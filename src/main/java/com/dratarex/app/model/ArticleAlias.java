package com.dratarex.app.model;

import java.io.Serializable;

/**
 * ResponseParser.parseArticleAliases 读入的列表项（data 中的数组）
 */
public class ArticleAlias implements Serializable {
}
