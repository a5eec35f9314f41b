package com.dratarex.components.calendar;

/**
 * One process-wide slot. Each assignment replaces the listener for every reader.
 */
public class CardListenerHolder {
    public static CalendarCard.CalendarCardListener listener;
    /** The date last picked on a card, set together with listener. */
    public static CalendarDate date;
}
