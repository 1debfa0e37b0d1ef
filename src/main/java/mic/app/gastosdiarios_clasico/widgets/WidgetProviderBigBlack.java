/*
 * Supplies the big layout, which adds the previous balance, drawn on a black background with white
 * text.
 */
package mic.app.gastosdiarios_clasico.widgets;

import mic.app.gastosdiarios_clasico.R;

/**
 * Big widget, black colours.
 */
public class WidgetProviderBigBlack extends WidgetProvider {

    @Override
    protected int getLayout() {
        return R.layout.widget_big;
    }

    @Override
    protected boolean isBlack() {
        return true;
    }
}
