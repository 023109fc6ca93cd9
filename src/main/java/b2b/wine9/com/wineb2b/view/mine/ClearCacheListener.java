/*
 * Confirm-button handler for the settings screen's clear-cache dialog. It does every clearing step
 * inside the click itself, then reports the result.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.content.DialogInterface;

import b2b.wine9.com.wineb2b.db.SearchHistoryDao;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.util.AppConfig;
import b2b.wine9.com.wineb2b.util.FileUtils;
import b2b.wine9.com.wineb2b.util.ToastUtil;

/**
 * Clears the cache folder, the image loader caches and the saved search history, then resets
 * the size label.
 */
class ClearCacheListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    ClearCacheListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileUtils.deleteFolderContents(AppConfig.CACHE_DIR);
        ImageLoaderHolder.getImageLoader().clearDiskCache();
        ImageLoaderHolder.getImageLoader().clearMemoryCache();

        // The search history store is opened for this one deletion and closed straight after it.
        SearchHistoryDao dao = new SearchHistoryDao(activity);
        dao.deleteAll();
        dao.close();

        dialog.dismiss();
        ToastUtil.show("清除完毕");
        // The label is set to a fixed zero size, not measured again after the deletion.
        activity.sizeView.setText("0.00MB");
    }
}
