/*
 * Supplies the small layout, showing only the balance, drawn on a white background with black
 * text.
 */
package mic.app.gastosdiarios_clasico.widgets;

import mic.app.gastosdiarios_clasico.R;

/**
 * Small widget, white colours.
 */
public class WidgetProviderSmallWhite extends WidgetProvider {

    @Override
    protected int getLayout() {
        return R.layout.widget_small;
    }

    @Override
    protected boolean isBlack() {
        return false;
    }
}
