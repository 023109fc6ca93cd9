/*
 * Static, stateless helpers for Android views: detach a view, re-layout ancestors, hit-test a
 * touch on screen, typed view lookup, size a ListView to all its rows and convert dp to pixels.
 */
package b2b.wine9.com.wineb2b.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DensityUtils {
	
	/**
	 * 从父控件移除
	 */
	public static void removeFromParent(View v){
		if(v != null){
			ViewParent parent = v.getParent();
			if(parent != null && parent instanceof ViewGroup ){
				ViewGroup group = (ViewGroup) parent;
				group.removeView(v);
			}
		}
	}
	
	/**
	 * 更新父布局
	 * @param view
	 * @param all 
	 */
	public static void requestParentLayout(View view , boolean all){
		ViewParent parent = view.getParent();
		// Stops at the first parent that is not a View, which is where the view tree ends.
		while(parent != null && parent instanceof View ){
			// Parents that already have a layout pending are passed over; with all false the loop
			// ends at the first parent it actually asks, otherwise it asks every ancestor with
			// none pending.
			if(!parent.isLayoutRequested()){
				parent.requestLayout();
				
				if(!all){
					break;
				}
				
			}
			parent = parent.getParent();
		}
	}
	
	
	/**
	 * 触摸是否在view里
	 * @param event
	 * @param view
	 */
	public static boolean isTouchInView(MotionEvent event , View view  ){
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float rawX = event.getRawX();
		float rawY = event.getRawY();
		// Compares raw screen coordinates with the view's on-screen origin, edges included; a view
		// at x 100 with width 50 accepts rawX from 100 to 150.
		if(rawX < location[0] || rawX > location[0] + view.getWidth()){
			return false;
		}
		
		if(rawY < location[1] || rawY > location[1] + view.getHeight()){
			return false;
		}
		return true;
		
	}
	/** 根据ResId获取View */
	public static <T extends View> T findView(View parent, int ResId) {
		// Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
		// here.
		return (T) parent.findViewById(ResId);
	}
	public static void setListViewHeight(ListView listView) {
		  
        // 获取ListView对应的Adapter  
  
        ListAdapter listAdapter = listView.getAdapter();  
  
        if (listAdapter == null) {  
  
            return;  
  
        }  
  
        int totalHeight = 0;  
  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目  
  
            // A null convertView makes the adapter build a new row for each item, and measure(0,
            // 0) passes UNSPECIFIED specs so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);  
  
            // 计算子项View 的宽高  
  
            listItem.measure(0, 0);  
  
            // 统计所有子项的总高度  
  
            totalHeight += listItem.getMeasuredHeight();  
  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
  
        // Adds one divider between each pair of rows: 3 rows of 40 px with a 2 px divider give 120
        // + 2 * 2 = 124.
        params.height = totalHeight   
  
        + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
  
        // params.height最后得到整个ListView完整显示需要的高度  
  
        listView.setLayoutParams(params);  
  
    }
	//dp转px
	public static int dp2px(Context context,int dp){
		float scale= context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 gives 15.5, cast
		// to 15; 3 dp gives 4.5 + 0.5, cast to 5.
		return (int)(dp*scale+0.5f);
	}

}
