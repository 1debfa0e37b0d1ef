/*
 * Supplies the big layout, which adds the previous balance, drawn on a white background with black
 * text.
 */
package mic.app.gastosdiarios_clasico.widgets;

import mic.app.gastosdiarios_clasico.R;

/**
 * Big widget, white colours.
 */
public class WidgetProviderBigWhite extends WidgetProvider {

    @Override
    protected int getLayout() {
        return R.layout.widget_big;
    }

    @Override
    protected boolean isBlack() {
        return false;
    }
}
