/*
 * Supplies the medium layout, with income and expense but no previous balance, on black with white
 * text.
 */
package mic.app.gastosdiarios_clasico.widgets;

import mic.app.gastosdiarios_clasico.R;

/**
 * Medium widget, black colours.
 */
public class WidgetProviderMediumBlack extends WidgetProvider {

    @Override
    protected int getLayout() {
        return R.layout.widget_medium;
    }

    @Override
    protected boolean isBlack() {
        return true;
    }
}
