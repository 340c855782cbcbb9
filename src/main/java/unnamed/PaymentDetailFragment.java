/*
 * Builds a payment page for the index string given to newInstance. Only index "46" fills the pay
 * table, adding one row per purchase slot whose product fits the current special level. Each row
 * shows the product title and a button with its price. The button carries the product id as a tag,
 * which PaymentButtonListener reads on click.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.payView;

import java.util.Arrays;

public final class PaymentDetailFragment extends Fragment {
	private String index;

	public static PaymentDetailFragment newInstance(String paramString) {
		PaymentDetailFragment fragment = new PaymentDetailFragment();
		Bundle args = new Bundle();
		args.putString("index", paramString);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The index is read back from the fragment arguments, so it is available again when the
		// framework recreates the fragment.
		index = getArguments().getString("index");
	}

	@Override
	public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		ViewGroup layout = (ViewGroup) paramLayoutInflater.inflate(R.layout.fragment_paymentdetail, paramViewGroup, false);

		if (index.equals("46")) {
			ViewGroup paytable = (ViewGroup) layout.findViewById(R.id.payTable);
			paytable.removeAllViews();

			for (SkuDetails sku : payView.getPurchaseSlots()) {
				// A special level of 0 or below offers base product ids; above 0, bonus product
				// ids. Null slots are skipped.
				if (sku != null && (payView.getSpecialLevel() <= 0 && Arrays.asList(payView.getBaseProductIds()).contains(sku.productId) || payView.getSpecialLevel() > 0 && Arrays.asList(payView.getBonusProductIds()).contains(sku.productId))) {
					ViewGroup row = (ViewGroup) paramLayoutInflater.inflate(R.layout.snippet_paybutton, null);
					((TextView) row.findViewById(R.id.text)).setText(sku.title);
					Button btn = (Button) row.findViewById(R.id.button);
					btn.setText(sku.price);
					btn.setTag(R.id.mushroom_amount, sku.productId);
					btn.setOnClickListener(new PaymentButtonListener(this));
					paytable.addView(row);
				}
			}
		}

		return layout;
	}
}
