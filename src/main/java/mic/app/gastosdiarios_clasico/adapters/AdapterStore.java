/*
 * Shows purchasable packs as cards in a RecyclerView and forwards buy-button clicks to the hosting
 * context. The context is cast to OnPurchaseListener at construction. Each bind gives the buy
 * button a ClickDispatcher of kind 0, which calls the static onPurchaseClick, then notifyPurchase,
 * and finally the listener with the position and model. Card, text and button colors come from
 * Theme on every bind.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter which generate the different boxes inserted in the section that could purchase
 */
public class AdapterStore extends RecyclerView.Adapter<AdapterStore.ViewHolder> {
	
	private final Context context;
	private final List<ModelIconStore> list;
	/**
	 * Stays null when the context passed to the constructor does not implement OnPurchaseListener.
	 */
	private OnPurchaseListener purchaseListener;
	
	/**
	 * Must be implemented by the activity that uses this adapter, so it receives the purchase clicks.
	 */
	public interface OnPurchaseListener {
		void OnPurchaseClick(int position, ModelIconStore model);
	}
	
	public AdapterStore(Context context, List<ModelIconStore> list) {

		this.context = context;
		// The list is kept by reference, so getItemCount and binding read whatever the list holds
		// at that moment.
		this.list = list;
		
		// This ensures that the containing activity has implemented the callback interface
		try {
			// A context that does not implement the interface throws ClassCastException here,
			// which is only logged.
			this.purchaseListener = (OnPurchaseListener) context;
		} catch (ClassCastException e) {
			Log.e("ERROR", "Activity must implement AdapterCallback.");
		}
	}
	
	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflated against the parent but not attached, so the RecyclerView attaches the card
		// itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_icon_store, parent, false);
		return new ViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		ModelIconStore model = list.get(position);
		Theme theme = new Theme(context, holder.itemView);

		int titleTextColor = theme.getTitleTextColor();
		holder.textTitle.setTextColor(titleTextColor);
		holder.textSubTitle.setTextColor(theme.getTextColor());
		holder.layoutCard.setBackgroundResource(theme.getCardviewBackground());
		holder.buttonBuy.setBackgroundResource(theme.getButtonBackground());
		
		// Purchased packs show the check mark; the others show the buy text and, for the streaming pack, the new badge
		if (model.isPurchased()) {
			holder.imageNew.setVisibility(View.INVISIBLE);
			holder.imageCheck.setVisibility(View.VISIBLE);
			holder.buttonBuy.setText(R.string.icon_store_button);
		} else {
            // The new badge appears only on an unpurchased pack whose title string resource id
            // equals pack_streaming; the comparison is by resource id, not by text.
            holder.imageNew.setVisibility(model.getTitle() == R.string.pack_streaming ? View.VISIBLE : View.INVISIBLE);
            holder.imageCheck.setVisibility(View.INVISIBLE);
			holder.buttonBuy.setText(R.string.button_buy);
		}
		
		holder.textTitle.setText(model.getTitle());
		holder.imagePack.setImageResource(model.getImage());
		// A new dispatcher is created on every bind, so it carries the position and model of this
		// bind; kind 0 routes the click to onPurchaseClick.
		holder.buttonBuy.setOnClickListener(new ClickDispatcher(this, position, 0, model));
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public final LinearLayout layoutCard;
		public final TextView textTitle;
		public final TextView textSubTitle;
		public final ImageView imageNew;
		public final ImageView imageCheck;
		public final ImageView imagePack;
		public final Button buttonBuy;

		public ViewHolder(View view) {
			super(view);
			
			layoutCard = view.findViewById(R.id.layoutCard);
			textTitle = view.findViewById(R.id.textTitle);
			textSubTitle = view.findViewById(R.id.textSubTitle);
			imageNew = view.findViewById(R.id.imageNew);
			imageCheck = view.findViewById(R.id.imageCheck);
			imagePack = view.findViewById(R.id.imagePack);
			buttonBuy = view.findViewById(R.id.buttonBuy);
		}
	}

	/**
	 * Static entry point used by ClickDispatcher to reach the private notifyPurchase of the given
	 * adapter.
	 */
	public static void onPurchaseClick(AdapterStore store, int position, ModelIconStore model, View v) {
		store.notifyPurchase(position, model, v);
	}

	private void notifyPurchase(int position, ModelIconStore model, View v) {
		purchaseListener.OnPurchaseClick(position, model);
	}
	
}
