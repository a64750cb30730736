/*
 * Shows the purchasable products of a feature package and handles buying one. In-app billing setup
 * starts in onCreate, and doLoadData waits for it. Loading then fetches the available purchases,
 * pairs them with the package's purchases and sorts them by price. doFillView fills the purchase
 * table, tracks the chosen product to show its total, and wires the buy button. A successful
 * purchase shows a confirmation dialog whose dismissal finishes the activity; a failed one shows
 * an error dialog.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.iab.shiny.DurationAwareInAppPurchase;
import de.cyreno.android.libs.clientbackend.iab.shiny.IapManager;
import de.cyreno.android.libs.clientbackend.iab.shiny.data.IapProduct;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.fragments.DefaultIapPackageFragment;
import de.cyreno.android.libs.common_ui.ui.ui.LinkifiedTextView;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.LinkifiedTextClickListener;
import de.cyreno.android.libs.common_ui.ui.views.IapPurchaseTable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class DefaultFeaturePackageDetailFragment extends DefaultIapPackageFragment {

	private IapPurchaseTable purchaseTable;
	private TextView priceTotal;
	private View btnBuy;
	private TextView adviceText;
	private View adviceContainer;

	private IapManager iapManager;
	/**
	 * Started in onCreate and dereferenced by doLoadData, so it must be assigned before loading
	 * begins.
	 */
	private Promise<Void, Exception, Void> setupPromise;
	/**
	 * Products paired with the package's matching purchase, sorted most expensive first; set only
	 * once the fetch succeeds.
	 */
	private List<Pair<IapProduct, DurationAwareInAppPurchase>> products;
	/**
	 * Set only by the purchase table's change listener and passed to the purchase call by the buy
	 * button.
	 */
	private IapProduct chosenProduct;

	public static Fragment newInstance(String uid) {
		DefaultFeaturePackageDetailFragment fragment = new DefaultFeaturePackageDetailFragment();
		fragment.setArguments(createArgumentBundle(uid));
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.iapManager = new IapManager(this.getActivity());
		// Done before super.onCreate, so setupPromise is in place before any base-class work in
		// onCreate.
		this.setupPromise = this.iapManager.startSetup();

		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.iap_feature_package_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.purchaseTable = (IapPurchaseTable) view.findViewById(R.id.purchases);
		this.priceTotal = (TextView) view.findViewById(R.id.price_total);
		this.btnBuy = view.findViewById(R.id.btn_buy);
		this.adviceContainer = view.findViewById(R.id.advice);
		this.adviceText = (TextView) view.findViewById(R.id.advice_text);

		final LinkifiedTextView agreement = (LinkifiedTextView) view.findViewById(R.id.agreement);
			// The resource strings are compiled as regular expressions, so any regex
			// metacharacters in them change what gets linked.
			final Pattern datenschutz = Pattern.compile(getString(R.string.datenschutz));
			final Pattern nutzundsb = Pattern.compile(getString(R.string.nutzundsb));
			List<Pattern> lp = new ArrayList<>();
			lp.add(datenschutz);
			lp.add(nutzundsb);
			agreement.linkifyTextWithCustomPatterns(getString(R.string.iap_buy_agreement), lp);

			agreement.setOnLikifiedTextClickListener(new LinkifiedTextClickListener() {
				@Override
				public void onLikifiedTextClick(View textView, String clickedText) {
					// The clicked text is matched against the same two resources used as patterns;
					// any other text leaves url null and nothing opens.
					String url = null;
					if (clickedText.equals(getResources().getString(R.string.datenschutz))) {
						url = getString(R.string.link_target_privacy);
					} else if (clickedText.equals(getResources().getString(R.string.nutzundsb))) {
						url = getString(R.string.link_target_legal);
					}

					if (url != null) {
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putBoolean("showControls", true);
						// Opens the app's web view activity with the url and the showControls flag
						// packed in a "params" bundle extra.
						CFIntentHelper intentHelper = ((CFMainApplication) getActivity().getApplication()).getIntentHelper();
						Intent intent = intentHelper.getIntent(intentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), getActivity());
						intent.putExtra("params", bundle);
						startActivity(intent);
					}
				}
			});


			MovementMethod m = agreement.getMovementMethod();
			// Link spans only react to taps under a LinkMovementMethod, so one is installed unless
			// already present, and only when links are clickable.
			if ((m == null || !(m instanceof LinkMovementMethod))) {
					if (agreement.getLinksClickable()) {
							agreement.setMovementMethod(LinkMovementMethod.getInstance());
					}
			}
	}

	@Override
	public Promise<?, Exception, ?> doLoadData() {

		final SimpleDeferred dfd = new SimpleDeferred();

		setupPromise.done(new DoneCallback<Void>() {
			@Override
			public void onDone(Void result) {
				// Throws inside the setup callback, before any purchase fetch, when the inherited
				// package is not a feature package.
				if (!(iapPackage instanceof IapFeaturePackage)) {
					throw new RuntimeException("package is no feature package!");
				}

				// Failures of setup and of this fetch are each handed to a FailDelegation over
				// dfd. On success, dfd resolves only once products has been mapped and sorted.
				iapManager.fetchAvailablePurchases(iapPackage).done(new DoneCallback<List<IapProduct>>() {
					@Override
					public void onDone(List<IapProduct> result) {
						products = ((IapFeaturePackage) iapPackage).mapProducts(result);
						sortProducts();
						dfd.resolve();
					}
				}).fail(new FailDelegation<>(dfd));

			}
		}).fail(new FailDelegation<>(dfd));

		return dfd.promise();
	}

	private void sortProducts() {
		Collections.sort(products, new Comparator<Pair<IapProduct, DurationAwareInAppPurchase>>() {
			@Override
			public int compare(Pair<IapProduct, DurationAwareInAppPurchase> lhs, Pair<IapProduct, DurationAwareInAppPurchase> rhs) {
				// Compares rhs against lhs to order descending by price in micros; for 990000 and
				// 4990000, the 4990000 product comes first.
				return Long.valueOf(rhs.first.getPrice_amount_micros()).compareTo(Long.valueOf(lhs.first.getPrice_amount_micros()));
			}
		});
	}

	@Override
	public void doFillView(boolean didLoadData) {
		// Nothing is wired when loading failed, so the table, price and buy button stay as
		// inflated.
		if (didLoadData) {

			String advice = ((IapFeaturePackage)this.iapPackage).getAdvice();
			// An empty advice string leaves the advice container at its layout visibility.
			if (!advice.isEmpty()) {
				this.adviceText.setText(advice);
				this.adviceContainer.setVisibility(View.VISIBLE);
			}

			this.purchaseTable.setProducts(this.products);
			this.purchaseTable.setOnProductChangedListener(new IapPurchaseTable.OnProductChangedListener() {
				@Override
				public void onProductChanged(IapProduct product) {
					chosenProduct = product;
					// Micros are divided by 1,000,000 as a float, so 4990000 becomes 4.99,
					// formatted as currency of the default locale.
					priceTotal.setText(getString(R.string.iap_price_total,
						NumberFormat.getCurrencyInstance().format((float) product.getPrice_amount_micros() / 1000000f)));
				}
			});


			this.btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iapManager.purchaseAndConsume(chosenProduct, getActivity()).done(new UIDoneCallback<Void>(getActivity()) {
						@Override
						public void done(Void aVoid) {

							String purchaseMessage = getString(R.string.iap_purchase_successfull, iapPackage.getName());
							String dialogMessage;
							// With an acting user, the plain purchase message is shown. Without
							// one, it is wrapped in a cross-app message when the package's
							// category is listed in iap_crossapp_categories, or in a single-app
							// message otherwise.
							if (((CFMainUserApplication) getActivity().getApplication()).hasActingUser()) {
								dialogMessage = purchaseMessage;
							} else {
								int appMessageId;
								if (Arrays.asList(getResources().getStringArray(R.array.iap_crossapp_categories)).contains(iapPackage.getCategoryId())) {
									appMessageId = R.string.iap_purchase_successfull_crossapp;
								} else {
									appMessageId = R.string.iap_purchase_successfull_single_app;
								}
								dialogMessage = getString(appMessageId, purchaseMessage);
							}

							new AlertDialog.Builder(getActivity())
								.setTitle(R.string.iap_purchase_successfull_title)
								.setMessage(dialogMessage)
								.setPositiveButton(R.string.generic_ok, null)
								.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										// Dismissing the success dialog, by its button or
										// otherwise, finishes the hosting activity.
										getActivity().finish();
									}
								})
								.create()
								.show();
						}
					}).fail(new UIFailCallback<Exception>() {
						@Override
						public void fail(Exception e) {
							// A failed purchase only shows a generic error; the screen stays open
							// with the buy button still wired.
							new AlertDialog.Builder(getActivity())
								.setTitle(R.string.error)
								.setMessage(R.string.iap_purchase_failed)
								.setPositiveButton(R.string.generic_ok, null)
								.create()
								.show();
						}
					});

				}
			});


		}
	}
}
