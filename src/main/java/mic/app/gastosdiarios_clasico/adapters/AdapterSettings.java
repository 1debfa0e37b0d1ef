/*
 * Builds the fixed settings menu as a flat list of headers and entries, in constructor order, and
 * shows it in a RecyclerView with two view types. Each ModelSettings keeps one of the public
 * option constants as its index, and callers map a clicked position back to that constant through
 * getIndex. The constants 0 to 21 are added in the same order as their values, so position and
 * constant currently coincide; getIndex keeps callers right even if that order changes. Theme
 * supplies colors, backgrounds and dp padding on every bind, for both header and entry rows.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelSettings;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter which manages the main configuration options
 */
public class AdapterSettings extends RecyclerView.Adapter<AdapterSettings.ViewHolder> {
	
	/**
	 * Option ids that callers compare with getIndex results; headers have ids too but are section
	 * titles, not actions.
	 */
	public final static int HEADER_BASIC = 0;
	public final static int CATEGORIES = 1;
	public final static int CURRENCIES = 2;
	public final static int DATE_TIME = 3;
	public final static int TRANSFERS = 4;
	public final static int HEADER_APPEARANCE = 5;
	public final static int THEMES = 6;
	public final static int LANGUAGES = 7;
	public final static int HEADER_SYSTEM = 8;
	public final static int DATABASE = 9;
	public final static int PASSWORD = 10;
	public final static int DROPBOX = 11;
	public final static int NOTIFICATIONS = 12;
	public final static int DAILY_EXPENSES_4 = 13;
	public final static int HEADER_OTHERS = 14;
	public final static int CONTACT = 15;
	public final static int LICENSE = 16;
	public final static int RATE_APP = 17;
	public final static int ABOUT = 18;
	public final static int HELP = 19;
	public final static int PRIVACY_POLICY = 20;
	public final static int TERMS_OF_USE = 21;
	
	/**
	 * View type ids, kept separate from the option ids above even though 0 and 1 appear in both
	 * sets.
	 */
	private final static int HEADER_SECTION = 0;
	private final static int ITEM_SECTION = 1;
	
	private final List<ModelSettings> items = new ArrayList<>();
	private final LayoutInflater inflater;
	private final Context context;

	public AdapterSettings(Context context) {
		this.context = context;
		
		inflater = LayoutInflater.from(this.context);
		// The sequence of add calls below fixes the display order: each header precedes the
		// entries of its section.
		addHeader(HEADER_BASIC, R.string.settings_header_01);
		addSetting(CATEGORIES, R.drawable.settings_categories, R.string.title_categories, R.string.settings_categories);
		addSetting(CURRENCIES, R.drawable.settings_currency_format, R.string.dialog_currency_format, R.string.settings_currencies);
		addSetting(DATE_TIME, R.drawable.settings_format_date, R.string.dialog_date_format, R.string.settings_date_time);
		addSetting(TRANSFERS, R.drawable.settings_transfers, R.string.dialog_transfers, R.string.settings_transfers);
		
		addHeader(HEADER_APPEARANCE, R.string.settings_header_02);
		addSetting(THEMES, R.drawable.settings_change_colors, R.string.dialog_change_colors, R.string.settings_themes);
		addSetting(LANGUAGES, R.drawable.settings_languages, R.string.header_language, R.string.settings_language);
		
		addHeader(HEADER_SYSTEM, R.string.settings_header_03);
		addSetting(DATABASE, R.drawable.settings_database, R.string.dialog_database, R.string.settings_database);
		addSetting(PASSWORD, R.drawable.settings_padlock, R.string.dialog_password, R.string.settings_password);
		addSetting(DROPBOX, R.drawable.settings_dropbox, R.string.dropbox, R.string.settings_dropbox);
		addSetting(NOTIFICATIONS, R.drawable.settings_notifications, R.string.dialog_notifications, R.string.settings_notifications);
		addSetting(DAILY_EXPENSES_4, R.drawable.settings_daily_expenses_4, R.string.daily_expenses_4, R.string.de4_message_02);
		
		addHeader(HEADER_OTHERS, R.string.settings_header_04);
		addSetting(CONTACT, R.drawable.settings_contact, R.string.title_contact, R.string.settings_contact);
		addSetting(LICENSE, R.drawable.settings_pro_license, R.string.title_about_pro, R.string.settings_pro_license);
		addSetting(RATE_APP, R.drawable.settings_rate_app, R.string.dialog_rate, R.string.settings_rate);
		addSetting(ABOUT, R.drawable.settings_about_app, R.string.dialog_about, R.string.settings_about);
        addSetting(HELP, R.drawable.settings_help, R.string.title_help, R.string.settings_help);
        // The privacy policy and terms entries reuse the license icon.
        addSetting(PRIVACY_POLICY, R.drawable.settings_pro_license, R.string.privacy_policy, R.string.help_privacy_policy);
        addSetting(TERMS_OF_USE, R.drawable.settings_pro_license, R.string.terms_of_use, R.string.help_terms_of_user);
	}
	
