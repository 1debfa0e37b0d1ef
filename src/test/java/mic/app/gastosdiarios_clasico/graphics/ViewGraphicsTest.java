/*
 * Robolectric tests open ActivityGraph from a report set up by ReportFixture and inspect what its
 * ViewGraphics chart draws. openGraph catches the intent that the graph button starts and builds
 * the activity from it. draw paints the chart onto a new bitmap canvas and returns that canvas's
 * shadow, whose history of texts, rects, circles, arcs and paths the assertions count and measure.
 * swipe sends a down and an up event to the view, which changes the chart style or the background,
 * and the chart is drawn again after each change.
 */
package mic.app.gastosdiarios_clasico.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.ReportFixture;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ViewGraphicsTest {

    /**
     * JUnit makes a new test instance for each test, so each test works on its own fixture and
     * report activity.
     */
    private final ReportFixture fx = new ReportFixture();

    /** Opens the graph the way the report's graph button does, and returns its chart view. */
    private ViewGraphics openGraph() {
        // Clears intents started earlier so the one read next is the one from the graph button.
        shadowOf(fx.activity).clearNextStartedActivities();
        fx.click(R.id.buttonGraph);
        Intent intent = shadowOf(fx.activity).getNextStartedActivity();
        assertEquals(ActivityGraph.class.getName(), intent.getComponent().getClassName());
        ActivityGraph graph = Robolectric.buildActivity(ActivityGraph.class, intent).setup().get();
        // The chart is taken as the first child of the content frame, so the activity must set
        // ViewGraphics as its content.
        return (ViewGraphics) ((ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ShadowCanvas draw(ViewGraphics view) {
        // The bitmap has the view's laid-out size, and a new canvas keeps the history to this one
        // draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static void swipe(ViewGraphics view, float dx, float dy) {
        // Both events share one down time; the up event comes 200 ms later, moved by dx and dy
        // from the down point at (100, 100).
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        try {
            // The sleep makes 200 ms of real time pass as well as in the event times.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    private static List<String> texts(ShadowCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
        return texts;
    }

    /**
     * Returns the drawn-text event so its paint can be checked; if the title is missing, the error
     * lists every text that was drawn.
     */
    private static ShadowCanvas.TextHistoryEvent title(ShadowCanvas canvas, String title) {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).text.equals(title)) return canvas.getDrawnTextEvent(i);
        }
        throw new AssertionError(title + " not drawn in " + texts(canvas));
    }

    @Test
    public void barsPointsAndAreaFromTheDateReportAndItsBackgrounds() {
        fx.open(R.id.buttonReportsByDate);
        ViewGraphics view = openGraph();

        ShadowCanvas bars = draw(view);
        List<String> texts = texts(bars);
        // On the default light background the title is drawn in black.
        assertEquals(Color.BLACK, title(bars, "Monthly report - 2023").paint.getColor());
        assertTrue(texts.containsAll(List.of("March", "April")));
        List<Float> heights = new ArrayList<>();
        for (int i = 0; i < bars.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = bars.getDrawnRect(i);
            heights.add(rect.bottom - rect.top);
        }
        // Background, then per month an income bar and an expense bar (each an outline and a fill).
        assertEquals(9, heights.size());
        // Rects 1 and 5 are the March and April income outlines. Their heights keep the ratio of
        // the amounts: 1000 / 200 = 5, within 0.1.
        assertEquals(1000 / 200.0, heights.get(1) / heights.get(5), 0.1);
        // Rects 3 and 7 are the two expense outlines, and their equal heights mean equal expenses
        // in both months.
        assertEquals(heights.get(3), heights.get(7), 0.5);
        // Against March income, the expense bar gives 1000 / 50 = 20, within 1, so heights are
        // proportional to the amounts.
        assertEquals(1000 / 50.0, heights.get(1) / heights.get(3), 1);

        // The first horizontal swipe turns the bars into points.
        swipe(view, 300, 0);
        ShadowCanvas points = draw(view);
        // One point per month and series, each a ring of two circles, the last ones drawn again.
        assertEquals(12, points.getCirclePaintHistoryCount());
        // Screen y grows downward, so circle 0 lying above circle 8 means it stands for the larger
        // amount.
        assertTrue(points.getDrawnCircle(0).centerY < points.getDrawnCircle(8).centerY);

        swipe(view, 300, 0);
        // A second horizontal swipe draws the chart as areas, made of four paths.
        assertEquals(4, draw(view).getPathPaintHistoryCount());

        // A vertical swipe turns the background dark and the texts white.
        swipe(view, 0, 300);
        assertEquals(Color.WHITE, title(draw(view), "Monthly report - 2023").paint.getColor());
    }

    @Test
    public void pieOfTheCategoryReportAndTheWeekItShows() {
        fx.buyLicence();
        fx.open(R.id.buttonReportsByCategory);
        // Per the title checked below, month index 2 is March.
        fx.pickMonth(2);
        ShadowCanvas pie = draw(openGraph());
        title(pie, "Monthly report - March 2023");
        // Each slice is filled, then outlined.
        assertEquals(4, pie.getArcPaintHistoryCount());
        // The sweep is the slice's share of 360 degrees: 30 of 50 gives 216. Arc 2 is the second
        // slice's fill, and 20 of 50 gives 144.
        assertEquals(360 * 30 / 50f, pie.getDrawnArc(0).sweepAngle, 0.5);
        assertEquals(360 * 20 / 50f, pie.getDrawnArc(2).sweepAngle, 0.5);
        assertTrue(texts(pie).containsAll(List.of("Food", "Transport", fx.money(30), fx.money(20))));

        fx.click(R.id.spinnerPeriod);
        // Period choice 2 switches the report to weeks, as the weekly title below confirms.
        fx.pick(2);
        fx.click(R.id.spinnerLeft);
        // The spinner index is one less than the week number of 20/03/2023, so the pick lands on
        // that week.
        fx.pick(new Functions(fx.activity).getWeekInteger("20/03/2023") - 1);
        String week = fx.text(R.id.spinnerLeft);
        pie = draw(openGraph());
        title(pie, "Weekly report - " + week + " 2023");
        // A single slice of 360 degrees means that week holds one category only.
        assertEquals(360, pie.getDrawnArc(0).sweepAngle, 0.5);
    }
}
