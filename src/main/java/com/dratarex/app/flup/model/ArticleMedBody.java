/*
 * Holds one article id together with a list of integer ids, both readable and replaceable through
 * plain getters and setters, with nothing checked or copied.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;
import java.util.List;

public class ArticleMedBody implements Serializable {
    private int ArticleId;
    private List<Integer> MedIds;

    public int getArticleId() {
        return this.ArticleId;
    }

    public List<Integer> getMedIds() {
        return this.MedIds;
    }

    public void setArticleId(int articleId) {
        this.ArticleId = articleId;
    }

    public void setMedIds(List<Integer> medIds) {
        this.MedIds = medIds;
    }
}
