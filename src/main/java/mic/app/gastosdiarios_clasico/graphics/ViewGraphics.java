/*
 * Renders date or category report data as a zoomable, pannable chart on an Android view, choosing
 * the chart from a stored preference when the view is built. The constructor sizes margins and
 * strokes from the display width, reads the title and report kind from shared preferences, and
 * loads lists from static getters of the date or category report fragments through setChartBar or
 * setChartPie. Those setters fix the element count, the axis maximum or the slice colours. Each
 * onDraw first lets updateScreenMetrics apply zoom and pan, derive the plot rectangle and paint
 * the background, then draws the title block and the chart picked by type. Touch handling keeps
 * the pan offsets and scale that onDraw reads, and swipes lasting over 150 ms cycle the chart
 * kind, the pie colours or the colour scheme.
 */
package mic.app.gastosdiarios_clasico.graphics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCategoryWidth;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;

@SuppressWarnings("ALL")
public class ViewGraphics extends View {

    /**
     * Minimum travel in pixels on either axis, and minimum press time in milliseconds, for
     * ACTION_UP to count as a swipe; quicker touches never switch charts.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_DURATION = 150;
    private static final String TAG = "VIEW_GRAPHICS";

    /**
     * Set once a move is seen and cleared at ACTION_UP; together with a zoom above 1 it makes a
     * drag trigger a redraw.
     */
    private boolean dragged;
    /**
     * Down position minus the pan already applied, so translateX = event x - startX continues from
     * the earlier offset instead of snapping back to zero.
     */
    private float startX = 0;
    private float startY = 0;
    /**
     * x1 and y1 hold the raw down position used for the swipe distance; translateY is the vertical
     * pan, clamped in updateScreenMetrics.
     */
    private float x1, y1, translateY = 0;
    private long startTime;
    /**
     * Pan offsets committed when a finger lifts; the next ACTION_DOWN subtracts them from the new
     * start.
     */
    private float previousTranslateX, previousTranslateY = 0;

    /**
     * Gesture state: DRAG from the first finger down, ZOOM while a second pointer is down, NONE
     * after the last finger lifts.
     */
    private int mode;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Accumulated pinch zoom, kept between 1 and 5 by ScaleListener; only at exactly 1 are swipes
     * accepted.
     */
    private float scaleFactor = 1.f;

    private ScaleGestureDetector gestureDetector;

    /**
     * Canvas of the current onDraw; every drawing helper paints through this field, so they may
     * only run inside onDraw.
     */
    private Canvas canvas;
    /**
     * Shared by drawLine, drawCircle and drawRectangle, each of which resets colour and stroke
     * width before drawing.
     */
    private final Paint paint = new Paint();
    /**
     * Set up by drawText and also used for measuring in getTextWidth and getTextHeight, so
     * measurements follow the last drawText settings.
     */
    private final Paint paintText = new Paint();
    private final Paint paintTitle = new Paint();
    private final Context context;
    private final Currency currency;
    private final Functions functions;

    /**
     * y of the horizontal axis, recomputed each frame as viewBottom minus marginBottom.
     */
    private int bottom;
    /**
     * Text, title, grid and background gradient colours, swapped by setColors when a vertical
     * swipe changes the scheme.
     */
    private int colorTitle = Color.BLACK;
    private int colorText = Color.BLACK;
    private int colorLineGraduate = Color.BLACK;
    private int gradientStart = Color.WHITE;
    private int gradientEnd = Color.WHITE;

    /**
     * Opaque series colours and their partly transparent fills (alpha 100 of 255) for income and
     * expense shapes.
     */
    private final int colorIncome = Color.rgb(0,146,63);
    private final int backgroundIncome = Color.argb(100,132,194,37);
    private final int colorExpense = Color.rgb(185,41,38);
    private final int backgroundExpense = Color.argb(100,220,67,53);

    /**
     * left, top, right and bottom are recomputed in updateScreenMetrics on every frame; the
     * margins start from constructor values tuned by screen width, and marginLeft is overwritten
     * with the axis-label width.
     */
    private int left;
    private int top;
    private final int viewTop = 0;
    private int right;
    private int marginTop = 70;
    private int marginLeft = 70;
    private int marginBottom = 30;
    private int viewBottom;

    /**
     * maxWidth and maxHeight are the plot area in pixels; maxValue is the data value that
     * getPointY maps to the top of the plot.
     */
    private int maxWidth;
    private int maxHeight;
    private int maxValue;

    /**
     * Chart selector for onDraw: 0 bars, 1 points, 2 area, 3 pie, 4 timeline.
     */
    private int type = 0;
    /**
     * Point, stroke and text sizes, overridden per screen-width bucket in the constructor.
     */
    private int radiusPoint = 10;
    private int lineRectangle = 5;
    private int lineChartPoint = 4;
    private int lineChartPie = 1;
    /**
     * Number of columns or slices; drawing loops index the data lists up to it, so each list they
     * read must hold at least this many entries.
     */
    private int totalElements;
    private int graduateLeft = 10;
    private int textSizeTitle = getResources().getDimensionPixelSize(R.dimen.text_size_5);
    private final int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
    private float textScaleX = 0.5f;
    /**
     * Horizontal pan in screen pixels, between (1 - scaleFactor) * viewWidth and 0 once clamped.
     */
    private float translateX;
    /**
     * Start as the display size and are replaced by the real view size in onSizeChanged.
     */
    private int viewWidth;
    private int viewHeight;

