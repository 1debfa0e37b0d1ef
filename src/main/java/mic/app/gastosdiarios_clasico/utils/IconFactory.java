package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;
import mic.app.gastosdiarios_clasico.models.Section;

/**
 * Maps the icon names stored in the database to drawables, lists the free icon sets of categories
 * and accounts, and the icon packs sold in the store (a pack is unlocked when the preference named
 * after its product id is true).
 */
public class IconFactory {

    /**
     * Shown for a category whose icon name is unknown or was removed ("empty_image").
     */
    private static final int DEFAULT_CATEGORY = R.drawable.category_empty;

    /**
     * Shown for an account whose icon name is unknown.
     */
    private static final int DEFAULT_ACCOUNT = R.drawable.acc_cards;

    /**
     * CATEGORY_NAMES and CATEGORY_RESOURCES are parallel: names[i] is the name of resources[i].
     * Both must keep the same length and order, since getList and find index resources by the
     * names' index.
     */
    private static final String[] CATEGORY_NAMES = {
            "symbol_01", "symbol_02", "symbol_03", "symbol_04", "symbol_05", "symbol_06",
            "symbol_07", "symbol_08", "symbol_09", "symbol_10", "symbol_11", "symbol_12"};

    private static final int[] CATEGORY_RESOURCES = {
            R.drawable.symbol_01, R.drawable.symbol_02, R.drawable.symbol_03, R.drawable.symbol_04,
            R.drawable.symbol_05, R.drawable.symbol_06, R.drawable.symbol_07, R.drawable.symbol_08,
            R.drawable.symbol_09, R.drawable.symbol_10, R.drawable.symbol_11, R.drawable.symbol_12};

    /**
     * Parallel to ACCOUNT_RESOURCES, as with the category arrays.
     */
    private static final String[] ACCOUNT_NAMES = {
            "acc_cash", "acc_bank", "acc_cards", "acc_savings", "acc_wallet", "acc_credit"};

    private static final int[] ACCOUNT_RESOURCES = {
            R.drawable.acc_cash, R.drawable.acc_bank, R.drawable.acc_cards, R.drawable.acc_savings,
            R.drawable.acc_wallet, R.drawable.acc_credit};

    /**
     * Product id of the streaming pack in the store; also the preference key of its purchase.
     */
    private static final String PACK_STREAMING = "pack_streaming";

    /**
     * Parallel to STREAMING_RESOURCES. The same names serve both categories and accounts.
     */
    private static final String[] STREAMING_NAMES = {
            "streaming_01", "streaming_02", "streaming_03", "streaming_04"};

    private static final int[] STREAMING_RESOURCES = {
            R.drawable.streaming_01, R.drawable.streaming_02, R.drawable.streaming_03,
            R.drawable.streaming_04};

    private final Context context;
    private final SharedPreferences preferences;

    public IconFactory(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
    }

    /**
     * Sections are ordered by their title, ignoring case.
     */
    public static int compareSections(Section section1, Section section2) {
        // A null title throws NullPointerException.
        return section1.getTitle().compareToIgnoreCase(section2.getTitle());
    }

    private static List<ModelIcon> getList(String[] names, int[] resources) {
        List<ModelIcon> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(new ModelIcon(names[i], resources[i]));
        }
        return list;
    }

    /**
     * The resource of a name from the given set, or 0 when the set lacks it.
     */
    private static int find(String name, String[] names, int[] resources) {
        // The first match wins. A null name matches nothing, so it gives 0.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return resources[i];
            }
        }
        // 0 is never a valid resource id, so it serves as "not found".
        return 0;
    }

    /**
     * Icons of the packs can be given to categories and accounts alike, so both look-ups search
     * them after their own free set.
     */
    private int findInPacks(String name) {
        return find(name, STREAMING_NAMES, STREAMING_RESOURCES);
    }

    public int getAccountResource(String iconName) {
        // The own set is searched first, then the packs. For example, "acc_bank" gives acc_bank,
        // "streaming_02" gives streaming_02, and "symbol_01" gives DEFAULT_ACCOUNT, because
        // category names are not searched here.
        int resource = find(iconName, ACCOUNT_NAMES, ACCOUNT_RESOURCES);
        if (resource == 0) {
            resource = findInPacks(iconName);
        }
        return resource == 0 ? DEFAULT_ACCOUNT : resource;
    }

    public int getCategoryResource(String iconName) {
        // "acc_cash" is not a category name, so it gives DEFAULT_CATEGORY.
        int resource = find(iconName, CATEGORY_NAMES, CATEGORY_RESOURCES);
        if (resource == 0) {
            resource = findInPacks(iconName);
        }
        return resource == 0 ? DEFAULT_CATEGORY : resource;
    }

    public List<ModelIcon> getListAccountModel() {
        return getList(ACCOUNT_NAMES, ACCOUNT_RESOURCES);
    }

    public List<ModelIcon> getListCategoryModel() {
        return getList(CATEGORY_NAMES, CATEGORY_RESOURCES);
    }

    /**
     * The packs sold in the store, each marked purchased from the flag that PurchaseManager keeps
     * under its product id.
     */
    public List<ModelIconStore> getListIconPack() {
        List<ModelIconStore> list = new ArrayList<>();
        list.add(new ModelIconStore(PACK_STREAMING, R.string.pack_streaming, R.drawable.streaming_01,
                preferences.getBoolean(PACK_STREAMING, false)));
        return list;
    }

    /**
     * One section per purchased pack, ordered by title. The list is mutable: callers append the
     * free set.
     */
    public List<Section> getSectionsFromPurchasedPacks() {
        List<Section> sections = new ArrayList<>();
        for (ModelIconStore pack : getListIconPack()) {
            // Only the streaming pack has icons listed here. A purchased pack with any other id
            // adds no section.
            if (pack.isPurchased() && pack.getId().equals(PACK_STREAMING)) {
                sections.add(new Section(context.getString(pack.getTitle()),
                        getList(STREAMING_NAMES, STREAMING_RESOURCES)));
            }
        }
        sections.sort(IconFactory::compareSections);
        return sections;
    }
}
