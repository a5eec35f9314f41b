/*
 * Draws a vertical A–Z index strip and reports the letter under the user's finger. The touch y
 * position is mapped to a letter slot. When the slot changes, the listener receives the letter,
 * `selectedIndex` is stored and the view is redrawn. onDraw then paints each letter, with the
 * selected one in the selected colour. Colours and background drawing come from the SideBar
 * styleable attributes.
 */
package com.dratarex.app.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dratarex.app.yunyidoctor.R;

public class SideBar extends View {
    OnTouchingLetterChangedListener listener;
    Activity activity=new Activity();
    private Boolean drawBackground;
    private int textColor,selectedColor,backgroundColor;
    String[] letters={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    /**
     * -1 means no letter is highlighted; after that it only takes values that passed the range
     * check.
     */
    int selectedIndex=-1;
    Paint paint=new Paint();
    Context context;
    public SideBar(Context context) {
        this(context,null);
    }

    public SideBar(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SideBar(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        this.context=context;
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.SideBar);
        // The styleable is read by position: 0 is the background flag, 1 the background colour
        // read as an int, 2 the text colour and 3 the selected colour. Each defaults to false or
        // 0.
        drawBackground=a.getBoolean(0,false);
        textColor=a.getColor(2,0);
        selectedColor=a.getColor(3,0);
        backgroundColor=a.getInt(1,0);
        a.recycle();

    }
    public boolean dispatchTouchEvent(MotionEvent event){
        int action=event.getAction();
        float y= event.getY();
        int oldSelected=selectedIndex;
        OnTouchingLetterChangedListener listener=this.listener;
        // The y position is scaled into the 26 slots. For example, with a height of 520 and y=130
        // the index is 130/520*26 = 6.5, truncated to 6, which is "G". A y above the view gives a
        // negative index.
        final int touchedIndex=(int)(y/getHeight()*letters.length);

        switch (action){
            case MotionEvent.ACTION_DOWN:
                // A `break` leaves the switch only after a new letter has been reported, which
                // leads to the invalidate below. Every other path returns at once without a
                // redraw. So the highlight moves only while a listener is set.
                if(oldSelected!=touchedIndex){
                    if(listener!=null){
                        if(touchedIndex>=0&&touchedIndex<letters.length){
                            String word=letters[touchedIndex];
                            listener.onTouchingLetterChanged(word);
                            selectedIndex=touchedIndex;
                            break;
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if(oldSelected!=touchedIndex){
                    if(listener!=null){
                        if(touchedIndex>=0&&touchedIndex<letters.length){
                        String word=letters[touchedIndex];
                        listener.onTouchingLetterChanged(word);
                        selectedIndex=touchedIndex;
                        break;
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if(oldSelected!=touchedIndex&&listener!=null){
                    if(touchedIndex>=0&&touchedIndex<letters.length){
                        String word=letters[touchedIndex];
                        listener.onTouchingLetterChanged(word);
                        selectedIndex=touchedIndex;
                        break;
                    }
                    return true;
                }
                else {
                    if(listener!=null){
                        listener.onTouchingLetterChanged(letters[touchedIndex]);
                        break;
                    }
                }
                return true;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawBackground)
        canvas.drawColor(backgroundColor);
        int height=getHeight();
        int width=getWidth();
        // Integer slot height; with a height of 520 each letter gets 20 px, and any remainder is
        // left empty at the bottom.
        int singleHeight=height/letters.length;
        for (int i=0;i<letters.length;i++){
            paint.setTextSize(19);
            paint.setColor(textColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            if(i==selectedIndex){
                paint.setColor(selectedColor);
                paint.setFakeBoldText(true);
            }
            float x=width/2-paint.measureText(letters[i])/2;
            // Text is drawn from its baseline, so the baseline goes at the bottom of slot i: 20,
            // 40, … up to 520 for "Z" in the example above.
            float y=(singleHeight*i+singleHeight);
            canvas.drawText(letters[i],x,y,paint);
            // The paint is reset after each letter so the selected colour and fake bold do not
            // carry over to the next one. This is why the size, colour, typeface and anti-alias
            // settings are applied again on every pass.
            paint.reset();
        }
    }

    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener){
        this.listener=onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener{
        void onTouchingLetterChanged(String s);
    }
}