    private final String selectedAccount;
    private final String titleGraph;
    private final String typeGraph;
    /**
     * Whether point and area charts draw vertical grid lines; turned off on screens up to 480 px
     * wide.
     */
    private boolean vertLines = true;

    /**
     * Bar, point and area charts read labels, incomes and expenses; pie and timeline read labels1,
     * labels2 and amounts.
     */
    private List<Double> amounts;
    /**
     * One colour per pie slice from getListColors; chartColor only counts horizontal swipes from 0
     * to 4, and each swipe builds a fresh random selection.
     */
    private List<Integer> chartColors = null;
    private int chartColor = 0;
    private List<Double> expenses;
    /**
     * Colour scheme counter from 0 to 4, advanced by vertical swipes and applied in
     * changeBackground.
     */
    private int background = 0;
    private List<Double> incomes;
    private List<String> labels;
    private List<String> labels1;
    private List<String> labels2;

    /**
     * Needs an Activity context, since display metrics are read through the activity's window
     * manager and the cast throws ClassCastException otherwise; fragment data must already be
     * available when the view is created.
     */
    public ViewGraphics(Context context){
        super(context);
        this.context = context;
        currency = new Currency(context);
        functions = new Functions(context);
        paint.setAntiAlias(true);
        // Pinch gestures go to ScaleListener, which updates scaleFactor; onTouchEvent forwards
        // every event here.
        gestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        Database db = new Database(context);
        selectedAccount = functions.getSelectedAccounts(db);
        SetAnalytics analytics = new SetAnalytics(context);

        // Obtener dimensiones de pantalla
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        viewWidth = width;
        viewHeight = height;

        // The width ranges do not overlap, so at most one block runs, and a width of 0 keeps the
        // field defaults. A 1080 px display takes the 800 to 1100 block: marginTop 130,
        // marginBottom 45, radiusPoint 8, lineChartPie 2.
        if(width > 0 && width <= 480){
            vertLines = false;
            textScaleX = 0.6f;
            marginTop = 60;
            marginBottom = 15;
            graduateLeft = 4;
            radiusPoint = 3;
            lineRectangle = 1;
            lineChartPoint = 2;
        }
        if(width > 480 && width <= 800){
            textScaleX = 0.7f;
            graduateLeft = 5;
            marginTop = 90;
            marginBottom = 30;
            radiusPoint = 6;
            lineRectangle = 2;
        }
        if(width > 800 && width <= 1100){
            textScaleX = 0.8f;
            marginTop = 130;
            marginBottom = 45;
            radiusPoint = 8;
            lineRectangle = 3;
            lineChartPie = 2;
        }
        if(width > 1100 && width <= 1800){
            textScaleX = 0.8f;
            marginTop = 160;
            marginBottom = 60;
            radiusPoint = 10;
            lineRectangle = 5;
            lineChartPie = 3;
        }
        if(width > 1800){
            textScaleX = 1.0f;
            textSizeTitle = 90;
            marginTop = 200;
            marginBottom = 75;
            radiusPoint = 15;
            lineRectangle = 7;
            lineChartPie = 5;
        }

        // An empty or unknown report kind leaves every data list unset.
        SharedPreferences preferences = functions.getSharedPreferences();
        titleGraph = preferences.getString("report_title_graph", "");
        typeGraph = preferences.getString("report_type_graph", "");

        // Date reports start as bars (type 0) with income and expense series; category reports
        // start as a pie (type 3).
        if(typeGraph.equals("reports_by_date")){
            setChartBar(FragmentReportByDate.getListLabels(),
                FragmentReportByDate.getListIncomes(), FragmentReportByDate.getListExpenses());
        }
        if(typeGraph.equals("reports_by_category")){
            setChartPie(FragmentReportByCategory.getListCategories(), FragmentReportByCategory.getListLabels(),
                FragmentReportByCategory.getListAmounts());
        }
    }

