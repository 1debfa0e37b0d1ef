/*
 * Supplies the small layout, showing only the balance, drawn on a black background with white
 * text.
 */
package mic.app.gastosdiarios_clasico.widgets;

import mic.app.gastosdiarios_clasico.R;

/**
 * Small widget, black colours.
 */
public class WidgetProviderSmallBlack extends WidgetProvider {

    @Override
    protected int getLayout() {
        return R.layout.widget_small;
    }

    @Override
    protected boolean isBlack() {
        return true;
    }
}
