/*
 * Shows a province, city and district wheel picker in a full-screen popup, reusing the date picker
 * layout and its three wheels, and reports the confirmed region to an OnOptionsSelectListener.
 * loadRegions groups the flat list from RegionStorage into child lists keyed by parent region id.
 * updateCities and updateDistricts then load the lists for the current selection into the lower
 * wheels, with one blank entry in any wheel that would be empty. The wheel listeners write the
 * indexes and call these methods from the top down, and onClick turns the indexes into ids and
 * names.
 */
package b2b.wine9.com.wineb2b.view.custom.pickview.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Region;
import b2b.wine9.com.wineb2b.session.RegionStorage;
import b2b.wine9.com.wineb2b.view.custom.pickview.LoopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionPickerPopup extends PopupWindow implements View.OnClickListener {

	public interface OnOptionsSelectListener {
		/**
		 * Receives the region ids of the three selections, not their wheel positions, plus their
		 * names joined by tab characters.
		 */
		public void onRegionSelected(int province, int city, int district, String region);
	}

	private Context context;
	private OnOptionsSelectListener regionListener;

	public View contentView;
	public Button cancelButton;
	public Button confirmButton;
	public View pickerContainer;
	public LoopView provinceWheel;
	public LoopView cityWheel;
	public LoopView districtWheel;
	/**
	 * Positions in provinces, cities and districts; the lower two go back to 0 whenever their list
	 * is replaced.
	 */
	int provinceIndex = 0;
	int cityIndex = 0;
	int districtIndex = 0;

	List<Region> provinces = new ArrayList<Region>();
	/**
	 * cities and districts point at the lists on the wheels, which for loaded data are the same
	 * lists held in the maps.
	 */
	List<Region> cities = new ArrayList<Region>();
	List<Region> districts = new ArrayList<Region>();
	/**
	 * Province region id to its cities, and below, city region id to its districts; loadRegions
	 * fills both once.
	 */
	private Map<Integer, List<Region>> provinceCityMap;
	private Map<Integer, List<Region>> cityDistrictMap;
	@SuppressWarnings("unused")
	private static final int DEFAULT_START_YEAR = 1900;

	public RegionPickerPopup(Context context, OnOptionsSelectListener listener) {
		super();
		this.context = context;
		this.regionListener = listener;
		setInitialRegion("");
		initViews();
	}

	public RegionPickerPopup(Context context, String defaultRegion, OnOptionsSelectListener listener) {
		super();
		this.context = context;
		this.regionListener = listener;
		setInitialRegion(defaultRegion);
		initViews();
	}

	private void initViews() {
		contentView = LayoutInflater.from(context).inflate(R.layout.layout_date_picker, null);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
		provinceWheel = (LoopView) contentView.findViewById(R.id.picker_year);
		cityWheel = (LoopView) contentView.findViewById(R.id.picker_month);
		districtWheel = (LoopView) contentView.findViewById(R.id.picker_day);
		pickerContainer = contentView.findViewById(R.id.container_picker);

		provinceWheel.prepare();
		cityWheel.prepare();
		districtWheel.prepare();
		provinceWheel.setTextSize(25.0F);
		cityWheel.setTextSize(25.0F);
		districtWheel.setTextSize(25.0F);
		provinceWheel.setListener(new RegionProvinceListener(this));
		cityWheel.setListener(new RegionCityListener(this));
		districtWheel.setListener(new RegionDistrictListener(this));

		// Order matters: updateCities reads the province list, and updateDistricts reads the
		// cities list that updateCities has just set.
		loadRegions();
		updateProvinces();
		updateCities();
		updateDistricts();

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		contentView.setOnClickListener(this);

		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.FadeInPopWin);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
	}

	/**
	 * Only regions whose parent id is 1 become provinces, their children become cities, and those
	 * cities' children become districts; deeper levels are not read. Each province and city found
	 * gets a map entry even when its list is empty, and a null load leaves the maps and the
	 * province list empty. The whole list is scanned again for every province and every city.
	 */
	private void loadRegions() {
		List<Region> allRegions = RegionStorage.loadRegions();
		provinceCityMap = new HashMap<Integer, List<Region>>();
		cityDistrictMap = new HashMap<Integer, List<Region>>();
		if (allRegions != null) {
			for (Region province : allRegions) {
				// top-level regions have parent id 1
				if (province.getParent_id() == 1) {
					provinces.add(province);
					// This local list shadows the cities field, which loadRegions leaves as it
					// was.
					List<Region> cities = new ArrayList<Region>();
					List<Region> districts;
					for (Region city : allRegions) {
						if (city.getParent_id() == province.getRegion_id()) {
							cities.add(city);
							districts = new ArrayList<Region>();
							for (Region district : allRegions) {
								if (district.getParent_id() == city.getRegion_id()) {
									districts.add(district);
								}
							}
							cityDistrictMap.put(city.getRegion_id(), districts);
						}
					}
					provinceCityMap.put(province.getRegion_id(), cities);
				}
			}
		}
	}

	private void updateProvinces() {
		// With no provinces loaded, one blank region stands in so that the lookups at index 0 in
		// updateCities and onClick find an entry.
		if (provinces != null && provinces.size() > 0) {
			provinceWheel.setArrayList((ArrayList) provinces);
			provinceWheel.setInitPosition(0);
		} else {
			provinces = new ArrayList<Region>();
			Region region = new Region();
			region.setRegion_name(" ");
			provinces.add(region);
			provinceWheel.setArrayList((ArrayList) provinces);
			provinceWheel.setInitPosition(0);
		}
	}

	final void updateCities() {
		// The cities list is the one stored in the map, not a copy made here. A blank entry added
		// below therefore stays in the map, and later visits find it already there. The wheel starts
		// again at the first city, and so does the index.
		cityIndex = 0;
		cities = provinceCityMap.get(provinces.get(provinceIndex).getRegion_id());
		if (cities != null) {
			if (cities.size() > 0) {
				cityWheel.setArrayList((ArrayList) cities);
				cityWheel.setInitPosition(0);
			} else {
				Region region = new Region();
				region.setRegion_name(" ");
				cities.add(region);
				cityWheel.setArrayList((ArrayList) cities);
				cityWheel.setInitPosition(0);
			}
		} else {
			cities = new ArrayList<Region>();
			Region region = new Region();
			region.setRegion_name(" ");
			cities.add(region);
			cityWheel.setArrayList((ArrayList) cities);
			cityWheel.setInitPosition(0);
		}
	}

	final void updateDistricts() {
		districtIndex = 0;
		// Must follow any change to cities or cityIndex, since it reads both; a city that
		// loadRegions stored always has a list here, possibly empty.
		districts = cityDistrictMap.get(cities.get(cityIndex).getRegion_id());
		if (districts != null) {
			if (districts.size() > 0) {
				districtWheel.setArrayList((ArrayList) districts);
				districtWheel.setInitPosition(0);
			} else {
				Region region = new Region();
				region.setRegion_name(" ");
				districts.add(region);
				districtWheel.setArrayList((ArrayList) districts);
				districtWheel.setInitPosition(0);
			}
		} else {
			districts = new ArrayList<Region>();
			Region region = new Region();
			region.setRegion_name(" ");
			districts.add(region);
			districtWheel.setArrayList((ArrayList) districts);
			districtWheel.setInitPosition(0);
		}
	}

	public void setInitialRegion(String defaultRegion) {
	}

	public void showWithAnimation(Activity activity) {
		if (activity != null) {
			// The picker rises from one own height below its place to rest over 400 ms after the
			// popup is shown at the bottom of the window; a null activity shows nothing.
			TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			trans.setDuration(400);
			trans.setInterpolator(new AccelerateDecelerateInterpolator());
			pickerContainer.startAnimation(trans);
		}
	}

	public void dismissWithAnimation() {
		TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		trans.setDuration(400);
		trans.setInterpolator(new AccelerateInterpolator());
		// Only the container slides; the popup window is not dismissed here, and
		// RegionPickerDismissListener receives this popup as the animation's listener.
		trans.setAnimationListener(new RegionPickerDismissListener(this));
		pickerContainer.startAnimation(trans);
	}

	@Override
	public void onClick(View v) {
		if (v == contentView || v == cancelButton) {
			dismissWithAnimation();
		} else if (v == confirmButton) {
			if (regionListener != null) {
				Region province = provinces.get(provinceIndex);
				Region city = cities.get(cityIndex);
				Region district = districts.get(districtIndex);
				regionListener.onRegionSelected(province.getRegion_id(), city.getRegion_id(), district.getRegion_id(), province.getRegion_name() + "\t" + city.getRegion_name() + "\t" + district.getRegion_name());
			}
			// Slides out whether or not a listener is set.
			dismissWithAnimation();
		}
	}
}