    // ADMINISTRAR CLICS
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event){
        // Masking drops the pointer index so second-finger events match ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP.
        int action = (event.getAction() & MotionEvent.ACTION_MASK);

        switch(action){
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                startX = event.getX() - previousTranslateX;
                startY = event.getY() - previousTranslateY;
                x1 = event.getX();
                y1 = event.getY();
                // Press start time, compared at ACTION_UP for the swipe duration.
                startTime = Calendar.getInstance().getTimeInMillis();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to zoom; the scale itself is updated by gestureDetector
                // after the switch.
                mode = ZOOM;
                break;

            case MotionEvent.ACTION_MOVE:
                // Offset is the finger position relative to the adjusted start, so it already
                // includes earlier pans; limits are applied later in updateScreenMetrics.
                translateX = event.getX() - startX;
                translateY = event.getY() - startY;
                // startX + previousTranslateX equals the down x, so this is the distance from
                // where the finger went down; any movement marks the gesture as dragged.
                double distance = Math.sqrt(Math.pow(event.getX() - (startX + previousTranslateX), 2)
                    + Math.pow(event.getY() - (startY + previousTranslateY), 2));
                if(distance > 0) dragged = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                mode = DRAG;
                // Commit the pan when one of two fingers lifts so the remaining finger carries on
                // from it.
                previousTranslateX = translateX;
                previousTranslateY = translateY;
                break;

            case MotionEvent.ACTION_UP:
                mode = NONE;
                dragged = false;
                previousTranslateX = translateX;
                previousTranslateY = translateY;

                float x2 = event.getX();
                float y2 = event.getY();
                float moveDistanceX = Math.abs(x2 - x1);
                float moveDistanceY = Math.abs(y2 - y1);

                Calendar cal = Calendar.getInstance();
                long endTime = cal.getTimeInMillis();
                long swipeDuration = endTime - startTime;

                // The larger axis of travel picks the action: horizontally, a date report cycles
                // type 0, 1, 2, 0 (bars, points, area) and a category report draws new slice
                // colours; vertically, the colour scheme cycles.
                if (scaleFactor == 1.f && (moveDistanceX > SWIPE_DISTANCE
                    || moveDistanceY > SWIPE_DISTANCE) && swipeDuration > SWIPE_DURATION) {

                    if (moveDistanceX > moveDistanceY) {
                        if(typeGraph.equals("reports_by_date")){
                            if(type >= 2){
                                type = 0;
                            }
                            else {
                                type++;
                            }
                        }
                        else if(typeGraph.equals("reports_by_category")){
                            if(chartColor >= 4){
                                chartColor = 0;
                            }
                            else {
                                chartColor++;
                            }
                            // New random run of palette colours for the slices.
                            chartColors = getListColors();
                        }
                    } else {
                        if(background >= 4){
                            background = 0;
                        }
                        else {
                            background++;
                        }
                        changeBackground();
                    }
                    invalidate();
                }
                break;
        }

        // Every event, including those handled above, reaches the scale detector so pinches keep
        // updating scaleFactor.
        gestureDetector.onTouchEvent(event);

        // Redraw only while panning a zoomed chart or pinching; unzoomed drags change nothing
        // visible, and accepted swipes have already invalidated.
        if((mode == DRAG && scaleFactor != 1f && dragged) || mode == ZOOM){
            invalidate();
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Schemes 0 and 2 give black text and grid on white; 1, 3 and 4 give white text and grid on
     * black. Both gradient ends get the same colour, so the background is flat.
     */
    private void changeBackground(){
        if (background == 0 || background == 2) {
            setColors(Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK);
        } else {
            setColors(Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE);
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas){
        // Must be set first because every helper draws through this field.
        this.canvas = canvas;

        // Saves the canvas and applies zoom and pan before the title and chart, so both move with
        // the gesture; the matching restore is the last step here.
        updateScreenMetrics();
        drawTitle(textSizeTitle, colorTitle);

        // Types 0 to 2 need the lists from setChartBar, 3 and 4 need amounts and labels1; other
        // values draw only the background and title.
        switch (type){
            case 0: drawChartBars(); break;
            case 1: drawChartPoints(); break;
            case 2: drawChartArea(); break;
            case 3: drawChartPie(); break;
            case 4: drawTimeLine(); break;
        }
        canvas.restore();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH){
        // The real view size is then used for title centring and pan limits instead of the display
        // size.
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldW, oldH);
    }

    // ------------CLICS------------
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector){
            // Multiply in the incremental pinch factor and clamp to 1..5, so zooming out never
            // shrinks the chart below normal size.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(1f, Math.min(scaleFactor, 5.f));
            return true;
        }
    }

    // ------------GRAFICOS------------
    private void drawChartArea(){
        // Column width rounded to the nearest pixel: maxWidth 1000 over 7 columns gives 142.857,
        // rounded to 143; points sit at column centres, half a column right of the axis.
        int width = roundInteger((double) maxWidth / totalElements);
        int posLeft = left + (width / 2);
        // Baseline 3 px above the axis, so a value of 0 lands just above it.
        int heightArea = viewBottom - marginBottom -3;

        Paint pAreaI = new Paint();
        Paint pAreaE = new Paint();
        Paint lineArea = new Paint();
        Path pathI = new Path();
        Path pathE = new Path();
        Path lineAreaI = new Path();
        Path lineAreaE = new Path();

        pAreaI.setColor(backgroundIncome);
        pAreaE.setColor(backgroundExpense);
        lineArea.setStrokeWidth(3);
        lineArea.setAntiAlias(true);
        lineArea.setStrokeCap(Paint.Cap.ROUND);
        lineArea.setStyle(Paint.Style.STROKE);
        // Each series has a fill path and an identical outline path, both starting on the axis at
        // the left edge and returning to the axis at the right edge, so the area under the line is
        // enclosed.
        lineAreaI.moveTo(left, bottom);
        pathI.moveTo(left, bottom);
        lineAreaE.moveTo(left, bottom);
        pathE.moveTo(left, bottom);

        for(int n = 0; n < totalElements; n++){
            if(!incomes.isEmpty()){
                // Screen y grows downwards, so the scaled value is subtracted from the baseline.
                int posIncY = heightArea - (int) getPointY(getIncomes(n));
                lineAreaI.lineTo(posLeft, posIncY);
                pathI.lineTo(posLeft, posIncY);
            }
            if(!expenses.isEmpty()){
                int posExpY = heightArea - (int) getPointY(getExpenses(n));
                lineAreaE.lineTo(posLeft, posExpY);
                pathE.lineTo(posLeft, posExpY);
            }
            drawText(labels.get(n), posLeft, bottom + getTextHeight(), colorText, Paint.Align.CENTER);
            posLeft += width;
        }
        if(!incomes.isEmpty()){
            lineArea.setColor(colorIncome);
            lineAreaI.lineTo(right, bottom);
            pathI.lineTo(right, bottom);
            // Fill with the translucent colour first, then stroke the outline in the solid colour
            // on top.
            canvas.drawPath(lineAreaI, pAreaI);
            canvas.drawPath(pathI, lineArea);
        }
        if(!expenses.isEmpty()){
            lineArea.setColor(colorExpense);
            lineAreaE.lineTo(right, bottom);
            pathE.lineTo(right, bottom);
            canvas.drawPath(lineAreaE, pAreaE);
            canvas.drawPath(pathE, lineArea);
        }
        // Grid drawn after the areas so dashed lines and axes show over the fills.
        graduate(vertLines);
    }

    private void drawChartBars(){
        // With both series each column splits at its middle, income left and expense right; with
        // one series wBar 0 lets a single bar fill the column. Width 100 at posLeft 70 gives
        // income 75..120 and expense 120..165.
        int width = roundInteger((double) maxWidth / totalElements);

        int posLeft = left;
        int heightBar = viewBottom - marginBottom - 3;
        int posRight = posLeft + width;
        for(int n = 0; n < totalElements; n++){
            int wBar = (width / 2);
            if(incomes.isEmpty() || expenses.isEmpty()) wBar = 0;

            // Only positive values get a bar; zero or negative amounts leave the slot empty.
            if(!incomes.isEmpty() && incomes.get(n) > 0) {
                int posIncY = heightBar - (int) getPointY(getIncomes(n));
                drawRectangle(posLeft + 5, posIncY, posRight - wBar, heightBar, colorIncome, backgroundIncome);
            }
            if(!expenses.isEmpty() && expenses.get(n) > 0) {
                int posExpY = heightBar - (int) getPointY(getExpenses(n));
                drawRectangle(posLeft + wBar, posExpY, posRight - 5, heightBar, colorExpense, backgroundExpense);
            }
            int posX = posLeft + (width / 2);
            drawText(labels.get(n), posX, bottom + getTextHeight(), colorText, Paint.Align.CENTER);
            posLeft += width;
            posRight += width;
        }
        // Bars use horizontal grid lines only.
        graduate(false);
    }

    private void drawChartPie(){
        boolean addOthers = false;
        Paint pPie = new Paint();
        Paint linePie = new Paint();
        Paint circlePie = new Paint();
        // Pie side equals the plot height (bottom - top), placed at the left margin; the inner
        // circle, about a quarter of that side in radius and filled with the gradient end colour,
        // turns the pie into a ring.
        int sizePie = viewBottom - marginBottom - marginTop;
        int radiusCircle = sizePie / 2 - sizePie / 4;
        RectF r = new RectF(marginLeft, top, marginLeft + sizePie, bottom);

        float initAngle;
        float angleSweep;
        float totalValue = getTotal(amounts);

        linePie.setStrokeWidth(lineChartPie);
        linePie.setAntiAlias(true);
        linePie.setStrokeCap(Paint.Cap.ROUND);
        linePie.setStyle(Paint.Style.STROKE);
        linePie.setColor(gradientEnd);
        circlePie.setAntiAlias(true);
        circlePie.setColor(gradientEnd);

        initAngle = 0;
        // Slices lie end to end from 0 degrees, clockwise as Canvas arcs go; each start is the
        // previous start plus the previous sweep. Whole amounts 30, 60 and 90 sweep 60, 120 and
        // 180 degrees, starting at 0, 60 and 180.
        for(int n = 0; n < totalElements; n++){
            if(n > 0) initAngle += getGrade(n-1, totalValue);
            angleSweep = getGrade(n, totalValue);
            pPie.setColor(chartColors.get(n));

            // Fill the wedge, then stroke its edges in the gradient end colour to separate
            // neighbouring slices.
            canvas.drawArc(r, initAngle, angleSweep, true,pPie);
            canvas.drawArc(r, initAngle, angleSweep, true,linePie);
        }
        canvas.drawCircle(r.centerX(), r.centerY(), radiusCircle, circlePie);

        // Legend columns are sized from the widest entry of each label list plus 10 percent; the
        // percentage column is sized from a fixed sample string.
        String sample1 = getElementWider(labels1);
        String sample2 = getElementWider(labels2);
        String sample3 = "000000%";

        int padding1 = 10;
        int padding2 = 25;
        int widthRect = getTextHeight() + padding1;
        int widthText1 = (int) (getTextWidth(sample1) * 1.1);
        int widthText2 = (int) (getTextWidth(sample2) * 1.1);
        int widthText3 = (int) (getTextWidth(sample3) * 1.1);

        Log.i(TAG, "textColumn1: "+sample1+", textColumn2: "+sample2);

        // The legend starts 25 px right of the pie, each row with a colour square of text height
        // plus 10.
        int posLeftRect = marginLeft + sizePie + padding2;
        int posTopRect = marginTop;
        int posRightRect = posLeftRect + widthRect;
        int posBottomRect = posTopRect + widthRect;

        int posXLabel = posLeftRect + (getTextHeight() + 16);
        // Value and percentage text is right aligned, so these x values are right edges: values
        // end after room for the widest name and widest value, percentages one sample width
        // further.
        int posXValue = posXLabel + widthText1 + widthText2;
        int posXPercentage = posXValue + widthText3;
        // Text baseline three quarters of the way down the colour square.
        int posY = posTopRect + ((widthRect / 4) * 3);
        double valuesOthers = 0;
        double percentOthers = 0;

        int height = (viewBottom - marginBottom);
        for(int n = 0; n < totalElements; n++){
            // Share of the total as a percent, 0 when the total is 0 so nothing is divided by
            // zero.
            double valuePerCentage = totalValue != 0 ? (amounts.get(n) / totalValue) * 100 : 0;
            // Rows are drawn while their baseline stays above the plot bottom; later categories
            // are summed into one others line, keeping the legend inside the view.
            if(posY < height){
                pPie.setColor(chartColors.get(n));

                canvas.drawRect(posLeftRect, posTopRect, posRightRect, posBottomRect, pPie);
                drawText(labels1.get(n), posXLabel, posY, colorText, Paint.Align.LEFT);
                drawText(labels2.get(n), posXValue, posY, colorText, Paint.Align.RIGHT);
                drawText(functions.percentDouble(valuePerCentage), posXPercentage, posY, colorText, Paint.Align.RIGHT);

                // Each row moves down by the square size plus a 6 px gap.
                posY += (widthRect + 6);
                posBottomRect += (widthRect + 6);
                posTopRect += (widthRect + 6);
            }
            else {
                valuesOthers += amounts.get(n);
                percentOthers += valuePerCentage;
                addOthers = true;
            }
        }
        // The others line goes at the next row position, without a colour square.
        if(addOthers){
            drawText(context.getString(R.string.others), posXLabel, posY, colorText, Paint.Align.LEFT);
            drawText(currency.format(valuesOthers), posXValue, posY, colorText, Paint.Align.RIGHT);
            drawText(functions.percentDouble(percentOthers), posXPercentage, posY, colorText, Paint.Align.RIGHT);
        }
    }

    private void drawChartPoints(){
        int width = roundInteger((double) maxWidth / totalElements);
        int posLeft = left + (width / 2);
        int lastLeft = posLeft;
        int heightPoints = viewBottom - marginBottom -3;
        int lastPointInc = 0;
        int lastPointExp = 0;

        // Each pass draws the segment from the previous point to the current one, then the circle
        // on the previous point so it covers both segment ends; the first pass draws a zero-length
        // segment. The last point has no later pass, so its circle follows the loop.
        for(int n = 0; n < totalElements; n++){
            if(!incomes.isEmpty()){
                int posIncY = heightPoints - (int) getPointY(getIncomes(n));
                if(n == 0) lastPointInc = posIncY;
                drawLine(lastLeft, lastPointInc, posLeft, posIncY, colorIncome, lineChartPoint);
                drawCircle(lastLeft, lastPointInc, radiusPoint, colorIncome, backgroundIncome);
                lastPointInc = posIncY;
            }
            if(!expenses.isEmpty()){
                int posExpY= heightPoints - (int) getPointY(getExpenses(n));
                if(n == 0) lastPointExp = posExpY;
                drawLine(lastLeft, lastPointExp, posLeft, posExpY, colorExpense, lineChartPoint);
                drawCircle(lastLeft, lastPointExp, radiusPoint, colorExpense, backgroundExpense);
                lastPointExp = posExpY;
            }
            lastLeft = posLeft;
            drawText(labels.get(n), posLeft, bottom + getTextHeight(), colorText, Paint.Align.CENTER);
            posLeft += width;
        }
        // circle on the last point
        if(!incomes.isEmpty())
            drawCircle(lastLeft, lastPointInc, radiusPoint, colorIncome, backgroundIncome);
        if(!expenses.isEmpty())
            drawCircle(lastLeft, lastPointExp, radiusPoint, colorExpense, backgroundExpense);
        graduate(vertLines);
    }

    private void drawTimeLine(){
        int width = roundInteger((double) maxWidth / totalElements);
        int posLeft = left + (width / 2);
        int lastLeft = posLeft;
        int heightTimeline = viewBottom - marginBottom -3;
        int lastPointAre = 0;

        // Same previous-to-current scheme as drawChartPoints, for the single amounts series with
        // circles 2 px smaller, labelled from labels1.
        for(int n = 0; n < totalElements; n++){
            if(!amounts.isEmpty()){
                int posAreY = heightTimeline - (int) getPointY(getAmounts(n));
                if(n == 0) lastPointAre = posAreY;
                drawLine(lastLeft, lastPointAre, posLeft, posAreY, colorIncome, lineChartPoint);
                drawCircle(lastLeft, lastPointAre, radiusPoint - 2, colorIncome, backgroundIncome);
                lastPointAre = posAreY;
            }
            lastLeft = posLeft;
            drawText(labels1.get(n), posLeft, bottom + getTextHeight(), colorText, Paint.Align.CENTER);
            posLeft += width;
        }
        // circle on the last point
        if(!amounts.isEmpty())
            drawCircle(lastLeft, lastPointAre, radiusPoint - 2, colorIncome, backgroundIncome);
        graduate(vertLines);
    }

    private void drawLine(float startX, float startY, float endX, float endY, int color, int width){
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    private void drawCircle(float posLeft, float posTop, float radius, int color1, int color2){
        // Outer disc in the solid colour, then a disc 2 px smaller in the fill colour, leaving a 2
        // px ring.
        paint.setStrokeWidth(0);
        paint.setColor(color1);
        canvas.drawCircle(posLeft, posTop, radius, paint);
        paint.setColor(color2);
        canvas.drawCircle(posLeft, posTop, radius -2, paint);
    }

    private void drawRectangle(float posLeft, float posTop, float poxRight, float posBottom, int color1, int color2){
        // Same two layers for rectangles: the inner one is inset by lineRectangle on every side,
        // giving a border of that width.
        paint.setStrokeWidth(0);
        paint.setColor(color1);
        canvas.drawRect(posLeft, posTop, poxRight, posBottom, paint);
        paint.setColor(color2);
        canvas.drawRect(posLeft + lineRectangle, posTop + lineRectangle,
            poxRight - lineRectangle, posBottom - lineRectangle, paint);
    }

    private void drawTitle(int textSize, int color){
        // Three centred lines stacked downwards: the title at textSize with 0.6 text scale, then
        // the selected account and the app name at a third of that size and 1.2 scale; each
        // baseline is the previous one plus the new line's height and a gap.
        Rect bounds = new Rect();
        paintTitle.setFakeBoldText(true);
        paintTitle.setTextSize(textSize);
        paintTitle.setColor(color);
        paintTitle.setTextScaleX(0.6f);
        paintTitle.getTextBounds(titleGraph, 0, titleGraph.length(), bounds);
        int heightTitle = bounds.height();
        int widthTitle = bounds.width();
        // Centred on the measured width; the baseline at the title's own height minus 5 keeps it
        // at the top of the view.
        int postTextX = (viewWidth / 2) - widthTitle / 2;
        int height = heightTitle - 5;
        canvas.drawText(titleGraph, postTextX, height, paintTitle);

        // App icon drawn from (5,5) to (heightTitle, heightTitle), left of the title.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_daily_expenses_2);
        if(drawable != null){
            drawable.setBounds(5, 5, heightTitle, heightTitle);
            drawable.draw(canvas);
        }
        paintTitle.setTextSize((textSize / 3));
        paintTitle.setTextScaleX(1f + 0.2f);
        paintTitle.getTextBounds(selectedAccount, 0, selectedAccount.length(), bounds);
        heightTitle = bounds.height();
        widthTitle = bounds.width();
        postTextX = (viewWidth / 2) - widthTitle / 2;
        height += heightTitle + 22;
        canvas.drawText(selectedAccount, postTextX, height, paintTitle);

        String appName = context.getString(R.string.app_name);
        paintTitle.setTextSize((textSize / 3));
        paintTitle.setTextScaleX(1f + 0.2f);
        paintTitle.getTextBounds(appName, 0, appName.length(), bounds);
        heightTitle = bounds.height();
        widthTitle = bounds.width();
        postTextX = (viewWidth / 2) - widthTitle / 2;
        height += heightTitle + 7;
        canvas.drawText(appName, postTextX, height, paintTitle);
    }

    /**
     * Configures paintText completely before drawing, which is also what later getTextWidth and
     * getTextHeight calls measure with.
     */
    private void drawText(String text, int posX, int posY, int color, Paint.Align align){
        paintText.setAntiAlias(true);
        paintText.setTextAlign(align);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth(0);
        paintText.setColor(color);
        canvas.drawText(text, posX, posY, paintText);
    }

    // ------------METODOS------------
    public static int compareTextWidth(ModelCategoryWidth object1, ModelCategoryWidth object2) {
        // Arguments are reversed in Integer.compare, giving descending order by width.
        int value1 = object1.getTextWidth();
        int value2 = object2.getTextWidth();
        return Integer.compare(value2, value1);
    }

    /**
     * Returns the widest string as measured with paintText, or an empty string for an empty list;
     * Collections.sort is stable, so among equal widths the first in the list wins.
     */
    private String getElementWider(List<String> list){
        if(!list.isEmpty()){
            List<ModelCategoryWidth> listWidth = new ArrayList<>();
            for(int n = 0; n < list.size(); n++){
                String text = list.get(n);
                int wText = getTextWidth(text);
                listWidth.add(new ModelCategoryWidth(text, wText));
            }
            // widest text first
            Collections.sort(listWidth, ViewGraphics::compareTextWidth);
            return listWidth.get(0).getCategory();
        }
        else {
            return "";
        }
    }

    private int getAmounts(int n){
        // Values are truncated to whole units, so 12.9 becomes 12 before scaling.
        return amounts.get(n).intValue();
    }

    private int getIncomes(int n){
        return incomes.get(n).intValue();
    }

    private int getExpenses(int n){
        return expenses.get(n).intValue();
    }

    private List<Integer> getListColors(){
        // Fixed palette of 60 colours; a pie takes a consecutive run of totalElements of them from
        // a random start.
        List<Integer> list = new ArrayList<>();

        list.add(Color.argb(255,255,251,156));
        list.add(Color.argb(255,255,249,116));
        list.add(Color.argb(255,255,245,0));
        list.add(Color.argb(255,248,195,0));
        list.add(Color.argb(255,231,120,68));
        list.add(Color.argb(255,205,91,39));
        list.add(Color.argb(255,218,37,29));
        list.add(Color.argb(255,199,43,40));
        list.add(Color.argb(255,167,42,40));
        list.add(Color.argb(255,132,41,41));
        list.add(Color.argb(255,193,41,77));
        list.add(Color.argb(255,221,19,123));
        list.add(Color.argb(255,227,85,106));
        list.add(Color.argb(255,239,155,160));
        list.add(Color.argb(255,247,197,180));
        list.add(Color.argb(255,186,143,186));
        list.add(Color.argb(255,145,104,161));
        list.add(Color.argb(255,144,130,120));
        list.add(Color.argb(255,122,64,118));
        list.add(Color.argb(255,95,58,116));
        list.add(Color.argb(255,28,68,97));
        list.add(Color.argb(255,19,96,138));
        list.add(Color.argb(255,0,125,182));
        list.add(Color.argb(255,0,147,221));
        list.add(Color.argb(255,118,175,201));
        list.add(Color.argb(255,159,200,218));
        list.add(Color.argb(255,115,190,142));
        list.add(Color.argb(255,74,168,94));
        list.add(Color.argb(255,0,125,65));
        list.add(Color.argb(255,6,101,58));
        list.add(Color.argb(255,255,153,255));
        list.add(Color.argb(255,255,153,204));
        list.add(Color.argb(255,255,153,153));
        list.add(Color.argb(255,255,153,102));
        list.add(Color.argb(255,255,153,0));
        list.add(Color.argb(255,204,153,255));
        list.add(Color.argb(255,204,153,204));
        list.add(Color.argb(255,204,153,153));
        list.add(Color.argb(255,204,153,102));
        list.add(Color.argb(255,204,153,0));
        list.add(Color.argb(255,204,255,255));
        list.add(Color.argb(255,204,255,204));
        list.add(Color.argb(255,204,255,102));
        list.add(Color.argb(255,204,255,0));
        list.add(Color.argb(255,204,204,255));
        list.add(Color.argb(255,204,204,204));
        list.add(Color.argb(255,204,204,153));
        list.add(Color.argb(255,204,204,102));
        list.add(Color.argb(255,255,51,51));
        list.add(Color.argb(255,255,0,255));
        list.add(Color.argb(255,51,255,255));
        list.add(Color.argb(255,51,255,204));
        list.add(Color.argb(255,51,255,102));
        list.add(Color.argb(255,51,204,255));
        list.add(Color.argb(255,51,204,102));
        list.add(Color.argb(255,51,153,255));
        list.add(Color.argb(255,51,153,153));
        list.add(Color.argb(255,51,153,0));
        list.add(Color.argb(255,51,102,255));
        list.add(Color.argb(255,51,102,204));

        // A start in 0 to 59 - totalElements keeps the run inside the palette. With 60 or more
        // slices the start is 0, the first 60 slices take the palette in order and every later
        // slice reuses the first colour.
        int i = getRandomNumber(list.size(), totalElements);
        List<Integer> colors = new ArrayList<>();
        for(int n = 0; n < totalElements; n++){
            if(n >= list.size()){
                colors.add(list.get(0));
                i = 0;
            }
            else {
                colors.add(list.get(i));
                i++;
            }
        }
        return colors;
    }

    private int getRandomNumber(int array, int n){
        // nextInt(array - n) gives 0 up to array - n - 1, so 60 and 8 give 0 to 51; when n is not
        // below array the argument is not positive, nextInt throws IllegalArgumentException and
        // the result stays 0.
        Random random = new Random();
        int result = 0;
        try {
            result = random.nextInt(array - n);
        } catch (IllegalArgumentException e){
            Log.i(TAG, "error: "+e.getMessage());
        }
        return result;
    }

    private int getTextWidth(String text){
        // Depends on paintText's current size and scale, which drawText last set.
        return (int) paintText.measureText(text);
    }

    private int getTextHeight(){
        Rect rect = new Rect();
        // Height of the digit 0 as a text-height estimate, plus 3 px padding.
        paintText.getTextBounds("0", 0, 1, rect);
        return rect.height() + 3;
    }

    private LinearGradient gradient(int startColor, int endColor){
        // Vertical gradient over the view height; MIRROR reflects it if drawn beyond that.
        return new LinearGradient(0,0,0, getHeight(),
            startColor,endColor, Shader.TileMode.MIRROR);
    }

    /**
     * Draws 5 dashed horizontal gridlines at fifths of the height, labelled with maxValue / 5
     * steps (integer division). With maxValue 1500 the labels are 300, 600, ..., 1500. The
     * parameter drawVerticalLines adds vertical lines through each column centre. The blue axes
     * are drawn last so they sit on top.
     */
    private void graduate(boolean drawVerticalLines){
        int width = roundInteger((double) maxWidth / totalElements);

        // One fifth of the plot height per step; the first line is one step above the axis,
        // shifted 4 px up.
        int m = maxHeight / 5;
        int posX = left + (width / 2);
        int posY = bottom - m - 4;

        int mGrade = maxValue / 5;
        String text;
        Paint gridPaint = new Paint();
        gridPaint.setColor(colorLineGraduate);
        PathEffect pathEffect = new DashPathEffect(new float[] {2f,4f}, 50f);
        gridPaint.setPathEffect(pathEffect);
        gridPaint.setStrokeWidth(1);

        for(int n = 0; n < 5; n++){
            canvas.drawLine(left, posY, right, posY, gridPaint);
            text = currency.format(mGrade * (n + 1));
            // Labels are right aligned graduateLeft px left of the axis, with their baseline on
            // the line.
            drawText(text, marginLeft - graduateLeft, posY, colorText, Paint.Align.RIGHT);
            posY -= m;
        }
        if(drawVerticalLines){
            // Vertical lines pass through each column centre, matching point and area x positions.
            for(int n = 0; n < totalElements; n++){
                canvas.drawLine(posX, top, posX, bottom, gridPaint);
                posX += width;
            }
        }
        // Axes drawn after the grid so they cover it.
        int axisWidth = 2;
        drawLine(left, top, left, bottom, Color.BLUE, axisWidth);
        drawLine(left, bottom, right, bottom, Color.BLUE, axisWidth);
    }

    /**
     * Scales a value to pixels above the baseline in integer arithmetic: maxHeight 1000, value
     * 600, maxValue 1500 gives 400. The long cast keeps the product out of int range; maxValue
     * must be non-zero.
     */
    private long getPointY(double value){
        return ( maxHeight * (long) value) / maxValue;
    }

    /**
     * Sums the first totalElements entries, fractions included.
     */
    private float getTotal(List<Double> list){
        float n = 0;
        for(int i = 0; i < totalElements; i++){
            n += list.get(i);
        }
        return n;
    }

    /**
     * Sweep for slice n is its truncated amount as a fraction of the total, times 360; 0 when the
     * total is 0.
     */
    private float getGrade(int n, float total){
        return total != 0 ? (getAmounts(n) / total) * 360f : 0f;
    }

    private int roundInteger(double number) {
        // Rounds half up by reading the first digit after the point of String.valueOf: 142.857
        // reads 8 and gives 143, 166.4 reads 4 and gives 166.
        int result = (int) number;
        String text = String.valueOf(number);
        int intDigit = text.indexOf(".");

        if(intDigit > -1){
            int numDigit = 0;
            text = text.substring(intDigit + 1, intDigit + 2);
            // A non-digit after the point leaves numDigit at 0, so the value is only truncated.
            try {
                numDigit = Integer.parseInt(text);
            } catch (NumberFormatException e){
            }
            if(numDigit >= 5) {
                result++;
            }
        }
        return result;
    }

    private int roundUp(int number){
        // Keeps two leading digits and zeroes the rest: a second digit below 5 becomes 5 and above
        // 5 becomes 0, in which case the first digit goes up by one. 1234 gives 1500, 1780 gives
        // 2000, and 96 gives 100 because a raised 9 is written as 10. A single digit, 0 included,
        // becomes 10.
        StringBuilder result = new StringBuilder();
        String text = String.valueOf(number);
        String n;
        int i = 0;
        int digit;

        do {
            n = text.substring(i, i + 1);
            digit = Integer.parseInt(n);
            if(i == 1) {
                if(digit < 5) {
                    digit = 5;
                }
                else if(digit > 5) {
                    digit = 0;
                }
            }
            else if(i == 0) {
                if (text.length() >= 2) {
                    String digitSecond = text.substring(1, 2);
                    if (Integer.parseInt(digitSecond) > 5) {
                        digit++;
                    }
                } else {
                    digit = 10;
                }
            }
            else {
                digit = 0;
            }
            result.append(digit);
            i++;
        }
        while (i < text.length());

        return Integer.parseInt(result.toString());
    }

    private void setColors(int textColor, int gradientStartColor, int gradientEndColor, int gridColor){
        colorText = textColor;
        colorTitle = textColor;
        gradientStart = gradientStartColor;
        gradientEnd = gradientEndColor;
        colorLineGraduate = gridColor;
    }

    private void setMax(int maximum){
        maxValue = maximum;
    }

    // Graficos
    private void setChartBar(List<String> newLabels, List<Double> newIncome, List<Double> newExpenses){
        // Sizes the axis from the larger series maximum, truncated and passed through roundUp; an
        // empty series counts as 0 and roundUp turns 0 into 10, so getPointY has a non-zero
        // divisor. Top income 1234.9 and expense 800 give 1234, then 1500.
        type = 0;
        labels = newLabels;
        incomes = newIncome;
        expenses = newExpenses;
        totalElements = newLabels.size();

        int maxIncomes = incomes.isEmpty() ? 0 : (int) Collections.max(incomes).doubleValue();
        int maxExpenses = expenses.isEmpty() ? 0 : (int) Collections.max(expenses).doubleValue();
        int max = Math.max(maxIncomes, maxExpenses);
        setMax(roundUp(max));
    }

    private void setChartPie(List<String> label1, List<String> label2, List<Double> amount){
        // Slice count follows the first label list; maxValue is left as it was.
        type = 3;
        labels1 = label1;
        labels2 = label2;
        amounts = amount;
        totalElements = label1.size();
        chartColors = getListColors();
    }

    private void setChartTime(List<String> label1, List<String> label2, List<Double> amount){
        // Timeline uses the largest amount, truncated, as its maximum without roundUp, and its
        // count from the amounts list.
        type = 4;
        labels1 = label1;
        labels2 = label2;
        amounts = amount;
        totalElements = amount.size();

        int max = !amounts.isEmpty() ? (int) Collections.max(amounts).doubleValue() : 0;
        setMax(max);
    }

    private void updateScreenMetrics(){
        // Restored at the end of onDraw.
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);

        // A positive offset is reset to 0 and a too-negative one to the limit, so the zoomed chart
        // cannot be dragged past its edges. At zoom 2 on a 1000 px view translateX stays within
        // -1000 to 0; at zoom 1 the range is 0 only.
        if(translateX * -1 < 0){
            translateX = 0;
        }
        else if(translateX * -1 > (scaleFactor -1) * viewWidth){
            translateX = (1 -scaleFactor) * viewWidth;
        }
        if(translateY * -1 < 0){
            translateY = 0;
        }
        else if(translateY * - 1 > (scaleFactor - 1) * viewHeight){
            translateY = (1 - scaleFactor) * viewHeight;
        }
        // The canvas is already scaled, so dividing by the scale moves the chart by the offset in
        // screen pixels.
        canvas.translate(translateX / scaleFactor, translateY / scaleFactor);

        int viewRight = getRight();
        right = viewRight;
        viewBottom = getBottom();
        // The maximum label is drawn past the view's right and bottom edges, which leaves
        // paintText at the label size before its width is measured.
        String max = currency.format(maxValue);
        drawText(max, right + 100, viewBottom + 100, Color.BLACK, Paint.Align.LEFT);

        // The y-axis sits 20 px right of the formatted maximum's width; graduate right-aligns its
        // labels at marginLeft.
        left = getTextWidth(max) + 20;
        marginLeft = left;
        top = marginTop;
        right -= 10;
        bottom = viewBottom - marginBottom;

        maxHeight = bottom - top;
        maxWidth = right - left;

        // Background painted over the whole view, before the title and chart that onDraw draws
        // after this returns.
        Paint paint = new Paint();
        paint.setShader(gradient(gradientStart, gradientEnd));
        canvas.drawRect(viewTop, viewTop, viewRight, viewBottom, paint);
    }

}
