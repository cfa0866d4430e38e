/*
 * Decides whether to show an update prompt by comparing the server's version name with the
 * installed one, and records whether a newer version exists. The prompt itself is left to
 * subclasses through showUpdatePop.
 */
package com.dalletor.base.service;

import android.content.Intent;

import com.blankj.utilcode.util.AppUtils;
import com.dalletor.base.http.api.AppUpdateApi;
import com.dalletor.base.utils.SpManager;

public abstract class UpdateStrategy {

    public abstract void showUpdatePop(AppUpdateApi.UpdateResult resultBean);

    public void updateShow(AppUpdateApi.UpdateResult resultBean) {
        // Any differing version name counts as new, not only a higher one.
        if (!resultBean.getVersionNumber().equals(AppUtils.getAppVersionName())) {
            SpManager.getInstance().setHasNewVersion(true);
            showUpdatePop(resultBean);
        } else {
            SpManager.getInstance().setHasNewVersion(false);
        }
    }

    public void update(AppUpdateApi.UpdateResult updateResult) {
        if (!updateResult.getVersionNumber().equals(AppUtils.getAppVersionName())) {
            SpManager.getInstance().setHasNewVersion(true);
            // Unlike updateShow, this skips the prompt when the same version was already shown,
            // unless the server forces the update.
            if (updateResult.isForceUpdate() || !updateResult.getVersionNumber().equals(SpManager.getInstance().getShownVersion())) { //前端已显示最新版本且版本号相同，不再触发更新
                showUpdatePop(updateResult);
            }
        } else {
            SpManager.getInstance().setHasNewVersion(false);
        }
    }

    /**
     * By default there is no listener; subclasses may override this to return one.
     */
    public OnActivityResultListener getActivityResultListener() {
        return null;
    }

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent result);
    }
}
