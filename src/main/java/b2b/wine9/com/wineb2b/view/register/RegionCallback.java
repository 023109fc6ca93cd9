/*
 * Handles the region list request for AuthActivity's region picker. The loading dialog is
 * dismissed in both doResponse and success. A non-empty list is saved through RegionStorage before
 * the activity is told that the regions are loaded.
 */
package b2b.wine9.com.wineb2b.view.register;

import b2b.wine9.com.wineb2b.model.dao.Region;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.RegionStorage;

import retrofit.Retrofit;

/**
 * Loads the region list, saves it locally, and then marks it loaded for the region picker.
 */
class RegionCallback extends BaseCallback<Result<Region>> {
    final AuthActivity activity;

    RegionCallback(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void doResponse() {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void success(Result<Region> result, Retrofit retrofit) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        // With an empty list nothing is saved and markRegionLoaded is not called.
        if (result.getResult().size() > 0) {
            RegionStorage.saveRegions(result.getResult());
            activity.markRegionLoaded();
        }
    }
}
