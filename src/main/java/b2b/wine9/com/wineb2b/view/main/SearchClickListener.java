package b2b.wine9.com.wineb2b.view.main;

import android.view.View;

import b2b.wine9.com.wineb2b.view.home.SearchActivity;

/**
 * The toolbar's navigation icon is the search icon: a tap opens the search screen.
 */
class SearchClickListener implements View.OnClickListener {

    final MainActivity activity;

    SearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SearchActivity.start(activity);
    }
}
