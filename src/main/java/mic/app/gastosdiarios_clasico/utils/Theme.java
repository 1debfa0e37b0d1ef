/*
 * Maps a stored theme name to the colors, drawables and text colors the app's screens use, and
 * applies them to widgets found by id. The name lives in the color field: the constructor reads it
 * from the private "store_values" preference key "color_app", and setNewTheme or update change it
 * later. Most getters compare color against the eight gradient_ and eight solid_ names and return
 * either a resource id or a resolved ARGB value. Each setX method finds a widget under the view
 * given at construction and passes it those getter results. Styling happens only when a setX
 * method runs, so a theme change reaches existing widgets only after those methods are called
 * again.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios_clasico.R;

/**
 * An instance is bound to one context and one root view. The getters depend only on color and
 * context, while the setters also need view to be non-null and, unless they check for null, to
 * contain the requested id.
 */
public class Theme {
    /**
     * Current theme name. It is public, so callers can read or assign it directly, and every
     * comparing getter reads it again on each call. A name outside the sixteen recognized ones
     * falls through to each getter's default, and in several getters that default is 0.
     */
    public String color = "gradient_black";
    private final View view;
    private final Context context;
    /**
     * Assigned only when the constructor's lookup succeeds, otherwise it stays null. setNewTheme
     * and update both dereference it, so they require a construction that reached the preference
     * lookup.
     */
    private SharedPreferences preferences;
    /**
     * Color.rgb(40, 40, 40) packs to 0xFF282828: fully opaque, with each channel at 40. It is the
     * dark text color used on the two white themes in place of pure black.
     */
    private final int darkBlack = Color.rgb(40, 40, 40);

    /**
     * Reads the saved theme name right away, so every getter can be used as soon as the object
     * exists. A value saved later by another instance reaches this one only through update.
     */
    public Theme(Context context, View view) {
        this.view = view;
        this.context = context;

        try {

            // The same file name and key are used here, in setNewTheme and in update, so all three
            // must stay in step for a saved choice to be read back.
            preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
            // When nothing has been stored yet this yields gradient_black, the same value as the
            // field initializer, so a first run and a failed read look identical to the getters.
            color = preferences.getString("color_app", "gradient_black");

        } catch (NullPointerException e) {
            // A null context lands here. color keeps its initializer value and preferences stays
            // null.
            Log.e("THEME", "error: " + e.getMessage());
        }
        if (color.equals("gradient_black"))
            color = "gradient_black";
        if (color.equals("gradient_blue"))
            color = "gradient_blue";
        if (color.equals("gradient_green"))
            color = "gradient_green";
        if (color.equals("gradient_pink"))
            color = "gradient_pink";
        if (color.equals("gradient_purple"))
            color = "gradient_purple";
        if (color.equals("gradient_red"))
            color = "gradient_red";
        if (color.equals("gradient_white"))
            color = "gradient_white";
        if (color.equals("gradient_yellow"))
            color = "gradient_yellow";
    }

    @SuppressWarnings("deprecation")
    private Drawable getDrawable(int drawable) {
        return ContextCompat.getDrawable(context, drawable);
    }

    /**
     * Returns the progress bar drawable for the given color name.
     * Unknown names fall back to the blue progress bar.
     *
     * @param color color to use.
     *
     * @return progress bar drawable.
     */
    private int getProgressBarResource(String color) {
        // Starts from green-or-blue and lets the later checks overwrite it. The method is private
        // and only called by setProgressBudget with green, yellow, orange or red, so within this
        // class the blue branch is never reached.
        int progressbar = (color.equals("green")) ? R.drawable.progressbar_green : R.drawable.progressbar_blue;
        if (color.equals("yellow")) {
            progressbar = R.drawable.progressbar_yellow;
        }
        if (color.equals("orange")) {
            progressbar = R.drawable.progressbar_orange;
        }
        if (color.equals("red")) {
            progressbar = R.drawable.progressbar_red;
        }
        return progressbar;
    }

    /**
     * The int parameter is used as an ARGB color value, not as a resource id, so pass an already
     * resolved color such as the result of getColor(int). SRC_ATOP paints that color over the
     * drawable's opaque pixels while keeping its alpha, so the shape stays and only its hue
     * changes. The ImageView must already hold a drawable, because the filter is set on the one it
     * returns.
     */
    public void changeDrawableColor(ImageView imageView, int id) {
        Drawable unwrappedDrawable = imageView.getDrawable();
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(id, PorterDuff.Mode.SRC_ATOP);
        unwrappedDrawable.setColorFilter(colorFilter);
        imageView.setImageDrawable(unwrappedDrawable);
    }

    /**
     * Does not depend on the theme: every theme name resolves the same orange_800 resource,
     * through getColor(int).
     */
    public int getAccentColor() {
        return getColor(R.color.orange_800);
    }

    /**
     * Icon getters of this form return the black artwork for gradient_white and solid_white and
     * the white artwork for every other name, unrecognized ones included.
     */
    public int getAgenda() {
        return (color.equals("gradient_white") || color.equals("solid_white")) ? R.drawable.simple_agenda_black : R.drawable.simple_agenda_white;
    }

    /**
     * Same white-theme test as getAgenda, choosing between the black and white list icons.
     */
    public int getAgendaList() {
        return (color.equals("gradient_white") || color.equals("solid_white")) ? R.drawable.simple_agenda_list_black : R.drawable.simple_agenda_list_white;
    }

