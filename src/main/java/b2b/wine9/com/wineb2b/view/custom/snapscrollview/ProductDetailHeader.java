/*
 * Builds the upper snap page of a product detail screen. The constructor reads the stored user,
 * inflates the top layout, adds one key/value row per main attribute, shows or hides the price for
 * that user, and then fills the image, price, minimum quantity, name and description from the
 * product. The snap layout asks it for its root view and for whether it sits at the top or bottom.
 * The top is always reported as true, while the bottom is worked out from the inner scroll view's
 * position.
 */
package b2b.wine9.com.wineb2b.view.custom.snapscrollview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.model.dao.GoodsAttrInfo;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.session.UserStorage;

public class ProductDetailHeader implements View.OnClickListener,McoySnapPageLayout.SnapPage
{
	private Activity activity;
	private User user;
	private Product product;

	private McoyScrollView scrollView = null;
	private View contentView;
	private ImageView imageView ;
	private TextView startView,nameView,descriptionView,hidePriceHintView,priceView ;
	private LinearLayout attrLayout;

	/**
	 * The order is required. updatePriceVisibility inside initViews reads user, so loadUser must
	 * run first, and bindData writes into views that initViews has to find first.
	 */
	public ProductDetailHeader(Activity activity, Product product) {
		this.activity = activity;
		this.product = product;

		loadUser();
		initViews();
		bindData();
	}

	private void loadUser() {
		this.user = UserStorage.loadUser();
	}

	private void initViews() {

		contentView= LayoutInflater.from(activity).inflate(R.layout.layout_product_detail_top,null);
		scrollView = (McoyScrollView) contentView.findViewById(R.id.product_scrollview);
		imageView = (ImageView) contentView.findViewById(R.id.img);
		priceView = (TextView) contentView.findViewById(R.id.price);
		startView = (TextView) contentView.findViewById(R.id.start);
		hidePriceHintView = (TextView) contentView.findViewById(R.id.txt_hide_price_hint);
		nameView = (TextView) contentView.findViewById(R.id.name);
		descriptionView = (TextView) contentView.findViewById(R.id.description);
		attrLayout = (LinearLayout) contentView.findViewById(R.id.lay_attr);

		// Runs after every view lookup, because it sets visibility and text on the hint, price and
		// start views.
		updatePriceVisibility();

		// load product attr
		if (product.getMain_attr() != null && product.getMain_attr().size() > 0) {
			for (int i = 0; i < product.getMain_attr().size(); i++) {
				GoodsAttrInfo attr = product.getMain_attr().get(i);
				View attrView = LayoutInflater.from(activity).inflate(R.layout.layout_product_attr, null);
				((TextView) attrView.findViewById(R.id.key)).setText(attr.getAttr_name());
				((TextView) attrView.findViewById(R.id.value)).setText(attr.getAttr_value());
				attrLayout.addView(attrView);
				// Divider lines go only between rows: three attributes give three rows and two
				// lines, and a single attribute gets no line.
				if (i != product.getMain_attr().size() - 1) {
					View lineView = LayoutInflater.from(activity).inflate(R.layout.view_line, null);
					attrLayout.addView(lineView);
				}
			}
		}
	}

	/**
	 * Price rules: with no user the login hint shows; a verify status of 2 shows the price at any
	 * level; otherwise level 1 shows the verification hint and level 2 shows the price. Any other
	 * level keeps the price hidden with a null hint, so the hint view is visible but empty.
	 */
	private void updatePriceVisibility() {
		String hideHint = null;
		boolean hidePrice = true;
		if (user == null) {
			hidePrice = true;
			hideHint = activity.getString(R.string.check_price_after_login);
		} else {
			if (user.getWine_user_verify_status() == 2) {
				hidePrice = false;
			} else {
				if (user.getWine_user_level() == 1) {
					hidePrice = true;
					hideHint = activity.getString(R.string.check_price_after_auth);
				} else if (user.getWine_user_level() == 2) {
					hidePrice = false;
				}
			}
		}

		hidePriceHintView.setVisibility(hidePrice ? View.VISIBLE : View.GONE);
		priceView.setVisibility(hidePrice ? View.GONE : View.VISIBLE);
		startView.setVisibility(hidePrice ? View.GONE : View.VISIBLE);
		hidePriceHintView.setText(hideHint);
	}

	private void bindData(){

		ImageLoaderHolder.getImageLoader().displayImage(product.getDefault_image(), imageView, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener());
		priceView.setText(activity.getString(R.string.product_list_price3,product.getCurrencysymbol(),product.getFinal_price(),product.getWine_sell_unit()));
		startView.setText(activity.getString(R.string.product_list_price4,product.getWine_need_sellnum(),product.getWine_sell_unit()));
		nameView.setText(product.getGoods_name());
		descriptionView.setText(product.getWine_simple_desc());

	}

	@Override
	public void onClick(View view) {



	}

	@Override
	public View getRootView() {
		return contentView;
	}

	@Override
	public boolean isAtTop() {
		// Always true, so this page never reports being scrolled away from its top.
		return true;
	}

	@Override
	/**
	 * Return is now on bottom
	 */
	public boolean isAtBottom() {
		// Bottom when the scrolled offset plus the visible height reaches the content height. For
		// example, 300 scrolled plus 500 visible against 800 of content counts as bottom, but 299
		// does not.
		return scrollView.getScrollY() + scrollView
				.getHeight() >= scrollView.getChildAt(0).getMeasuredHeight();
	}
}
