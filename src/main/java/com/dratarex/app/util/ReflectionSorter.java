/*
 * Sorts a list in place with Collections.sort, ordering elements by what a public no-argument
 * method returns. The method is found by name through reflection on each element's own class at
 * every comparison. In numeric mode the result is cast to Integer and compared as a number;
 * otherwise both results are turned into strings and compared lexically. An order of "desc"
 * reverses either comparison, and any other value, null included, sorts ascending.
 */
package com.dratarex.app.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReflectionSorter<T> {
    /**
     * field is a method name, e.g. "getAge", not a field name. numberic must not be null because
     * the comparator unboxes it, and objectArr must accept writes since the sort stores elements
     * back into it.
     */
    public void sortByField(List<T> objectArr,final String field, final String order, final Boolean numberic) {
        Collections.sort(objectArr, new Comparator<T>() {
            public int compare(T o1, T o2) {
                Method method1;
                Method method2;
                int int1;
                int int2;
                Exception failure = null;
                //如果它为数值型,强制转换后再比较
                if (numberic) {
                    try {
                        method1 = o1.getClass().getMethod(field);
                        method2 = o2.getClass().getMethod(field);
                        // A method returning null fails unboxing with a NullPointerException and
                        // one returning another type fails the cast; neither is caught here, so
                        // either ends the sort.
                        int1 = ((Integer) method1.invoke(o1));//int1>int2 正值 升序
                        int2 = ((Integer) method2.invoke(o2));
                        // Example: values 3 and 7 give 1 in this branch, putting 7 first, and -1
                        // ascending, putting 3 first. Comparing with > rather than subtracting
                        // keeps the sign right even for Integer.MIN_VALUE against 1.
                        if (order != null && "desc".equals(order)) {
                            //升序与降序相反
                            if (int2 > int1) {
                                return 1;
                            } else if (int2 == int1) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else {
                            //升序
                            if (int1 > int2) {
                                return 1;
                            } else if (int1 == int2) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    } catch (NoSuchMethodException ne) {
                        failure = ne;
                    } catch (IllegalArgumentException e) {
                        failure = e;
                    } catch (IllegalAccessException e) {
                        failure = e;
                    } catch (InvocationTargetException e) {
                        failure = e;
                    }
                } else {
                    try {
                        method1 = o1.getClass().getMethod(field);
                        method2 = o2.getClass().getMethod(field);
                        // Strings compare character by character, so "10" sorts before "9"
                        // ascending; a null return throws from toString.
                        if (order != null && "desc".equals(order)) {
                            //降序
                            return method2.invoke(o2).toString().compareTo(method1.invoke(o1).toString());
                        } else {
                            //升序
                            return method1.invoke(o1).toString().compareTo(method2.invoke(o2).toString());
                        }
                    } catch (NoSuchMethodException ne) {
                        failure = ne;
                    } catch (IllegalArgumentException e) {
                        failure = e;
                    } catch (IllegalAccessException e) {
                        failure = e;
                    } catch (InvocationTargetException e) {
                        failure = e;
                    }
                }
                // When a reflective call fails, the sort stops with an exception carrying the
                // cause.
                throw new IllegalArgumentException("Cannot read " + field, failure);
            }
        });
    }
}