    /**
     * Returns an R.color resource id, not a resolved color, so callers hand it to
     * setBackgroundResource (as setImageDialog and setTitleDialog do) or resolve it with
     * getColor(int). The first line picks black for gradient_black and green_50 for anything else,
     * and later matches overwrite it, so an unrecognized name ends with green_50. Example:
     * solid_white fails every check but its own and yields R.color.grey.
     */
    public int getBackgroundColor() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.black : R.color.green_50;
        if (color.equals("gradient_blue"))
            colorfinal = R.color.navy_blue;
        if (color.equals("gradient_green"))
            colorfinal = R.color.green_500;
        if (color.equals("gradient_pink"))
            colorfinal = R.color.pink;
        if (color.equals("gradient_purple"))
            colorfinal = R.color.purple;
        if (color.equals("gradient_red"))
            colorfinal = R.color.red;
        if (color.equals("gradient_white"))
            colorfinal = R.color.grey_200;
        if (color.equals("gradient_yellow"))
            colorfinal = R.color.orange_900;
        if (color.equals("solid_black"))
            colorfinal = R.color.black;
        if (color.equals("solid_blue"))
            colorfinal = R.color.navy_blue;
        if (color.equals("solid_green"))
            colorfinal = R.color.green_500;
        if (color.equals("solid_pink"))
            colorfinal = R.color.pink;
        if (color.equals("solid_purple"))
            colorfinal = R.color.purple;
        if (color.equals("solid_red"))
            colorfinal = R.color.red;
        if (color.equals("solid_white"))
            colorfinal = R.color.grey;
        if (color.equals("solid_yellow"))
            colorfinal = R.color.yellow_800;
        return colorfinal;
    }

    /**
     * Each ternary keeps the previous value unless its own name matches. The names are distinct,
     * so at most one line changes the result and the order of the lines does not matter. gradient_
     * names map to texture drawables and solid_ names to solid background drawables. An
     * unrecognized name leaves 0, and passing 0 to setBackgroundResource removes a view's
     * background.
     */
    public int getBackgroundResource() {
        int backgroundcolor = 0;

        backgroundcolor = color.equals("gradient_black") ? R.drawable.texture_black : backgroundcolor;
        backgroundcolor = color.equals("gradient_blue") ? R.drawable.texture_blue : backgroundcolor;
        backgroundcolor = color.equals("gradient_green") ? R.drawable.texture_green : backgroundcolor;
        backgroundcolor = color.equals("gradient_pink") ? R.drawable.texture_pink : backgroundcolor;
        backgroundcolor = color.equals("gradient_purple") ? R.drawable.texture_purple : backgroundcolor;
        backgroundcolor = color.equals("gradient_red") ? R.drawable.texture_red : backgroundcolor;
        backgroundcolor = color.equals("gradient_white") ? R.drawable.texture_white : backgroundcolor;
        backgroundcolor = color.equals("gradient_yellow") ? R.drawable.texture_yellow : backgroundcolor;

        backgroundcolor = color.equals("solid_black") ? R.drawable.background_solid_black : backgroundcolor;
        backgroundcolor = color.equals("solid_blue") ? R.drawable.background_solid_blue : backgroundcolor;
        backgroundcolor = color.equals("solid_green") ? R.drawable.background_solid_green : backgroundcolor;
        backgroundcolor = color.equals("solid_pink") ? R.drawable.background_solid_pink : backgroundcolor;
        backgroundcolor = color.equals("solid_purple") ? R.drawable.background_solid_purple : backgroundcolor;
        backgroundcolor = color.equals("solid_red") ? R.drawable.background_solid_red : backgroundcolor;
        backgroundcolor = color.equals("solid_white") ? R.drawable.background_solid_white : backgroundcolor;
        backgroundcolor = color.equals("solid_yellow") ? R.drawable.background_solid_yellow : backgroundcolor;
        return backgroundcolor;
    }

    /**
     * Same single-match pattern: each of the sixteen names picks its own button_ drawable, and any
     * other name yields 0. setButton, setButtonDialog and setImageButton2 pass the result straight
     * to setBackgroundResource.
     */
    public int getButtonBackground() {
        int backgroundproperty = 0;

        backgroundproperty = color.equals("gradient_black") ? R.drawable.button_gradient_black : backgroundproperty;
        backgroundproperty = color.equals("gradient_blue") ? R.drawable.button_gradient_blue : backgroundproperty;
        backgroundproperty = color.equals("gradient_green") ? R.drawable.button_gradient_green : backgroundproperty;
        backgroundproperty = color.equals("gradient_pink") ? R.drawable.button_gradient_pink : backgroundproperty;
        backgroundproperty = color.equals("gradient_purple") ? R.drawable.button_gradient_purple : backgroundproperty;
        backgroundproperty = color.equals("gradient_red") ? R.drawable.button_gradient_red : backgroundproperty;
        backgroundproperty = color.equals("gradient_white") ? R.drawable.button_gradient_white : backgroundproperty;
        backgroundproperty = color.equals("gradient_yellow") ? R.drawable.button_gradient_yellow : backgroundproperty;
        backgroundproperty = color.equals("solid_black") ? R.drawable.button_solid_black : backgroundproperty;
        backgroundproperty = color.equals("solid_blue") ? R.drawable.button_solid_blue : backgroundproperty;
        backgroundproperty = color.equals("solid_green") ? R.drawable.button_solid_green : backgroundproperty;
        backgroundproperty = color.equals("solid_pink") ? R.drawable.button_solid_pink : backgroundproperty;
        backgroundproperty = color.equals("solid_purple") ? R.drawable.button_solid_purple : backgroundproperty;
        backgroundproperty = color.equals("solid_red") ? R.drawable.button_solid_red : backgroundproperty;
        backgroundproperty = color.equals("solid_white") ? R.drawable.button_solid_white : backgroundproperty;
        backgroundproperty = color.equals("solid_yellow") ? R.drawable.button_solid_yellow : backgroundproperty;
        return backgroundproperty;
    }

    /**
     * Returns an ARGB value directly, with no resource lookup: black for the two white themes and
     * white for any other name. getDialogTextColor and getHeaderTextColor compute exactly the same
     * mapping.
     */
    public int getButtonTextColor() {
        int textcolor = (color.equals("gradient_white")) ? Color.BLACK : Color.WHITE;
        textcolor = (color.equals("solid_white")) ? Color.BLACK : textcolor;
        return textcolor;
    }

    /**
     * Logs the current name under the THEME_CARDVIEW tag on every call. Both black themes share
     * card_grey. A name other than gradient_black starts from a header drawable, so even an
     * unrecognized name gets a non-zero resource.
     */
    public int getCardviewBackground() {
        Log.i("THEME_CARDVIEW", "color: " + color);
        int resource = (color.equals("gradient_black")) ? R.drawable.card_grey : R.drawable.header_gradient_black;
        if (color.equals("gradient_blue"))
            resource = R.drawable.card_blue;
        if (color.equals("gradient_green"))
            resource = R.drawable.card_green;
        if (color.equals("gradient_pink"))
            resource = R.drawable.card_pink;
        if (color.equals("gradient_purple"))
            resource = R.drawable.card_purple;
        if (color.equals("gradient_red"))
            resource = R.drawable.card_red;
        if (color.equals("gradient_white"))
            resource = R.drawable.card_white;
        if (color.equals("gradient_yellow"))
            resource = R.drawable.card_yellow;
        if (color.equals("solid_black"))
            resource = R.drawable.card_grey;
        if (color.equals("solid_blue"))
            resource = R.drawable.card_blue;
        if (color.equals("solid_green"))
            resource = R.drawable.card_green;
        if (color.equals("solid_pink"))
            resource = R.drawable.card_pink;
        if (color.equals("solid_purple"))
            resource = R.drawable.card_purple;
        if (color.equals("solid_red"))
            resource = R.drawable.card_red;
        if (color.equals("solid_white"))
            resource = R.drawable.card_white;
        if (color.equals("solid_yellow"))
            resource = R.drawable.card_yellow;
        return resource;
    }

    /**
     * gradient_ names get a focused-cell drawable in their own color, while all eight solid_ names
     * share cell_focused. An unrecognized name yields 0.
     */
    public int getCellFocusedResource() {
        int celldrawable = 0;

        celldrawable = color.equals("gradient_black") ? R.drawable.cell_focused_black : celldrawable;
        celldrawable = color.equals("gradient_blue") ? R.drawable.cell_focused_blue : celldrawable;
        celldrawable = color.equals("gradient_green") ? R.drawable.cell_focused_green : celldrawable;
        celldrawable = color.equals("gradient_pink") ? R.drawable.cell_focused_pink : celldrawable;
        celldrawable = color.equals("gradient_purple") ? R.drawable.cell_focused_purple : celldrawable;
        celldrawable = color.equals("gradient_red") ? R.drawable.cell_focused_red : celldrawable;
        celldrawable = color.equals("gradient_white") ? R.drawable.cell_focused_white : celldrawable;
        celldrawable = color.equals("gradient_yellow") ? R.drawable.cell_focused_yellow : celldrawable;
        celldrawable = color.equals("solid_black") ? R.drawable.cell_focused : celldrawable;
        celldrawable = color.equals("solid_blue") ? R.drawable.cell_focused : celldrawable;
        celldrawable = color.equals("solid_green") ? R.drawable.cell_focused : celldrawable;
        celldrawable = color.equals("solid_pink") ? R.drawable.cell_focused : celldrawable;
        celldrawable = color.equals("solid_purple") ? R.drawable.cell_focused : celldrawable;
        celldrawable = color.equals("solid_red") ? R.drawable.cell_focused : celldrawable;
        celldrawable = color.equals("solid_white") ? R.drawable.cell_focused : celldrawable;
        celldrawable = color.equals("solid_yellow") ? R.drawable.cell_focused : celldrawable;
        return celldrawable;
    }

    /**
     * Backs ordinary cells through setCellNormal and the calculator digit keys through
     * setCalculatorButtonNumber. It never returns 0: gradient_black gets cell_gradient_grey from
     * the opening ternary, and an unrecognized name keeps cell_gradient_blue.
     */
    public int getCellNormalResource() {
        int celldrawable = (color.equals("gradient_black")) ? R.drawable.cell_gradient_grey : R.drawable.cell_gradient_blue;
        celldrawable = color.equals("gradient_blue") ? R.drawable.cell_gradient_light_blue : celldrawable;
        celldrawable = color.equals("gradient_green") ? R.drawable.cell_gradient_light_green : celldrawable;
        celldrawable = color.equals("gradient_pink") ? R.drawable.cell_gradient_light_pink : celldrawable;
        celldrawable = color.equals("gradient_purple") ? R.drawable.cell_gradient_light_purple : celldrawable;
        celldrawable = color.equals("gradient_red") ? R.drawable.cell_gradient_light_red : celldrawable;
        celldrawable = color.equals("gradient_white") ? R.drawable.cell_gradient_light_white : celldrawable;
        celldrawable = color.equals("gradient_yellow") ? R.drawable.cell_gradient_light_yellow : celldrawable;
        celldrawable = color.equals("solid_black") ? R.drawable.cell_solid_grey : celldrawable;
        celldrawable = color.equals("solid_blue") ? R.drawable.cell_solid_light_blue : celldrawable;
        celldrawable = color.equals("solid_green") ? R.drawable.cell_solid_light_green : celldrawable;
        celldrawable = color.equals("solid_pink") ? R.drawable.cell_solid_purple : celldrawable;
        celldrawable = color.equals("solid_purple") ? R.drawable.cell_solid_pink : celldrawable;
        celldrawable = color.equals("solid_red") ? R.drawable.cell_solid_light_red : celldrawable;
        celldrawable = color.equals("solid_white") ? R.drawable.cell_solid_light_white : celldrawable;
        celldrawable = color.equals("solid_yellow") ? R.drawable.cell_solid_light_yellow : celldrawable;
        return celldrawable;
    }

    /**
     * Used by setCellSunday, setCalculatorButtonOperator, setHeaderImageButton, setImageButton and
     * setImageButtonOperator, so changing a mapping here restyles all of those widgets together.
     * An unrecognized name yields 0.
     */
    public int getCellSundayResource() {
        int sundaycelldrawable = 0;
        sundaycelldrawable = color.equals("gradient_black") ? R.drawable.cell_gradient_black : sundaycelldrawable;
        sundaycelldrawable = color.equals("gradient_blue") ? R.drawable.cell_gradient_blue : sundaycelldrawable;
        sundaycelldrawable = color.equals("gradient_green") ? R.drawable.cell_gradient_green : sundaycelldrawable;
        sundaycelldrawable = color.equals("gradient_pink") ? R.drawable.cell_gradient_pink : sundaycelldrawable;
        sundaycelldrawable = color.equals("gradient_purple") ? R.drawable.cell_gradient_purple : sundaycelldrawable;
        sundaycelldrawable = color.equals("gradient_red") ? R.drawable.cell_gradient_red : sundaycelldrawable;
        sundaycelldrawable = color.equals("gradient_white") ? R.drawable.cell_gradient_white : sundaycelldrawable;
        sundaycelldrawable = color.equals("gradient_yellow") ? R.drawable.cell_gradient_yellow : sundaycelldrawable;
        sundaycelldrawable = color.equals("solid_black") ? R.drawable.cell_solid_black : sundaycelldrawable;
        sundaycelldrawable = color.equals("solid_blue") ? R.drawable.cell_solid_blue : sundaycelldrawable;
        sundaycelldrawable = color.equals("solid_green") ? R.drawable.cell_solid_green : sundaycelldrawable;
        sundaycelldrawable = color.equals("solid_pink") ? R.drawable.cell_solid_pink : sundaycelldrawable;
        sundaycelldrawable = color.equals("solid_purple") ? R.drawable.cell_solid_purple : sundaycelldrawable;
        sundaycelldrawable = color.equals("solid_red") ? R.drawable.cell_solid_red : sundaycelldrawable;
        sundaycelldrawable = color.equals("solid_white") ? R.drawable.cell_solid_white : sundaycelldrawable;
        sundaycelldrawable = color.equals("solid_yellow") ? R.drawable.cell_solid_yellow : sundaycelldrawable;
        return sundaycelldrawable;
    }

    /**
     * ARGB result: darkBlack for the white themes, magenta for the purple themes and white
     * otherwise. The white and purple tests match disjoint names, so their order does not change
     * the outcome.
     */
    public int getCellSundayTextColor() {
        int textcolor = (color.equals("gradient_white")) ? darkBlack : Color.WHITE;
        textcolor = (color.equals("gradient_purple")) ? Color.MAGENTA : textcolor;

        textcolor = (color.equals("solid_white")) ? darkBlack : textcolor;
        textcolor = (color.equals("solid_purple")) ? Color.MAGENTA : textcolor;

        return textcolor;
    }

    /**
     * Returns the theme name string. It differs from getColor(int), which resolves a color
     * resource to an ARGB value.
     */
    public String getColor() {
        return color;
    }

    /**
     * Returns an R.color id for page and card backgrounds, consumed through setBackgroundResource
     * by setLayoutCard, setLayoutMain, setRelativeLayoutMain and setScrollMain. The gradient_ and
     * solid_ variants of a color give the same id except for yellow (yellow_400 versus brown). An
     * unrecognized name gets grey_50.
     */
    public int getColorBackground() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.grey_900 : R.color.grey_50;
        if (color.equals("gradient_blue"))
            colorfinal = R.color.dark_blue;
        if (color.equals("gradient_green"))
            colorfinal = R.color.green_200;
        if (color.equals("gradient_pink"))
            colorfinal = R.color.pink_100;
        if (color.equals("gradient_purple"))
            colorfinal = R.color.dark_purple;
        if (color.equals("gradient_red"))
            colorfinal = R.color.dark_red;
        if (color.equals("gradient_white"))
            colorfinal = R.color.grey_200;
        if (color.equals("gradient_yellow"))
            colorfinal = R.color.yellow_400;
        if (color.equals("solid_black"))
            colorfinal = R.color.grey_900;
        if (color.equals("solid_blue"))
            colorfinal = R.color.dark_blue;
        if (color.equals("solid_green"))
            colorfinal = R.color.green_200;
        if (color.equals("solid_pink"))
            colorfinal = R.color.pink_100;
        if (color.equals("solid_purple"))
            colorfinal = R.color.dark_purple;
        if (color.equals("solid_red"))
            colorfinal = R.color.dark_red;
        if (color.equals("solid_white"))
            colorfinal = R.color.grey_200;
        if (color.equals("solid_yellow"))
            colorfinal = R.color.brown;
        return colorfinal;
    }

    /**
     * Also an unresolved R.color id, so a caller must pass it through getColor(int) before using
     * it as a color value. gradient_ names mostly take strong shades (navy_blue, green_500, red),
     * and solid_ names mostly take pale ones such as blue_100 and green_200. An unrecognized name
     * gets grey_50.
     */
    public int getColorLine() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.grey_200 : R.color.grey_50;
        if (color.equals("gradient_blue"))
            colorfinal = R.color.navy_blue;
        if (color.equals("gradient_green"))
            colorfinal = R.color.green_500;
        if (color.equals("gradient_pink"))
            colorfinal = R.color.pink;
        if (color.equals("gradient_purple"))
            colorfinal = R.color.purple;
        if (color.equals("gradient_red"))
            colorfinal = R.color.red;
        if (color.equals("gradient_white"))
            colorfinal = R.color.white;
        if (color.equals("gradient_yellow"))
            colorfinal = R.color.brown;
        if (color.equals("solid_black"))
            colorfinal = R.color.black;
        if (color.equals("solid_blue"))
            colorfinal = R.color.blue_100;
        if (color.equals("solid_green"))
            colorfinal = R.color.green_200;
        if (color.equals("solid_pink"))
            colorfinal = R.color.pink_100;
        if (color.equals("solid_purple"))
            colorfinal = R.color.purple_100;
        if (color.equals("solid_red"))
            colorfinal = R.color.red_100;
        if (color.equals("solid_white"))
            colorfinal = R.color.white;
        if (color.equals("solid_yellow"))
            colorfinal = R.color.yellow_100;
        return colorfinal;
    }

    /**
     * Converts dp to pixels by multiplying by the display density and truncating toward zero.
     * Example: at density 1.5, getDP(5) computes 7.5 and returns 7; at density 3.0 it returns 15.
     * If the context is null, the NullPointerException is swallowed and the fixed 10 is returned
     * whatever dpi was.
     */
    public int getDP(int dpi) {

        int dpis = 10;

        try {

            final float scale = this.context.getResources().getDisplayMetrics().density;
            dpis = (int) (dpi * scale);
        } catch (NullPointerException e) {}

        return dpis;
    }

    /**
     * Picks a light button drawable: gradient_ names get button_gradient_light_ resources and
     * solid_ names get button_solid_light_ ones. The drawable's color does not always follow the
     * theme's own, for example gradient_black takes light blue and gradient_blue takes light
     * black. An unrecognized name keeps button_gradient_blue.
     */
    public int getDateTime() {
        int backgroundproperty = (color.equals("gradient_black")) ? R.drawable.button_gradient_light_blue : R.drawable.button_gradient_blue;
        backgroundproperty = color.equals("gradient_blue") ? R.drawable.button_gradient_light_black : backgroundproperty;
        backgroundproperty = color.equals("gradient_green") ? R.drawable.button_gradient_light_green : backgroundproperty;
        backgroundproperty = color.equals("gradient_pink") ? R.drawable.button_gradient_light_pink : backgroundproperty;
        backgroundproperty = color.equals("gradient_purple") ? R.drawable.button_gradient_light_purple : backgroundproperty;
        backgroundproperty = color.equals("gradient_red") ? R.drawable.button_gradient_light_yellow : backgroundproperty;
        backgroundproperty = color.equals("gradient_white") ? R.drawable.button_gradient_light_white : backgroundproperty;
        backgroundproperty = color.equals("gradient_yellow") ? R.drawable.button_gradient_light_yellow : backgroundproperty;
        backgroundproperty = color.equals("solid_black") ? R.drawable.button_solid_light_blue : backgroundproperty;
        backgroundproperty = color.equals("solid_blue") ? R.drawable.button_solid_light_black : backgroundproperty;
        backgroundproperty = color.equals("solid_green") ? R.drawable.button_solid_light_green : backgroundproperty;
        backgroundproperty = color.equals("solid_pink") ? R.drawable.button_solid_light_pink : backgroundproperty;
        backgroundproperty = color.equals("solid_purple") ? R.drawable.button_solid_light_purple : backgroundproperty;
        backgroundproperty = color.equals("solid_red") ? R.drawable.button_solid_light_yellow : backgroundproperty;
        backgroundproperty = color.equals("solid_white") ? R.drawable.button_solid_light_white : backgroundproperty;
        backgroundproperty = color.equals("solid_yellow") ? R.drawable.button_solid_light_yellow : backgroundproperty;
        return backgroundproperty;
    }

    /**
     * Unlike the other background getters, this returns a Drawable loaded through getDrawable,
     * because the dialog layout setters call setBackground rather than setBackgroundResource. Each
     * call loads the drawable again for the current name.
     */
    public Drawable getDialogBackgroundDrawable() {
        int backgroundproperty = 0;
        backgroundproperty = color.equals("gradient_black") ? R.drawable.dialog_gradient_black : backgroundproperty;
        backgroundproperty = color.equals("gradient_blue") ? R.drawable.dialog_gradient_blue : backgroundproperty;
        backgroundproperty = color.equals("gradient_green") ? R.drawable.dialog_gradient_green : backgroundproperty;
        backgroundproperty = color.equals("gradient_pink") ? R.drawable.dialog_gradient_pink : backgroundproperty;
        backgroundproperty = color.equals("gradient_purple") ? R.drawable.dialog_gradient_purple : backgroundproperty;
        backgroundproperty = color.equals("gradient_red") ? R.drawable.dialog_gradient_red : backgroundproperty;
        backgroundproperty = color.equals("gradient_white") ? R.drawable.dialog_gradient_white : backgroundproperty;
        backgroundproperty = color.equals("gradient_yellow") ? R.drawable.dialog_gradient_yellow : backgroundproperty;
        backgroundproperty = color.equals("solid_black") ? R.drawable.dialog_solid_black : backgroundproperty;
        backgroundproperty = color.equals("solid_blue") ? R.drawable.dialog_solid_blue : backgroundproperty;
        backgroundproperty = color.equals("solid_green") ? R.drawable.dialog_solid_green : backgroundproperty;
        backgroundproperty = color.equals("solid_pink") ? R.drawable.dialog_solid_pink : backgroundproperty;
        backgroundproperty = color.equals("solid_purple") ? R.drawable.dialog_solid_purple : backgroundproperty;
        backgroundproperty = color.equals("solid_red") ? R.drawable.dialog_solid_red : backgroundproperty;
        backgroundproperty = color.equals("solid_white") ? R.drawable.dialog_solid_white : backgroundproperty;
        backgroundproperty = color.equals("solid_yellow") ? R.drawable.dialog_solid_yellow : backgroundproperty;
        return getDrawable(backgroundproperty);
    }

    /**
     * ARGB black for the white themes and white otherwise. Used by setCheckBoxDialog,
     * setRadioButtonDialog and setTextDialog.
     */
    public int getDialogTextColor() {
        int textcolor = (color.equals("gradient_white")) ? Color.BLACK : Color.WHITE;
        textcolor = (color.equals("solid_white")) ? Color.BLACK : textcolor;
        return textcolor;
    }

    /**
     * Disabled expense icon: the black artwork for white themes and the regular disabled icon
     * otherwise. getExpenseEnabled, below, has no theme dependency.
     */
    public int getExpenseDisabled() {
        return (color.equals("gradient_white") || color.equals("solid_white")) ? R.drawable.simple_expense_black : R.drawable.simple_expense_disabled;
    }

    public int getExpenseEnabled() {
        return R.drawable.simple_expense_enabled;
    }

    /**
     * Chooses an R.color id and resolves it with getColor(int), so the result is ARGB. Red themes
     * use dark_red, white and yellow themes use red_900, the other known themes use red_expense,
     * and an unrecognized name gets grey_50. If the context is null, getColor(int) returns white
     * instead.
     */
    public int getExpenseTextColor() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.red_expense : R.color.grey_50;
        colorfinal = color.equals("gradient_blue") ? R.color.red_expense : colorfinal;
        colorfinal = color.equals("gradient_green") ? R.color.red_expense : colorfinal;
        colorfinal = color.equals("gradient_pink") ? R.color.red_expense : colorfinal;
        colorfinal = color.equals("gradient_purple") ? R.color.red_expense : colorfinal;
        colorfinal = color.equals("gradient_red") ? R.color.dark_red : colorfinal;
        colorfinal = color.equals("gradient_white") ? R.color.red_900 : colorfinal;
        colorfinal = color.equals("gradient_yellow") ? R.color.red_900 : colorfinal;
        colorfinal = color.equals("solid_black") ? R.color.red_expense : colorfinal;
        colorfinal = color.equals("solid_blue") ? R.color.red_expense : colorfinal;
        colorfinal = color.equals("solid_green") ? R.color.red_expense : colorfinal;
        colorfinal = color.equals("solid_pink") ? R.color.red_expense : colorfinal;
        colorfinal = color.equals("solid_purple") ? R.color.red_expense : colorfinal;
        colorfinal = color.equals("solid_red") ? R.color.dark_red : colorfinal;
        colorfinal = color.equals("solid_white") ? R.color.red_900 : colorfinal;
        colorfinal = color.equals("solid_yellow") ? R.color.red_900 : colorfinal;
        return getColor(colorfinal);
    }

    /**
     * Header drawable id for setHeaderImage, setHeaderRelativeLayout and setHeaderText, each
     * passing it to setBackgroundResource. An unrecognized name yields 0.
     */
    public int getHeaderBackgroundResource() {
        int headerdrawable = 0;
        headerdrawable = color.equals("gradient_black") ? R.drawable.header_gradient_black : headerdrawable;
        headerdrawable = color.equals("gradient_blue") ? R.drawable.header_gradient_blue : headerdrawable;
        headerdrawable = color.equals("gradient_green") ? R.drawable.header_gradient_green : headerdrawable;
        headerdrawable = color.equals("gradient_pink") ? R.drawable.header_gradient_pink : headerdrawable;
        headerdrawable = color.equals("gradient_purple") ? R.drawable.header_gradient_purple : headerdrawable;
        headerdrawable = color.equals("gradient_red") ? R.drawable.header_gradient_red : headerdrawable;
        headerdrawable = color.equals("gradient_white") ? R.drawable.header_gradient_white : headerdrawable;
        headerdrawable = color.equals("gradient_yellow") ? R.drawable.header_gradient_yellow : headerdrawable;
        headerdrawable = color.equals("solid_black") ? R.drawable.header_solid_black : headerdrawable;
        headerdrawable = color.equals("solid_blue") ? R.drawable.header_solid_blue : headerdrawable;
        headerdrawable = color.equals("solid_green") ? R.drawable.header_solid_green : headerdrawable;
        headerdrawable = color.equals("solid_pink") ? R.drawable.header_solid_pink : headerdrawable;
        headerdrawable = color.equals("solid_purple") ? R.drawable.header_solid_purple : headerdrawable;
        headerdrawable = color.equals("solid_red") ? R.drawable.header_solid_red : headerdrawable;
        headerdrawable = color.equals("solid_white") ? R.drawable.header_solid_white : headerdrawable;
        headerdrawable = color.equals("solid_yellow") ? R.drawable.header_solid_yellow : headerdrawable;
        return headerdrawable;
    }

    /**
     * Same mapping as getButtonTextColor: black on the white themes, white elsewhere. Used for
     * header, toolbar and dialog titles.
     */
    public int getHeaderTextColor() {
        int textcolor = (color.equals("gradient_white")) ? Color.BLACK : Color.WHITE;
        textcolor = (color.equals("solid_white")) ? Color.BLACK : textcolor;
        return textcolor;
    }

    /**
     * Toolbar image id: the black variant for white themes and the white one otherwise.
     * setToolbarImage pairs it with getToolBarBackground.
     */
    public int getImageToolBar() {
        return (color.equals("gradient_white") || color.equals("solid_white")) ? R.drawable.image_black_back : R.drawable.image_white_back;
    }

    public int getIncomeDisabled() {
        return (color.equals("gradient_white") || color.equals("solid_white")) ? R.drawable.simple_income_black : R.drawable.simple_income_disabled;
    }

    /**
     * Constant, like getExpenseEnabled: the enabled income icon is the same for every theme.
     */
    public int getIncomeEnabled() {
        return R.drawable.simple_income_enabled;
    }

    /**
     * Resolved to ARGB like getExpenseTextColor. The white and yellow themes and gradient_pink get
     * green_900, the other known themes get green_income, and an unrecognized name gets grey_50.
     */
    public int getIncomeTextColor() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.green_income : R.color.grey_50;
        colorfinal = color.equals("gradient_blue") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("gradient_green") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("gradient_pink") ? R.color.green_900 : colorfinal;
        colorfinal = color.equals("gradient_purple") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("gradient_red") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("gradient_white") ? R.color.green_900 : colorfinal;
        colorfinal = color.equals("gradient_yellow") ? R.color.green_900 : colorfinal;
        colorfinal = color.equals("solid_black") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("solid_blue") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("solid_green") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("solid_pink") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("solid_purple") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("solid_red") ? R.color.green_income : colorfinal;
        colorfinal = color.equals("solid_white") ? R.color.green_900 : colorfinal;
        colorfinal = color.equals("solid_yellow") ? R.color.green_900 : colorfinal;
        return getColor(colorfinal);
    }

    /**
     * Ordering icon, first variant: black artwork on white themes, white artwork otherwise;
     * getOrder2 applies the same test to the second variant.
     */
    public int getOrder1() {
        return (color.equals("gradient_white") || color.equals("solid_white")) ? R.drawable.simple_order_black_1 : R.drawable.simple_order_white_1;
    }

    public int getOrder2() {
        return (color.equals("gradient_white") || color.equals("solid_white")) ? R.drawable.simple_order_black_2 : R.drawable.simple_order_white_2;
    }

    /**
     * Resolved ARGB row color. Each color family takes its _600 shade (black takes grey_600,
     * yellow takes orange_600), the white themes take grey_300, and an unrecognized name gets
     * black. For every color, the gradient_ and solid_ variants give the same value.
     */
    public int getRowBackgroundColor() {

        int colorfinal = (color.equals("gradient_black")) ? R.color.grey_600 : R.color.black;
        colorfinal = color.equals("gradient_blue") ? R.color.blue_600 : colorfinal;
        colorfinal = color.equals("gradient_green") ? R.color.green_600 : colorfinal;
        colorfinal = color.equals("gradient_pink") ? R.color.pink_600 : colorfinal;
        colorfinal = color.equals("gradient_purple") ? R.color.purple_600 : colorfinal;
        colorfinal = color.equals("gradient_red") ? R.color.red_600 : colorfinal;
        colorfinal = color.equals("gradient_white") ? R.color.grey_300 : colorfinal;
        colorfinal = color.equals("gradient_yellow") ? R.color.orange_600 : colorfinal;
        colorfinal = color.equals("solid_black") ? R.color.grey_600 : colorfinal;
        colorfinal = color.equals("solid_blue") ? R.color.blue_600 : colorfinal;
        colorfinal = color.equals("solid_green") ? R.color.green_600 : colorfinal;
        colorfinal = color.equals("solid_pink") ? R.color.pink_600 : colorfinal;
        colorfinal = color.equals("solid_purple") ? R.color.purple_600 : colorfinal;
        colorfinal = color.equals("solid_red") ? R.color.red_600 : colorfinal;
        colorfinal = color.equals("solid_white") ? R.color.grey_300 : colorfinal;
        colorfinal = color.equals("solid_yellow") ? R.color.orange_600 : colorfinal;

        return getColor(colorfinal);
    }

    /**
     * Row drawable id used by setRowFrameLayout, setRowLayout, setRowRelativeLayout and
     * setRowText. The drawable's color does not always match the theme: gradient_black and
     * gradient_blue both take row_gradient_blue. An unrecognized name yields 0.
     */
    public int getRowBackgroundResource() {
        int rowdrawable = (color.equals("gradient_black")) ? R.drawable.row_gradient_blue : 0;
        rowdrawable = color.equals("gradient_blue") ? R.drawable.row_gradient_blue : rowdrawable;
        rowdrawable = color.equals("gradient_green") ? R.drawable.row_gradient_yellow : rowdrawable;
        rowdrawable = color.equals("gradient_pink") ? R.drawable.row_gradient_purple : rowdrawable;
        rowdrawable = color.equals("gradient_purple") ? R.drawable.row_gradient_pink : rowdrawable;
        rowdrawable = color.equals("gradient_red") ? R.drawable.row_gradient_yellow : rowdrawable;
        rowdrawable = color.equals("gradient_white") ? R.drawable.row_gradient_white : rowdrawable;
        rowdrawable = color.equals("gradient_yellow") ? R.drawable.row_gradient_yellow : rowdrawable;
        rowdrawable = color.equals("solid_black") ? R.drawable.row_solid_blue : rowdrawable;
        rowdrawable = color.equals("solid_blue") ? R.drawable.row_solid_blue : rowdrawable;
        rowdrawable = color.equals("solid_green") ? R.drawable.row_solid_yellow : rowdrawable;
        rowdrawable = color.equals("solid_pink") ? R.drawable.row_solid_pink : rowdrawable;
        rowdrawable = color.equals("solid_purple") ? R.drawable.row_solid_purple : rowdrawable;
        rowdrawable = color.equals("solid_red") ? R.drawable.row_solid_red : rowdrawable;
        rowdrawable = color.equals("solid_white") ? R.drawable.row_solid_white : rowdrawable;
        rowdrawable = color.equals("solid_yellow") ? R.drawable.row_solid_yellow : rowdrawable;
        return rowdrawable;
    }

    /**
     * ARGB: darkBlack on the white themes and pure black otherwise, so row text is dark on every
     * theme. setCellNormal and setCalculatorButtonNumber reuse it for cell text.
     */
    public int getRowTextColor() {
        int colorfinal = (color.equals("gradient_white")) ? darkBlack : Color.BLACK;
        colorfinal = (color.equals("solid_white")) ? darkBlack : colorfinal;
        return colorfinal;
    }

    /**
     * Theme-independent: always the resolved grey_800, used by setRowTextDiscrete.
     */
    public int getRowTextDiscreteColor() {
        return getColor(R.color.grey_800);
    }

    /**
     * Search icon, black on the white themes and white on all others.
     */
    public int getSearch() {
        return (color.equals("gradient_white") || color.equals("solid_white")) ? R.drawable.simple_search_black : R.drawable.simple_search_white;
    }

    /**
     * Resolved ARGB for settings comment text. The gradient_ and solid_ variants agree except for
     * yellow (yellow_900 versus yellow_400), and an unrecognized name gets black.
     */
    public int getSettingsCommentTextColor() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.grey_300 : R.color.black;
        colorfinal = color.equals("gradient_blue") ? R.color.blue_300 : colorfinal;
        colorfinal = color.equals("gradient_green") ? R.color.green_700 : colorfinal;
        colorfinal = color.equals("gradient_pink") ? R.color.pink_700 : colorfinal;
        colorfinal = color.equals("gradient_purple") ? R.color.purple_300 : colorfinal;
        colorfinal = color.equals("gradient_red") ? R.color.red_700 : colorfinal;
        colorfinal = color.equals("gradient_white") ? R.color.grey_900 : colorfinal;
        colorfinal = color.equals("gradient_yellow") ? R.color.yellow_900 : colorfinal;
        colorfinal = color.equals("solid_black") ? R.color.grey_300 : colorfinal;
        colorfinal = color.equals("solid_blue") ? R.color.blue_300 : colorfinal;
        colorfinal = color.equals("solid_green") ? R.color.green_700 : colorfinal;
        colorfinal = color.equals("solid_pink") ? R.color.pink_700 : colorfinal;
        colorfinal = color.equals("solid_purple") ? R.color.purple_300 : colorfinal;
        colorfinal = color.equals("solid_red") ? R.color.red_700 : colorfinal;
        colorfinal = color.equals("solid_white") ? R.color.grey_900 : colorfinal;
        colorfinal = color.equals("solid_yellow") ? R.color.yellow_400 : colorfinal;
        return getColor(colorfinal);
    }

    /**
     * Returns ids of two kinds: R.drawable header gradients for gradient_ names, and plain R.color
     * ids for solid_ names and for an unrecognized name (grey_900). Both kinds are valid for
     * setBackgroundResource. The result must not be passed to getColor(int), which expects a color
     * resource.
     */
    public int getSettingsHeaderBackground() {
        int colorfinal = (color.equals("gradient_black")) ? R.drawable.header_gradient_black : R.color.grey_900;
        colorfinal = color.equals("gradient_blue") ? R.drawable.header_gradient_blue : colorfinal;
        colorfinal = color.equals("gradient_green") ? R.drawable.header_gradient_green : colorfinal;
        colorfinal = color.equals("gradient_pink") ? R.drawable.header_gradient_pink : colorfinal;
        colorfinal = color.equals("gradient_purple") ? R.drawable.header_gradient_purple : colorfinal;
        colorfinal = color.equals("gradient_red") ? R.drawable.header_gradient_red : colorfinal;
        colorfinal = color.equals("gradient_white") ? R.drawable.header_gradient_white : colorfinal;
        colorfinal = color.equals("gradient_yellow") ? R.drawable.header_gradient_yellow : colorfinal;
        colorfinal = color.equals("solid_black") ? R.color.black : colorfinal;
        colorfinal = color.equals("solid_blue") ? R.color.blue_900 : colorfinal;
        colorfinal = color.equals("solid_green") ? R.color.green_900 : colorfinal;
        colorfinal = color.equals("solid_pink") ? R.color.pink_600 : colorfinal;
        colorfinal = color.equals("solid_purple") ? R.color.purple_900 : colorfinal;
        colorfinal = color.equals("solid_red") ? R.color.red_900 : colorfinal;
        colorfinal = color.equals("solid_white") ? R.color.grey_400 : colorfinal;
        colorfinal = color.equals("solid_yellow") ? R.color.yellow_900 : colorfinal;
        return colorfinal;
    }

    /**
     * Resolved ARGB. gradient_ names take a pale _200 shade of their own color (black takes
     * grey_200), solid_ names take white, the two white themes take grey_900, and an unrecognized
     * name gets black.
     */
    public int getSettingsHeaderTextColor() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.grey_200 : R.color.black;
        colorfinal = color.equals("gradient_blue") ? R.color.blue_200 : colorfinal;
        colorfinal = color.equals("gradient_green") ? R.color.green_200 : colorfinal;
        colorfinal = color.equals("gradient_pink") ? R.color.pink_200 : colorfinal;
        colorfinal = color.equals("gradient_purple") ? R.color.purple_200 : colorfinal;
        colorfinal = color.equals("gradient_red") ? R.color.red_200 : colorfinal;
        colorfinal = color.equals("gradient_white") ? R.color.grey_900 : colorfinal;
        colorfinal = color.equals("gradient_yellow") ? R.color.yellow_200 : colorfinal;
        colorfinal = color.equals("solid_black") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_blue") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_green") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_pink") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_purple") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_red") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_white") ? R.color.grey_900 : colorfinal;
        colorfinal = color.equals("solid_yellow") ? R.color.white : colorfinal;
        return getColor(colorfinal);
    }

    /**
     * Resolved ARGB. Mostly white, with green_900 for the green themes, pink_900 for the pink
     * themes and black for the white themes. Yellow splits: grey_900 on gradient_yellow but white
     * on solid_yellow. An unrecognized name gets grey_50.
     */
    public int getSettingsTitleTextColor() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.white : R.color.grey_50;
        colorfinal = color.equals("gradient_blue") ? R.color.white : colorfinal;
        colorfinal = color.equals("gradient_green") ? R.color.green_900 : colorfinal;
        colorfinal = color.equals("gradient_pink") ? R.color.pink_900 : colorfinal;
        colorfinal = color.equals("gradient_purple") ? R.color.white : colorfinal;
        colorfinal = color.equals("gradient_red") ? R.color.white : colorfinal;
        colorfinal = color.equals("gradient_white") ? R.color.black : colorfinal;
        colorfinal = color.equals("gradient_yellow") ? R.color.grey_900 : colorfinal;
        colorfinal = color.equals("solid_black") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_blue") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_green") ? R.color.green_900 : colorfinal;
        colorfinal = color.equals("solid_pink") ? R.color.pink_900 : colorfinal;
        colorfinal = color.equals("solid_purple") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_red") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_white") ? R.color.black : colorfinal;
        colorfinal = color.equals("solid_yellow") ? R.color.white : colorfinal;
        return getColor(colorfinal);
    }

    /**
     * Share icon, chosen by the same white-theme test as the other icon getters.
     */
    public int getShare() {
        return (color.equals("gradient_white") || color.equals("solid_white")) ? R.drawable.simple_share_black : R.drawable.simple_share_white;
    }

    /**
     * Light button drawable for setSpinner; several themes share the light_white variants, and an
     * unrecognized name keeps button_gradient_blue. It matches getTotalBackground for every name
     * except the two white themes (light_white here, light_blue there) and solid_yellow
     * (light_white here, light_green there).
     */
    public int getSpinnerBackground() {
        int backgroundproperty = (color.equals("gradient_black")) ? R.drawable.button_gradient_light_white : R.drawable.button_gradient_blue;
        backgroundproperty = color.equals("gradient_blue") ? R.drawable.button_gradient_light_white : backgroundproperty;
        backgroundproperty = color.equals("gradient_green") ? R.drawable.button_gradient_light_yellow : backgroundproperty;
        backgroundproperty = color.equals("gradient_pink") ? R.drawable.button_gradient_light_purple : backgroundproperty;
        backgroundproperty = color.equals("gradient_purple") ? R.drawable.button_gradient_light_pink : backgroundproperty;
        backgroundproperty = color.equals("gradient_red") ? R.drawable.button_gradient_light_white : backgroundproperty;
        backgroundproperty = color.equals("gradient_white") ? R.drawable.button_gradient_light_white : backgroundproperty;
        backgroundproperty = color.equals("gradient_yellow") ? R.drawable.button_gradient_light_green : backgroundproperty;
        backgroundproperty = color.equals("solid_black") ? R.drawable.button_solid_light_white : backgroundproperty;
        backgroundproperty = color.equals("solid_blue") ? R.drawable.button_solid_light_white : backgroundproperty;
        backgroundproperty = color.equals("solid_green") ? R.drawable.button_solid_light_yellow : backgroundproperty;
        backgroundproperty = color.equals("solid_pink") ? R.drawable.button_solid_light_purple : backgroundproperty;
        backgroundproperty = color.equals("solid_purple") ? R.drawable.button_solid_light_pink : backgroundproperty;
        backgroundproperty = color.equals("solid_red") ? R.drawable.button_solid_light_white : backgroundproperty;
        backgroundproperty = color.equals("solid_white") ? R.drawable.button_solid_light_white : backgroundproperty;
        backgroundproperty = color.equals("solid_yellow") ? R.drawable.button_solid_light_white : backgroundproperty;
        return backgroundproperty;
    }

    /**
     * Same mapping as getRowTextColor and getTotalTextColor: darkBlack on white themes, black
     * elsewhere.
     */
    public int getSpinnerTextColor() {
        int textcolor = (color.equals("gradient_white")) ? darkBlack : Color.BLACK;
        textcolor = (color.equals("solid_white")) ? darkBlack : textcolor;
        return textcolor;
    }

    /**
     * Resolved ARGB for general text, used by setTextView and setCheckBoxNormal. The gradient_ and
     * solid_ variants agree except for white (grey_700 versus grey_800) and yellow (yellow_900
     * versus white). An unrecognized name gets grey_50.
     */
    public int getTextColor() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.white : R.color.grey_50;
        colorfinal = color.equals("gradient_blue") ? R.color.blue_200 : colorfinal;
        colorfinal = color.equals("gradient_green") ? R.color.green_900 : colorfinal;
        colorfinal = color.equals("gradient_pink") ? R.color.purple_600 : colorfinal;
        colorfinal = color.equals("gradient_purple") ? R.color.pink_200 : colorfinal;
        colorfinal = color.equals("gradient_red") ? R.color.red_200 : colorfinal;
        colorfinal = color.equals("gradient_white") ? R.color.grey_700 : colorfinal;
        colorfinal = color.equals("gradient_yellow") ? R.color.yellow_900 : colorfinal;
        colorfinal = color.equals("solid_black") ? R.color.white : colorfinal;
        colorfinal = color.equals("solid_blue") ? R.color.blue_200 : colorfinal;
        colorfinal = color.equals("solid_green") ? R.color.green_900 : colorfinal;
        colorfinal = color.equals("solid_pink") ? R.color.purple_600 : colorfinal;
        colorfinal = color.equals("solid_purple") ? R.color.pink_200 : colorfinal;
        colorfinal = color.equals("solid_red") ? R.color.red_200 : colorfinal;
        colorfinal = color.equals("solid_white") ? R.color.grey_800 : colorfinal;
        colorfinal = color.equals("solid_yellow") ? R.color.white : colorfinal;
        return getColor(colorfinal);
    }

    /**
     * Resolved ARGB. Each color family takes its _500 shade (black takes grey_500), the white
     * themes take grey_900, and an unrecognized name gets black. The gradient_ and solid_ variants
     * agree for every color.
     */
    public int getTitleTextColor() {
        int colorfinal = (color.equals("gradient_black")) ? R.color.grey_500 : R.color.black;
        colorfinal = color.equals("gradient_blue") ? R.color.blue_500 : colorfinal;
        colorfinal = color.equals("gradient_green") ? R.color.green_500 : colorfinal;
        colorfinal = color.equals("gradient_pink") ? R.color.pink_500 : colorfinal;
        colorfinal = color.equals("gradient_purple") ? R.color.purple_500 : colorfinal;
        colorfinal = color.equals("gradient_red") ? R.color.red_500 : colorfinal;
        colorfinal = color.equals("gradient_white") ? R.color.grey_900 : colorfinal;
        colorfinal = color.equals("gradient_yellow") ? R.color.yellow_500 : colorfinal;
        colorfinal = color.equals("solid_black") ? R.color.grey_500 : colorfinal;
        colorfinal = color.equals("solid_blue") ? R.color.blue_500 : colorfinal;
        colorfinal = color.equals("solid_green") ? R.color.green_500 : colorfinal;
        colorfinal = color.equals("solid_pink") ? R.color.pink_500 : colorfinal;
        colorfinal = color.equals("solid_purple") ? R.color.purple_500 : colorfinal;
        colorfinal = color.equals("solid_red") ? R.color.red_500 : colorfinal;
        colorfinal = color.equals("solid_white") ? R.color.grey_900 : colorfinal;
        colorfinal = color.equals("solid_yellow") ? R.color.yellow_500 : colorfinal;
        return getColor(colorfinal);
    }

    /**
     * Toolbar drawable for setToolbarImage and setToolbarTitle. An unrecognized name falls back to
     * header_gradient_black rather than 0.
     */
    public int getToolBarBackground() {
        int headerdrawable = (color.equals("gradient_black")) ? R.drawable.toolbar_gradient_black : R.drawable.header_gradient_black;
        headerdrawable = color.equals("gradient_blue") ? R.drawable.toolbar_gradient_blue : headerdrawable;
        headerdrawable = color.equals("gradient_green") ? R.drawable.toolbar_gradient_green : headerdrawable;
        headerdrawable = color.equals("gradient_pink") ? R.drawable.toolbar_gradient_pink : headerdrawable;
        headerdrawable = color.equals("gradient_purple") ? R.drawable.toolbar_gradient_purple : headerdrawable;
        headerdrawable = color.equals("gradient_red") ? R.drawable.toolbar_gradient_red : headerdrawable;
        headerdrawable = color.equals("gradient_white") ? R.drawable.toolbar_gradient_white : headerdrawable;
        headerdrawable = color.equals("gradient_yellow") ? R.drawable.toolbar_gradient_yellow : headerdrawable;
        headerdrawable = color.equals("solid_black") ? R.drawable.toolbar_solid_black : headerdrawable;
        headerdrawable = color.equals("solid_blue") ? R.drawable.toolbar_solid_blue : headerdrawable;
        headerdrawable = color.equals("solid_green") ? R.drawable.toolbar_solid_green : headerdrawable;
        headerdrawable = color.equals("solid_pink") ? R.drawable.toolbar_solid_pink : headerdrawable;
        headerdrawable = color.equals("solid_purple") ? R.drawable.toolbar_solid_purple : headerdrawable;
        headerdrawable = color.equals("solid_red") ? R.drawable.toolbar_solid_red : headerdrawable;
        headerdrawable = color.equals("solid_white") ? R.drawable.toolbar_solid_white : headerdrawable;
        headerdrawable = color.equals("solid_yellow") ? R.drawable.toolbar_solid_yellow : headerdrawable;
        return headerdrawable;
    }

    /**
     * Background for setTotalText. See getSpinnerBackground for the names whose mapping differs
     * between the two.
     */
    public int getTotalBackground() {
        int backgroundproperty = (color.equals("gradient_black")) ? R.drawable.button_gradient_light_white : R.drawable.button_gradient_blue;
        backgroundproperty = color.equals("gradient_blue") ? R.drawable.button_gradient_light_white : backgroundproperty;
        backgroundproperty = color.equals("gradient_green") ? R.drawable.button_gradient_light_yellow : backgroundproperty;
        backgroundproperty = color.equals("gradient_pink") ? R.drawable.button_gradient_light_purple : backgroundproperty;
        backgroundproperty = color.equals("gradient_purple") ? R.drawable.button_gradient_light_pink : backgroundproperty;
        backgroundproperty = color.equals("gradient_red") ? R.drawable.button_gradient_light_white : backgroundproperty;
        backgroundproperty = color.equals("gradient_white") ? R.drawable.button_gradient_light_blue : backgroundproperty;
        backgroundproperty = color.equals("gradient_yellow") ? R.drawable.button_gradient_light_green : backgroundproperty;
        backgroundproperty = color.equals("solid_black") ? R.drawable.button_solid_light_white : backgroundproperty;
        backgroundproperty = color.equals("solid_blue") ? R.drawable.button_solid_light_white : backgroundproperty;
        backgroundproperty = color.equals("solid_green") ? R.drawable.button_solid_light_yellow : backgroundproperty;
        backgroundproperty = color.equals("solid_pink") ? R.drawable.button_solid_light_purple : backgroundproperty;
        backgroundproperty = color.equals("solid_purple") ? R.drawable.button_solid_light_pink : backgroundproperty;
        backgroundproperty = color.equals("solid_red") ? R.drawable.button_solid_light_white : backgroundproperty;
        backgroundproperty = color.equals("solid_white") ? R.drawable.button_solid_light_blue : backgroundproperty;
        backgroundproperty = color.equals("solid_yellow") ? R.drawable.button_solid_light_green : backgroundproperty;
        return backgroundproperty;
    }

    /**
     * darkBlack on white themes and black elsewhere, matching the spinner and row text.
     */
    public int getTotalTextColor() {
        int textcolor = (color.equals("gradient_white")) ? darkBlack : Color.BLACK;
        textcolor = (color.equals("solid_white")) ? darkBlack : textcolor;
        return textcolor;
    }

    /**
     * Applies text color, background and 5 dp padding on every side, which is 10 px at density
     * 2.0. The padding is set after the background because setBackgroundResource can replace a
     * view's padding with the new drawable's own padding. Throws if id is not under view, since
     * the lookup result is used without a check.
     */
    public Button setButton(int id) {
        Button button = view.findViewById(id);
        button.setTextColor(getButtonTextColor());
        button.setBackgroundResource(getButtonBackground());
        button.setPadding(getDP(5), getDP(5), getDP(5), getDP(5));
        return button;
    }

    /**
     * Same styling as setButton with wider horizontal padding: 20 dp left and right and 5 dp top
     * and bottom, which is 60 px by 15 px at density 3.0.
     */
    public Button setButtonDialog(int id) {
        Button button = view.findViewById(id);
        button.setTextColor(getButtonTextColor());
        button.setBackgroundResource(getButtonBackground());
        button.setPadding(getDP(20), getDP(5), getDP(20), getDP(5));
        return button;
    }

    /**
     * Digit keys share the normal-cell look, so they change whenever getCellNormalResource or
     * getRowTextColor does.
     */
    public Button setCalculatorButtonNumber(int id) {
        Button button = view.findViewById(id);
        button.setTextColor(getRowTextColor());
        button.setBackgroundResource(getCellNormalResource());
        return button;
    }

    /**
     * Operator keys share the Sunday-cell look and text color, so they follow
     * getCellSundayResource and getCellSundayTextColor.
     */
    public Button setCalculatorButtonOperator(int id) {
        Button button = view.findViewById(id);
        button.setTextColor(getCellSundayTextColor());
        button.setBackgroundResource(getCellSundayResource());
        return button;
    }

    /**
     * findViewById returns null for an id that is not under view, and the result is dereferenced
     * at once. This method and the other setters without an explicit null check therefore require
     * the id to exist.
     */
    public TextView setCellNormal(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getRowTextColor());
        text.setBackgroundResource(getCellNormalResource());
        return text;
    }

    /**
     * Sunday cells: Sunday text color plus the Sunday cell drawable, which is 0 (no background)
     * for an unrecognized name.
     */
    public TextView setCellSunday(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getCellSundayTextColor());
        text.setBackgroundResource(getCellSundayResource());
        return text;
    }

    /**
     * Sets only the dialog text color; the check box's background and button drawable are left as
     * they are.
     */
    public CheckBox setCheckBoxDialog(int id) {
        CheckBox text = view.findViewById(id);
        text.setTextColor(getDialogTextColor());
        return text;
    }

    /**
     * Uses the general text color from getTextColor instead of the dialog mapping.
     */
    public CheckBox setCheckBoxNormal(int id) {
        CheckBox text = view.findViewById(id);
        text.setTextColor(getTextColor());
        return text;
    }

    /**
     * Does nothing when id is absent. Otherwise it casts to ConstraintLayout, which throws
     * ClassCastException for a view of another type, and sets a freshly loaded dialog drawable.
     */
    public void setDialogConstraintLayout(int id) {
        if (view.findViewById(id) != null) {
            ((ConstraintLayout) view.findViewById(id)).setBackground(getDialogBackgroundDrawable());
        }
    }

    /**
     * Same as setDialogConstraintLayout for a LinearLayout.
     */
    public void setDialogLinearLayout(int id) {
        if (view.findViewById(id) != null) {
            ((LinearLayout) view.findViewById(id)).setBackground(getDialogBackgroundDrawable());
        }
    }

    /**
     * Same as setDialogConstraintLayout for a RelativeLayout.
     */
    public void setDialogRelativeLayout(int id) {
        if (view.findViewById(id) != null) {
            ((RelativeLayout) view.findViewById(id)).setBackground(getDialogBackgroundDrawable());
        }
    }

    /**
     * Makes the scroll view transparent rather than themed, so whatever is drawn behind it shows
     * through. Skipped when id is absent.
     */
    public void setDialogScrollView(int id) {
        if (view.findViewById(id) != null) {
            ((ScrollView) view.findViewById(id)).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Plain lookup: no theme attribute is applied to the EditText.
     */
    public EditText setEditText(int id) {
        EditText edittext = view.findViewById(id);
        return edittext;
    }

    /**
     * Plain lookup with no styling, like setEditText and setListView.
     */
    public GridView setGridView(int id) {
        return view.findViewById(id);
    }

    /**
     * Applies the header drawable as the ImageView's background; the image content itself is
     * untouched.
     */
    public ImageView setHeaderImage(int id) {
        ImageView text = view.findViewById(id);
        text.setBackgroundResource(getHeaderBackgroundResource());
        return text;
    }

    /**
     * Resolves the Sunday-cell drawable before the lookup. Unlike setImageButton it has no null
     * check, so id must exist.
     */
    public ImageButton setHeaderImageButton(int id) {
        int backgroundproperty = getCellSundayResource();
        ImageButton image = view.findViewById(id);
        image.setBackgroundResource(backgroundproperty);
        return image;
    }

    public void setHeaderRelativeLayout(int id) {
        RelativeLayout relative = view.findViewById(id);
        relative.setBackgroundResource(getHeaderBackgroundResource());
    }

    /**
     * Header text gets both the header text color and the header drawable, so it blends with
     * setHeaderRelativeLayout and setHeaderImage.
     */
    public TextView setHeaderText(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getHeaderTextColor());
        text.setBackgroundResource(getHeaderBackgroundResource());
        return text;
    }

    /**
     * Returns null when id is absent, so callers must check the result. On success, findViewById
     * runs twice for the same id.
     */
    public ImageButton setImageButton(int id) {
        ImageButton image = null;
        if (view.findViewById(id) != null) {
            image = view.findViewById(id);
            image.setBackgroundResource(getCellSundayResource());
        }
        return image;
    }

    /**
     * Button-style background plus 5 dp padding, applied after the background for the same reason
     * as in setButton. Returns null when id is absent.
     */
    public ImageButton setImageButton2(int id) {
        ImageButton image = null;
        if (view.findViewById(id) != null) {
            image = view.findViewById(id);
            image.setBackgroundResource(getButtonBackground());
            image.setPadding(getDP(5), getDP(5), getDP(5), getDP(5));
        }
        return image;
    }

    public ImageButton setImageButtonOperator(int id) {
        ImageButton image = view.findViewById(id);
        image.setBackgroundResource(getCellSundayResource());
        return image;
    }

    /**
     * getBackgroundColor yields an R.color id, which setBackgroundResource accepts as a solid
     * color. Returns null when id is absent.
     */
    public ImageView setImageDialog(int id) {
        ImageView text = null;
        if (view.findViewById(id) != null) {
            text = view.findViewById(id);
            text.setBackgroundResource(getBackgroundColor());
        }
        return text;
    }

    /**
     * White themes get the images with the _white suffix and all other names the _black ones;
     * gallery chooses the app_gallery artwork over the other store artwork. Example: solid_white
     * with gallery true gives app_gallery_white.
     */
    public ImageButton setImageStore(int id, boolean gallery) {
        ImageButton text = view.findViewById(id);
        int image =
                (color.equals("solid_white") || color.equals("gradient_white")) ? (gallery) ? R.drawable.app_gallery_white : R.drawable.google_play_white : (
                        (gallery) ? R.drawable.app_gallery_black : R.drawable.google_play_black
                );
        text.setImageResource(image);
        // Clears the button background so only the store image is drawn.
        text.setBackgroundResource(0);
        return text;
    }

    /**
     * Null-safe card container: applies the getColorBackground color id, or returns null when id
     * is absent.
     */
    public LinearLayout setLayoutCard(int id) {
        LinearLayout text = null;
        if (view.findViewById(id) != null) {
            text = view.findViewById(id);
            text.setBackgroundResource(getColorBackground());
        }
        return text;
    }

    /**
     * Identical in effect to setLayoutCard: same null handling and the same background id.
     */
    public LinearLayout setLayoutMain(int id) {
        LinearLayout text = null;
        if (view.findViewById(id) != null) {
            text = view.findViewById(id);
            text.setBackgroundResource(getColorBackground());
        }
        return text;
    }

    /**
     * Plain lookup with no styling.
     */
    public ListView setListView(int id) {
        return view.findViewById(id);
    }

    /**
     * Saves the name with apply(), which updates the in-memory preferences at once and writes to
     * disk in the background, then switches this instance. The name is stored as given, without
     * checking it against the known set. invalidate only schedules a redraw with the widgets'
     * current properties, so colors and backgrounds change on screen only when the setters run
     * again.
     */
    public void setNewTheme(String color) {
        preferences.edit().putString("color_app", color).apply();
        this.color = color;
        view.invalidate();
    }

    /**
     * Colors title and swaps the bar's drawable by how much of budget expense uses. The bar works
     * in whole units: 150.75 becomes a max of 150. percentage keeps full precision. Example:
     * expense 80 of budget 100 gives 80.0, inside 70–90, so both turn yellow. Exactly 90.0 also
     * hits the first test, so orange covers only values above 90 and below 100.
     */
    public void setProgressBudget(TextView title, ProgressBar progressBar, double expense, double budget) {
        int progress = (int) expense;
        int totalBudget = (int) budget;

        // With budget 0, expense < budget is false for any non-negative expense, so the red branch
        // runs whatever this division produces.
        double percentage = expense / budget * 100;

        // Green below 70%, yellow from 70% to 90%, orange from 90% to 100%, red when over budget.
        int colorTextView = R.color.green_700;
        int colorProgressBar = getProgressBarResource("green");


        // expense equal to budget fails this test, so spending exactly the budget shows red.
        if (expense < budget) {
            if (percentage >= 70 && percentage <= 90) {
                colorTextView = R.color.yellow_700;
                colorProgressBar = getProgressBarResource("yellow");
            } else if (percentage >= 90 && percentage <= 100) {
                colorTextView = R.color.orange_700;
                colorProgressBar = getProgressBarResource("orange");
            }

        } else {
            colorTextView = R.color.red_700;
            colorProgressBar = getProgressBarResource("red");
        }

        title.setTextColor(getColor(colorTextView));
        Drawable draw = ContextCompat.getDrawable(context, colorProgressBar);
        // Captures the old drawable's bounds before the swap, because a newly loaded drawable
        // starts with empty bounds. They are reapplied to the new drawable so it takes the same
        // size.
        Rect progress_bar_bounds = progressBar.getProgressDrawable().getBounds();
        progressBar.setProgressDrawable(draw);
        progressBar.getProgressDrawable().setBounds(progress_bar_bounds);
        // setMax runs before setProgress so the progress is measured against the new max.
        // ProgressBar clamps progress to the range 0 to max, so spending above budget shows a full
        // bar.
        progressBar.setMax(totalBudget);
        progressBar.setProgress(progress);
    }

    /**
     * Same bounds-preserving swap as in setProgressBudget, with a drawable id chosen by the
     * caller. Max and progress are left unchanged.
     */
    public ProgressBar setProgressDrawable(int id, int drawableprogressbar) {
        ProgressBar progress = view.findViewById(id);
        Drawable draw = ContextCompat.getDrawable(context, drawableprogressbar);
        Rect progress_bar_bounds = progress.getProgressDrawable().getBounds();
        progress.setProgressDrawable(draw);
        progress.getProgressDrawable().setBounds(progress_bar_bounds);
        return progress;
    }

    /**
     * Dialog text color only; the radio button is not returned.
     */
    public void setRadioButtonDialog(int id) {
        RadioButton radiobutton = view.findViewById(id);
        radiobutton.setTextColor(getDialogTextColor());
    }

    /**
     * Installs a new LinearLayoutManager, vertical by default, on every call, replacing any
     * manager set before.
     */
    public RecyclerView setRecyclerView(int id) {
        RecyclerView recyclerview = view.findViewById(id);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));

        return recyclerview;
    }

    /**
     * Main background for a RelativeLayout; does nothing when id is absent.
     */
    public void setRelativeLayoutMain(int id) {
        if (view.findViewById(id) != null) {
            RelativeLayout text = view.findViewById(id);
            text.setBackgroundResource(getColorBackground());
        }
    }

    /**
     * Row background on a FrameLayout, or null when id is absent.
     */
    public FrameLayout setRowFrameLayout(int id) {
        FrameLayout layout = null;

        if (view.findViewById(id) != null) {
            layout = view.findViewById(id);
            layout.setBackgroundResource(getRowBackgroundResource());
        }
        return layout;
    }

    /**
     * Row background on a LinearLayout without a null check, so id must exist.
     */
    public LinearLayout setRowLayout(int id) {
        LinearLayout layout = view.findViewById(id);
        layout.setBackgroundResource(getRowBackgroundResource());
        return layout;
    }

    /**
     * Same as setRowLayout for a RelativeLayout, without returning it.
     */
    public void setRowRelativeLayout(int id) {
        RelativeLayout relative = view.findViewById(id);
        relative.setBackgroundResource(getRowBackgroundResource());
    }

    /**
     * Row text gets the dark row text color over the row drawable.
     */
    public TextView setRowText(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getRowTextColor());
        text.setBackgroundResource(getRowBackgroundResource());
        return text;
    }

    /**
     * Sets only the fixed grey_800 text color; the background is kept.
     */
    public TextView setRowTextDiscrete(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getRowTextDiscreteColor());
        return text;
    }

    /**
     * Main background on a ScrollView; does nothing when id is absent.
     */
    public void setScrollMain(int id) {
        if (view.findViewById(id) != null) {
            ScrollView scroll = view.findViewById(id);
            scroll.setBackgroundResource(getColorBackground());
        }
    }

    /**
     * Removes the background (resource 0) from a TextView under view. The two overloads at the end
     * of the class do the same under a View or Dialog passed in.
     */
    public TextView setSelector(int id) {
        TextView text = view.findViewById(id);
        text.setBackgroundResource(0);
        return text;
    }

    /**
     * Styles a Button with the spinner text color and background. No padding is set here, so any
     * padding the background drawable carries applies.
     */
    public Button setSpinner(int id) {
        Button button = view.findViewById(id);
        button.setTextColor(getSpinnerTextColor());
        button.setBackgroundResource(getSpinnerBackground());
        return button;
    }

    /**
     * Dialog text color only, black on white themes and white elsewhere.
     */
    public TextView setTextDialog(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getDialogTextColor());
        return text;
    }

    /**
     * General text color from getTextColor; the background is kept.
     */
    public TextView setTextView(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getTextColor());
        return text;
    }

    /**
     * Header text color over the getBackgroundColor color id; returns null when id is absent.
     */
    public TextView setTitleDialog(int id) {
        TextView text = null;
        if (view.findViewById(id) != null) {
            text = view.findViewById(id);
            text.setTextColor(getHeaderTextColor());
            text.setBackgroundResource(getBackgroundColor());
        }
        return text;
    }

    /**
     * Sets both the toolbar image and the toolbar background, so the image contrast follows the
     * same white-theme test.
     */
    public ImageButton setToolbarImage(int id) {
        ImageButton text = view.findViewById(id);
        text.setImageResource(getImageToolBar());
        text.setBackgroundResource(getToolBarBackground());
        return text;
    }

    /**
     * Toolbar title with header text color over the toolbar drawable.
     */
    public TextView setToolbarTitle(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getHeaderTextColor());
        text.setBackgroundResource(getToolBarBackground());
        return text;
    }

    /**
     * Total text with the total text color over the total background drawable.
     */
    public TextView setTotalText(int id) {
        TextView text = view.findViewById(id);
        text.setTextColor(getTotalTextColor());
        text.setBackgroundResource(getTotalBackground());
        return text;
    }

    /**
     * Re-reads the stored name, picking up a value saved by setNewTheme on any instance that uses
     * the same preference file. Like setNewTheme, it only invalidates, so widgets keep their
     * current styling until the setters run again. Requires preferences to have been obtained in
     * the constructor.
     */
    public void update() {
        color = preferences.getString("color_app", "gradient_black");
        view.invalidate();
    }

    /**
     * Resolves a color resource to ARGB through ContextCompat. A NullPointerException, such as
     * from a null context, is logged and Color.WHITE is returned instead.
     */
    public int getColor(int color) {
        int result = Color.WHITE;
        try {
            result = ContextCompat.getColor(context, color);
        } catch (NullPointerException e) {
            Log.e("THEME_GET_COLOR", "error: " + e.getMessage());
        }
        return result;
    }

    /**
     * The parameter view shadows the field, so the lookup happens under the view passed in rather
     * than the one given to the constructor.
     */
    public TextView setSelector(View view, int id) {
        TextView text = view.findViewById(id);
        text.setBackgroundResource(0);
        return text;
    }

    /**
     * Looks up the id in the dialog's content instead of the field view. The result is used
     * without a null check, so the id must exist.
     */
    public TextView setSelector(Dialog view, int id) {
        TextView text = view.findViewById(id);
        text.setBackgroundResource(0);
        return text;
    }
}
