/*
 * Shows purchasable products as selectable cards laid out two per row, each displaying the
 * product's duration, price and, where applicable, a discount badge. The product list and the card
 * buttons are kept as index-aligned lists, so a clicked button maps back to its product by
 * position. Selection works like a radio group: clicking a card unchecks all the others and makes
 * its product the chosen one. A registered OnProductChangedListener is told about each change of
 * chosen product, and it also receives the current choice as soon as it is registered.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.iab.shiny.DurationAwareInAppPurchase;
import de.cyreno.android.libs.clientbackend.iab.shiny.data.IapProduct;
import de.cyreno.android.libs.common_ui.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class IapPurchaseTable extends LinearLayout {

	/**
	 * Each card takes an equal share of its row's width, so a trailing row with one card gets the
	 * full width.
	 */
	private static final int CARDS_PER_ROW = 2;

	private OnProductChangedListener onProductChangedListener;

	private List<Pair<IapProduct, DurationAwareInAppPurchase>> products;
	/**
	 * Index i of buttons always belongs to index i of products; both lists are replaced together
	 * in setProducts.
	 */
	private List<CheckableRelativeLayout> buttons;

	/**
	 * Compared by reference in setChosenProduct, so only a different object counts as a change.
	 */
	private IapProduct chosenProduct;

	public IapPurchaseTable(Context context) {
		super(context);
		init();
	}

	public IapPurchaseTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		// Child content drawn beyond the bounds of this table or its rows, such as a protruding
		// badge, stays visible; each row repeats this setting.
		setClipChildren(false);

		if(isInEditMode()) {
			addDebugLayout();
		}
	}

	/**
	 * Rebuilds every card from the given pairs, each pairing a store product with its duration,
	 * and resets the selection to the first product. An empty list leaves the table empty and the
	 * previous chosenProduct in place.
	 */
	public void setProducts(List<Pair<IapProduct, DurationAwareInAppPurchase>> products) {
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		this.products = products;

		if (getChildCount() > 0) {
			this.removeAllViews();
		}

		buttons = new ArrayList<CheckableRelativeLayout>();

		if (!products.isEmpty()) {
			// The price per month of the last product is the reference for the discount badges
			Pair<IapProduct, DurationAwareInAppPurchase> cheapestProduct = products.get(products.size() - 1);
			// Micros divided by one million gives currency units, then dividing by the duration
			// gives the monthly price, e.g. 12,000,000 micros for 1 month is 12.0 per month.
			float cheapestPricePerMonth = (cheapestProduct.first.getPrice_amount_micros() / 1000000f) / cheapestProduct.second.getDuration();

			LinearLayout currentRow = null;

			for (int i = 0; i < products.size(); i++) {
				if (i % CARDS_PER_ROW == 0) {
					// new row
					currentRow = new LinearLayout(context);
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					currentRow.setOrientation(LinearLayout.HORIZONTAL);
					currentRow.setClipChildren(false);
					if(i != 0) { // not top item, add margin
						params.setMargins(0, (int) CFUtils.convertDpToPixel(30f, context), 0, 0);
					}
					currentRow.setLayoutParams(params);

					this.addView(currentRow);
				}

				View purchaseView = inflater.inflate(R.layout.iap_duration_button, currentRow, false);

				LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				params.gravity = Gravity.BOTTOM;
				purchaseView.setLayoutParams(params);

				DurationAwareInAppPurchase purchase = products.get(i).second;
				IapProduct product = products.get(i).first;

				int duration = purchase.getDuration();

				// Fill duration
				((TextView) purchaseView.findViewById(R.id.duration)).setText(String.valueOf(duration));

				// Fill duration type
				((TextView) purchaseView.findViewById(R.id.duration_type)).setText(getContext().getResources().getQuantityText(R.plurals.month, duration));

				// Fill price
				float price = product.getPrice_amount_micros() / 1000000f;

				int priceRessource;

				// A one-month product shows its full price; longer products show the price divided
				// by their duration, and only those can get a badge.
				if (duration == 1) {
					// Single month
					priceRessource = R.string.iap_price_single;
				} else {
					// Price per month
					price /= purchase.getDuration();
					priceRessource = R.string.iap_price_per_month;
				}

				// Fill price
				((TextView) purchaseView.findViewById(R.id.price)).setText(getContext().getString(priceRessource, NumberFormat.getCurrencyInstance().format(price)));

				// Show a discount badge when the price per month is at least 10% below the reference price
				if (duration != 1) {
					// For example, with a reference of 12.0 per month and a 12-month product
					// costing 108.0, the monthly price is 9.0, giving 100 − 75 = 25 percent. That
					// passes the 10 threshold, and the badge is formatted with −25.
					float discountPercentage = 100f - ((price / cheapestPricePerMonth) * 100f);

					if (discountPercentage >= 10f) {
						TextView badge = (TextView) purchaseView.findViewById(R.id.discount_badge);
						badge.setText(getContext().getString(R.string.iap_badge_discount, -Math.round(discountPercentage)));
						badge.setVisibility(View.VISIBLE);
					}
				}

				CheckableRelativeLayout button = (CheckableRelativeLayout) purchaseView.findViewById(R.id.btn_product);

				buttons.add(button);

				// Each card gets its own listener instance, but all of them read the shared
				// buttons and products lists when clicked.
				button.setOnClickListener(new OnProductButtonClickListener());

				currentRow.addView(purchaseView);
			}

			// chosenProduct is assigned directly here, so a listener that is already registered is
			// not notified of this initial choice.
			if (buttons.size() > 0) {
				// Mark first option as checked
				buttons.get(0).setChecked(true);

				// Mark first product as chosen
				chosenProduct = products.get(0).first;
			}
		}
	}

	/**
	 * Setting the listener also reports the current choice at once, so setProducts can be called
	 * before or after registration.
	 */
	public void setOnProductChangedListener(OnProductChangedListener onProductChangedListener) {
		this.onProductChangedListener = onProductChangedListener;

		// Dispatch current product in case the listener needs to react
		if (chosenProduct != null && this.onProductChangedListener != null) {
			this.onProductChangedListener.onProductChanged(chosenProduct);
		}
	}

	/**
	 * The listener fires only when a different object is chosen, so clicking the already-selected
	 * card does not notify it again.
	 */
	public void setChosenProduct(IapProduct chosenProduct) {
		if (chosenProduct != this.chosenProduct) {
			this.chosenProduct = chosenProduct;

			if (onProductChangedListener != null) {
				onProductChangedListener.onProductChanged(chosenProduct);
			}
		}
	}

	public interface OnProductChangedListener {
		public void onProductChanged(IapProduct product);
	}

	private class OnProductButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Exclusively select product

			int checkedButton = -1;

			// Unchecks every other button and records the index of the clicked one; the index
			// stays −1 if the view is not in the list.
			for (int i = 0; i < buttons.size(); i++) {
				CheckableRelativeLayout button = buttons.get(i);

				if (button != v) {
					button.setChecked(false);
				} else {
					checkedButton = i;
				}
			}

			if (checkedButton != -1) {
				// Get clicked button again
				CheckableRelativeLayout button = buttons.get(checkedButton);

				if (!button.isChecked()) {
					button.setChecked(true);
				}

				// The products list is looked up by the same index as the button.
				setChosenProduct(products.get(checkedButton).first);
			}
		}
	}

	/**
	 * Fills the layout editor preview with two empty cards in one row, using the same row and
	 * weight setup as setProducts but no product data.
	 */
	private void addDebugLayout() {
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		if (getChildCount() > 0) {
			this.removeAllViews();
		}

		LinearLayout currentRow = null;

		for (int i = 0; i < 2; i++) {
			if (i % CARDS_PER_ROW == 0) {
				// new row
				currentRow = new LinearLayout(context);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				currentRow.setOrientation(LinearLayout.HORIZONTAL);
				currentRow.setClipChildren(false);
				if(i != 0) { // not top item, add margin
					params.setMargins(0, (int) CFUtils.convertDpToPixel(30f, context), 0, 0);
				}
				currentRow.setLayoutParams(params);

				this.addView(currentRow);
			}

			View purchaseView = inflater.inflate(R.layout.iap_duration_button, currentRow, false);

			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.gravity = Gravity.BOTTOM;
			purchaseView.setLayoutParams(params);
			currentRow.addView(purchaseView);
		}
	}
}
