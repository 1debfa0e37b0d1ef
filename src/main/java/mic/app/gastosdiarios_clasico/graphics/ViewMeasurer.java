/*
 * Custom view that draws a horizontal gauge for a balance in one of three modes chosen by
 * setMeasurer. Negative and positive modes split the width at a centre line and fill from it
 * leftward or rightward in proportion to balance over the matching maximum, with amount labels
 * above and below. Progress mode fills from the left edge and prints a percentage. onSizeChanged
 * stores the dimensions that onDraw reads, and onDraw puts its canvas in a field for the private
 * draw helpers. setMeasurer does not invalidate, so new values appear on the next draw pass.
 */
package mic.app.gastosdiarios_clasico.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ViewMeasurer extends View
{
    /**
     * Mode values for typeMeasurer. The five-argument setMeasurer stores its int unchecked, and a
     * value outside 0 to 2 draws only the frame, the centre line and a marker at x 0.
     */
    private static final int TYPE_NEGATIVE = 0;
    private static final int TYPE_POSITIVE = 1;
    private static final int TYPE_PROGRESS = 2;

    /**
     * paint is shared by the line and rectangle helpers, which set its colour and width on every
     * call. paintBox carries the gradient fill, and paintText is reconfigured at the start of each
     * onDraw.
     */
    private final Paint paint = new Paint(), paintBox = new Paint(), paintBackground = new Paint(),
            paintText = new Paint();

    private final int background, colorText, colorLine, colorTriangle;
    private final Currency currency;
    private final Functions functions;

    /**
     * Assigned at the start of onDraw so the helpers can draw; it is null until the first draw.
     */
    private Canvas canvas;
    private double currentBalance, maximumNegative, maximumPositive;
    /**
     * Read from resources during field initialisation; progress mode replaces it with text_size_3
     * inside onDraw.
     */
    private int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2), typeMeasurer,
            viewHeight, viewWidth;


    public ViewMeasurer(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        currency = new Currency(context);
        functions = new Functions(context);

        Theme theme = new Theme(context, this);
        background = theme.getRowBackgroundColor();
        colorText = theme.getHeaderTextColor();

        // Positive mode is the default until a setMeasurer call changes it.
        typeMeasurer = TYPE_POSITIVE;
        paint.setAntiAlias(true);

        colorLine = context.getColor(R.color.grey_900);
        colorTriangle = context.getColor(R.color.grey_900);
    }



    /**
     * Uses a fixed 2 px stroke on the shared paint.
     */
    private void drawLine(float startX, float startY, float stopX, float stopY, int color)
    {
        paint.setColor(color);
        paint.setStrokeWidth(2);

        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * Draws the outline as four lines, so each edge is centred on its coordinate and half of the
     * stroke falls outside the box.
     */
    private void drawRectangle(float startX, float startY, float stopX, float stopY, int color,
                               int width)
    {
        paint.setStrokeWidth(width);
        paint.setColor(color);

        canvas.drawLine(startX, startY, stopX, startY, paint);
        canvas.drawLine(startX, stopY, stopX, stopY, paint);
        canvas.drawLine(startX, startY, startX, stopY, paint);
        canvas.drawLine(stopX, startY, stopX, stopY, paint);
    }

    private void drawText(String text, int startX, int startY, int color, Paint.Align align)
    {
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintText.setTextAlign(align);
        paintText.setColor(color);

        canvas.drawText(text, startX, startY, paintText);
    }

    /**
     * Filled, downward-pointing triangle with its tip at (startX, startY) and a base height wide,
     * height pixels above the tip. For example, x 100, y 30 and height 20 give a tip at (100,30)
     * and a base from (90,10) to (110,10).
     */
    private void drawTriangle(float startX, float startY, float height, int color)
    {
        Paint paintTriangle = new Paint();
        Path path = new Path();

        paintTriangle.setAntiAlias(true);
        paintTriangle.setStrokeWidth(0);
        paintTriangle.setColor(color);

        path.moveTo(startX, startY);
        path.lineTo(startX - height / 2, startY - height);
        path.lineTo(startX + height / 2, startY - height);

        canvas.drawPath(path, paintTriangle);
    }



    /**
     * Measures the digit 0 at paintText's current size and adds 5 px of padding.
     */
    private int getTextHeight()
    {
        Rect rect = new Rect();

        paintText.getTextBounds("0", 0, 1, rect);

        return (rect.height() + 5);
    }

    /**
     * Horizontal gradient from first to last colour across the full view width.
     */
    private LinearGradient gradient(int first, int last)
    {
        return new LinearGradient(0, 0, getWidth(), 0, first, last, Shader.TileMode.MIRROR);
    }



    @Override
    public void onDraw(Canvas canvas)
    {
        double percent;
        int drawWidth, numberInt, initX, middleX, finalX, initY, finalY, drawAmount, textHeight;

        canvas.drawColor(background);
        paintText.setAntiAlias(true);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(0.8f);
        paintText.setStrokeWidth(0);
        this.canvas = canvas;

        // Non-progress modes keep a strip of textHeight plus 5 px at the top for the balance label
        // and the same strip at the bottom for the end labels.
        drawWidth = viewWidth;
        drawAmount = viewHeight;
        textHeight = getTextHeight();
        initX = 1;
        initY = textHeight + 5;

        if (typeMeasurer != TYPE_PROGRESS)
        {
            drawWidth = viewWidth - initX;
            drawAmount = viewHeight - textHeight - 5;
        }
        else
        {
            textSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            textHeight = getTextHeight();
            paintText.setTextSize(textSize);

            initX = 0;
            initY = 0;
        }

        // Half of the drawn span; callers add initX to it. With viewWidth 401 and initX 1,
        // drawWidth is 400, middleX is 199 and the centre line sits at x 200.
        middleX = (drawWidth - initX) / 2;
        finalX = drawWidth;
        finalY = drawAmount;

        paintBackground.setColor(background);
        canvas.drawRect(initX, initY, finalX, finalY, paintBackground);

        if (typeMeasurer == TYPE_PROGRESS)
        {
            drawAmount = viewHeight - initY;
            // Example: balance 250 of maximum 1000 gives 25 %. Over a 400 px span, numberInt =
            // (int)(400 × 25) / 100 = 100, so the fill ends at x 100. Any balance over the maximum
            // is clamped to the right edge.
            percent = (currentBalance / maximumPositive) * 100;
            numberInt = (int) ((finalX - initX) * percent) / 100;
            drawWidth = numberInt + initX;

            if (drawWidth > finalX)
            {
                drawWidth = finalX;
            }

            paintBox.setShader(gradient(Color.rgb(234, 229, 78), Color.rgb(188, 169, 34)));
            canvas.drawRect(initX, initY, drawWidth, finalY, paintBox);
            // The percentage is centred horizontally, and its baseline is placed so the digits sit
            // near the vertical middle.
            drawText(functions.roundDouble(percent) + " %", initX + middleX,
                    drawAmount / 2 + textHeight / 2, colorText, Paint.Align.CENTER);
            drawRectangle(initX, initY, finalX, finalY, colorLine, 6);
            // The marker tip sits at the end of the fill, textHeight below the top.
            drawTriangle(drawWidth, textHeight + initY, textHeight, colorTriangle);
        }

        else
        {
            if (typeMeasurer == TYPE_NEGATIVE)
            {
                // The fill grows leftward from finalX - middleX. Balance 50 and maximum 200 (same
                // sign) give 25 %; with middleX 199, numberInt = (int)(199 × 25) / 100 = 49. On a
                // 400 px span the bar runs from x 152 to x 201.
                percent = (currentBalance / maximumNegative) * 100;
                numberInt = (int) (middleX * percent) / 100;
                drawWidth = finalX - middleX - numberInt;

                // Stops the bar at the left edge when the balance exceeds the maximum.
                if (drawWidth < initX)
                {
                    drawWidth = initX;
                }

                paintBox.setShader(gradient(Color.RED, Color.YELLOW));
                canvas.drawRect(drawWidth, initY, finalX - middleX, finalY, paintBox);
                // The balance label starts at the bar's left end, with its baseline 6 px above the
                // bar.
                drawText(currency.format(currentBalance), drawWidth, initY - 6, colorText,
                        Paint.Align.LEFT);
                drawText(currency.format(maximumNegative), initX, drawAmount + textHeight, colorText,
                        Paint.Align.LEFT);
            }

            else if (typeMeasurer == TYPE_POSITIVE)
            {
                // Example: balance 300 of 600 gives 50 %, so numberInt = (int)(199 × 50) / 100 =
                // 99. drawWidth = 1 + 199 + 99 = 299, so the bar spans x 200 to 299.
                percent = (currentBalance / maximumPositive) * 100;
                numberInt = (int) (middleX * percent) / 100;
                drawWidth = initX + middleX + numberInt;

                if (drawWidth > finalX)
                {
                    drawWidth = finalX;
                }

                paintBox.setShader(gradient(Color.rgb(186, 216 , 88), Color.rgb(153, 199, 0)));
                canvas.drawRect(initX + middleX, initY, drawWidth, finalY, paintBox);
                drawText(currency.format(currentBalance), drawWidth, initY - 6, colorText,
                        Paint.Align.RIGHT);
                drawText(currency.format(maximumPositive), finalX, drawAmount + textHeight, colorText,
                        Paint.Align.RIGHT);
            }

            else
            {
                drawWidth = 0;
            }

            // The frame, centre line, marker and "0" label are drawn after the fill so they stay
            // on top of it.
            drawRectangle(initX, initY, finalX, finalY, colorLine, 3);
            drawLine(initX + middleX, initY, initX + middleX, finalY, colorLine);
            drawTriangle(drawWidth, textHeight + initY, textHeight, colorTriangle);
            drawText("0", initX + middleX, drawAmount + textHeight, colorText,
                    Paint.Align.CENTER);
        }
    }

    /**
     * Stores the size that onDraw uses; both values are 0 before the first layout.
     */
    @Override
    public final void onSizeChanged(int drawWidth, int height, int oldW, int oldH)
    {
        viewWidth = drawWidth;
        viewHeight = height;

        super.onSizeChanged(drawWidth, height, oldW, oldH);
    }



    /**
     * Switches to progress mode and keeps the earlier ISO code and maximumNegative.
     */
    public void setMeasurer(double balance, double maxPositive)
    {
        maximumPositive = maxPositive;
        currentBalance = balance;
        typeMeasurer = TYPE_PROGRESS;
    }

    /**
     * isoCode sets the currency used to format the labels, and type is stored as typeMeasurer.
     */
    public void setMeasurer(String isoCode, double balance, double maxNegative, double maxPositive,
                            int type)
    {
        currency.setIsoCode(isoCode);
        maximumNegative = maxNegative;
        maximumPositive = maxPositive;
        currentBalance = balance;
        typeMeasurer = type;
    }
}