	/**
	 * A header carries only an id and a title string resource, with no icon or summary.
	 */
	private void addHeader(int index, int title) {
		items.add(new ModelSettings(index, title));
	}
	
	private void addSetting(int index, int drawable, int title, int summary) {
		items.add(new ModelSettings(index, drawable, title, summary));
	}

	/**
	 * Maps an adapter position to its option constant, e.g. position 2 holds the CURRENCIES entry
	 * and returns 2; a position outside 0..21 throws IndexOutOfBoundsException from the list.
	 */
	public int getIndex(int position) {
		return items.get(position).getIndex();
	}

    @Override
    public int getItemCount() {
        return items.size();
    }
	
	@Override
	public int getItemViewType(int position) {
		// The row type comes from the model's own header flag, so onCreateViewHolder and
		// onBindViewHolder agree on the layout of every position.
		return items.get(position).isHeader() ? HEADER_SECTION : ITEM_SECTION;
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		// A new Theme is built for each bind around the row's view, so colors are applied fresh
		// even to recycled holders.
		Theme theme = new Theme(context, holder.itemView);

		if (getItemViewType(position) == HEADER_SECTION) {
			ViewHolder.getTextHeader(holder).setText(items.get(position).getTitle());
			ViewHolder.getTextHeader(holder).setTextColor(theme.getSettingsHeaderTextColor());
			ViewHolder.getTextHeader(holder).setBackgroundResource(theme.getSettingsHeaderBackground());
			// Header padding is 10dp horizontally and 5dp vertically, converted to pixels by
			// theme.getDP.
			ViewHolder.getTextHeader(holder).setPadding(theme.getDP(10), theme.getDP(5), theme.getDP(10), theme.getDP(5));

		} else {
			ModelSettings model = items.get(position);

			ViewHolder.getImageIcon(holder).setImageResource(model.getIcon());

			ViewHolder.getTextTitle(holder).setText(model.getTitle());
			ViewHolder.getTextExplanation(holder).setText(model.getDetails());

			int titleColor = theme.getSettingsTitleTextColor();
			// The icon is tinted with the title color, so icon and title always match.
			theme.changeDrawableColor(ViewHolder.getImageIcon(holder), titleColor);
			ViewHolder.getTextTitle(holder).setTextColor(titleColor);
			ViewHolder.getTextExplanation(holder).setTextColor(theme.getSettingsCommentTextColor());
			ViewHolder.getLayoutRow(holder).setBackgroundResource(R.drawable.row_simple);
		}

		// Runs for both row types, so both row layouts need a view with id viewLine.
		ViewHolder.getViewLine(holder).setBackgroundColor(theme.getSettingsCommentTextColor());
	}

	@NonNull
	@Override
	public AdapterSettings.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		// Inflated with the parent but not attached, so the RecyclerView adds the row itself while
		// the parent's layout params still apply.
		if (viewType == HEADER_SECTION) {
			return new ViewHolder(inflater.inflate(R.layout.row_settings_header, viewGroup, false));
		} else {
			return new ViewHolder(inflater.inflate(R.layout.row_settings, viewGroup, false));
		}
	}

	/**
	 * Caches the row's child views. Ids absent from the inflated layout leave their fields null;
	 * the binder reads only header fields for header rows, only entry fields for entry rows, and
	 * viewLine for both.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		private final LinearLayout layoutRow;
		private final ImageView imageIcon;
		private final TextView textHeader;
		private final TextView textTitle;
		private final TextView textExplanation;
		private final View viewLine;

		public ViewHolder(@NonNull View view) {
			super(view);

			layoutRow = view.findViewById(R.id.layoutRow);
			textHeader = view.findViewById(R.id.textHeader);
			imageIcon = view.findViewById(R.id.imageIcon);
			textTitle = view.findViewById(R.id.textTitle);
			textExplanation = view.findViewById(R.id.textExplanation);
			viewLine = view.findViewById(R.id.viewLine);
		}

		/**
		 * Static accessors take the holder explicitly instead of being instance getters.
		 */
		public static LinearLayout getLayoutRow(AdapterSettings.ViewHolder holder) {
			return holder.layoutRow;
		}

		public static ImageView getImageIcon(AdapterSettings.ViewHolder holder) {
			return holder.imageIcon;
		}

		public static TextView getTextExplanation(AdapterSettings.ViewHolder holder) {
			return holder.textExplanation;
		}

		public static TextView getTextHeader(AdapterSettings.ViewHolder holder) {
			return holder.textHeader;
		}

		public static TextView getTextTitle(AdapterSettings.ViewHolder holder) {
			return holder.textTitle;
		}

		public static View getViewLine(AdapterSettings.ViewHolder holder) {
			return holder.viewLine;
		}
	}
}
