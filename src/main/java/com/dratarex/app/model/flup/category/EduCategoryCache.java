/*
 * Keeps one list of education categories in a static field shared by all callers, creating an
 * empty list on first read.
 */
package com.dratarex.app.model.flup.category;

import java.util.ArrayList;
import java.util.List;

public class EduCategoryCache {
    private static List<EducationCategory> categories;

    public static List<EducationCategory> getCategories() {
        if (categories == null) {
            categories = new ArrayList();
        }
        return categories;
    }

    /**
     * Stores the given list itself; lists read earlier keep their old contents, and null makes the
     * next read create a new empty list.
     */
    public static void setCategories(List<EducationCategory> newCategories) {
        categories = newCategories;
    }
}
