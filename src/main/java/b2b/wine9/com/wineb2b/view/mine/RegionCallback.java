/*
 * Runs when the region request succeeds. It saves the returned regions through RegionStorage and,
 * for a detail screen holding an address with a positive id, restores that address's region
 * selection.
 */
package b2b.wine9.com.wineb2b.view.mine;

import b2b.wine9.com.wineb2b.model.dao.Region;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.RegionStorage;

import retrofit.Retrofit;

class RegionCallback extends BaseCallback<Result<Region>> {
    final ConsigneeDetailActivity activity;

    RegionCallback(ConsigneeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void success(Result<Region> result, Retrofit retrofit) {
        // An empty result saves nothing and leaves the current selection alone.
        if (result.getResult().size() > 0) {
            RegionStorage.saveRegions(result.getResult());
            // Only an addr_id above 0 triggers restoreRegion; with 0 the regions are just stored.
            if (activity.address.getAddr_id() > 0) {
                activity.restoreRegion();
            }
        }
    }
}
