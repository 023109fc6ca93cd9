package b2b.wine9.com.wineb2b.view.home;

import b2b.wine9.com.wineb2b.model.dao.Category;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;

import retrofit.Retrofit;

class CategoryCallback extends BaseCallback<Result<Category>> {

    final HomeFragment host;

    CategoryCallback(HomeFragment host) {
        this.host = host;
    }

    @Override
    protected void success(Result<Category> result, Retrofit retrofit) {
        // Refilled in place: the pager adapter holds this same list, so setupPager builds pages
        // from the new data.
        host.categories.clear();
        host.categories.addAll(result.getResult());
        host.setupPager();
    }
}
