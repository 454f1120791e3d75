/*
 * Text field that draws a blue one-pixel stroke along its bottom edge after the normal EditText
 * drawing.
 */
package com.obritix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText{  
    private Paint mPaint;  
      
    public LineEditText(Context context, AttributeSet attrs) { 
        super(context, attrs);  
        mPaint = new Paint();  
        mPaint.setStyle(Paint.Style.STROKE);  
        mPaint.setColor(Color.BLUE);  
    }
  
    @Override  
    public void onDraw(Canvas canvas) {  
     super.onDraw(canvas);  
     // Drawn after super.onDraw so the line sits on top of the text. y is height minus 1, so the
     // line falls inside the view's last pixel row.
     canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, mPaint);  
    }  
}
