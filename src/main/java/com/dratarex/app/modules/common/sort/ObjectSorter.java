/*
 * Sorts a list in place by calling a public no-argument getter, named by method, on each element
 * through reflection. When bool is true the getter must return an Integer and values compare
 * numerically; otherwise their toString() texts compare lexicographically. A sort value of exactly
 * "desc" reverses the order, and any other value, including null, sorts ascending.
 */
package com.dratarex.app.modules.common.sort;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Java Bean 根据指定的字段属性来排序
 */
public class ObjectSorter<T> {

    public void sort(List<T> evalist, final String method, final String sort, final Boolean bool) {
        Collections.sort(evalist, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                try {
                    if (bool) {
                        Method m1 = ((T) o1).getClass().getMethod(method);
                        Method m2 = ((T) o2).getClass().getMethod(method);
                        int ret1 = (Integer) m1.invoke(((T) o1));
                        int ret2 = (Integer) m2.invoke(((T) o2));
                        // With bool false, "10" sorts before "9" because the texts compare
                        // character by character; with bool true, 9 sorts before 10.
                        if (sort != null && "desc".equals(sort)) {
                            return ret2 > ret1 ? 1 : (ret2 == ret1 ? 0 : -1);
                        } else {
                            return ret1 > ret2 ? 1 : (ret1 == ret2 ? 0 : -1);
                        }
                    } else {
                        Method m1 = (((T) o1).getClass().getMethod(method));
                        Method m2 = ((T) o2).getClass().getMethod(method);
                        if (sort != null && "desc".equals(sort)) {
                            return m2.invoke(((T) o2)).toString().compareTo(m1.invoke(((T) o1)).toString());
                        } else {
                            return m1.invoke(((T) o1)).toString().compareTo(m2.invoke(((T) o2)).toString());
                        }
                    }
                } catch (NoSuchMethodException e) {
                    // missing getter: treat both as equal
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Any caught reflection failure lands here and the pair counts as equal, so
                // Collections.sort, being stable, keeps such elements in their existing order.
                return 0;
            }
        });

    }
}
