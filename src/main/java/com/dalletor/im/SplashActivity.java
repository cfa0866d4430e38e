/*
 * Runs app start-up from the launch screen. It first looks up the device's public IP on a
 * background thread, then checks free storage and whether the user agreement was accepted before
 * it starts the launch flow. navigateOnLaunch uses the build's enterprise-mode flag to choose a
 * path: a server-URL path that loads config through GetConfigApi, or an enterprise-number path
 * that gets BootInfo by a direct fetch or by racing. Both paths store the boot info in SpManager
 * and then branch the same way: with no saved user UID the login screen opens, otherwise the saved
 * token is refreshed and MainActivity opens with the original launch extras. A failed step shows a
 * boot error popup whose Retry restarts config loading or the boot-info request.
 */
package com.dalletor.im;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.dalletor.im.BuildConfig;
import cn.dalletor.im.databinding.ActivitySplashBinding;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.ech.bir.R;
import com.hjq.http.EasyConfig;
import com.dalletor.base.activity.BaseActivity;
import com.dalletor.base.http.api.GetConfigApi;
import com.dalletor.base.httpdns.UpHttpDnsTask;
import com.dalletor.base.racing.direct.DirectManager;
import com.dalletor.base.racing.enterprise.EnterpriseManager;
import com.dalletor.base.racing.interfaces.DirectCallback;
import com.dalletor.base.racing.interfaces.RacingCallback;
import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.base.store.AvailableSizeUtil;
import com.dalletor.base.utils.SpManager;
import com.dalletor.base.view.BootErrorPopup;
import com.dalletor.base.view.custom.CustomRightPrimaryPopup;
import com.dalletor.base.view.custom.SplashPopup;
import com.dalletor.im.activity.MainActivity;
import com.dalletor.im.chat.pop.QuitTipsPopup;
import com.dalletor.jimsdk.api.RefreshTokenApi;
import com.dalletor.jimsdk.dynamic.IDNodeCache;
import com.dalletor.jimsdk.http.HttpEngine;
import com.dalletor.jimsdk.http.HttpListener;
import com.dalletor.jimsdk.http.LoganExtInfoUtil;
import com.dalletor.jimsdk.http.SimpleHttpCallback;
import com.dalletor.jimsdk.http.core.HttpData;
import com.dalletor.jimsdk.http.model.LoginModel;
import com.dalletor.jimsdk.manager.ThreadManager;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.dalletor.jimsdk.race.model.NodeInfo;
import com.dalletor.jimsdk.utils.LoginUtils;
import com.dalletor.jimsdk.utils.NetworkUtils;
import com.dalletor.login.activity.LoginActivity;
import com.dalletor.login.activity.UrlSettingActivity;
import com.drasano.LoganHelper;
import com.drasano.Logger;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.internal.tool.TimeUtils;
import com.owen.im.utils.PublicIPUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SplashActivity extends BaseActivity<ActivitySplashBinding> {

    /**
     * Extras of the launching intent, captured in initView and copied onto the MainActivity intent
     * after a successful token refresh; stays null when the intent carried none.
     */
    public Bundle intentExtras;

    @Override
    public void onEvent() {

    }

    /**
     * Runs once the IP lookup task finishes, on both the low-storage and normal branches, right
     * after the storage check has been started.
     */
    public void cancelNotifications() {
        // 取消所有通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Starts the launch chain. When the system brings an existing instance of this activity to the
     * front, finishing at once stops a second splash from running the whole start-up flow again.
     */
    @Override
    public void initView() {
        // 检查 Activity 是否已存在并被带到前台
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 如果是，则 finish 该 Activity
            finish();
            // Returning here means no background lookup or popup is started for an activity that
            // is already finishing.
            return;
        }
        // 保存 Intent 中的额外数据
        intentExtras = getIntent().getExtras();
        // The blocking IP lookup runs on a single background thread, off the main thread;
        // onSuccess is delivered back on the main thread, which is where the popups are built.
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                PublicIPUtils ipUtils = PublicIPUtils.getInstance();
                try {
                    // Only InterruptedException and ExecutionException are caught, and they are
                    // just printed, so a failed lookup still reaches onSuccess and start-up
                    // continues without setToken being called.
                    String ip = ipUtils.fetchPublicIp();
                    Logger.i("splash ip= " + ip);
                    OIM.getInstance().setToken(ip);

                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the lookup succeeded or threw, so the helper is released on
                    // every path through doInBackground.
                    ipUtils.release();
                }

                return null;
            }

            @Override
            public void onSuccess(Object result) {
                //检查手机剩余存储空间
                AvailableSizeUtil.checkAvailableSize(SplashActivity.this, availableSize -> {
                    // The threshold is 1024 × 1024, and a value of exactly 1048576 already counts
                    // as too low. On this branch the launch flow never starts: the user passes
                    // through two popups and the second one exits the app.
                    if (availableSize <= 1048576) {
                        QuitTipsPopup quitTipsPopup = new QuitTipsPopup(SplashActivity.this, getString(R.string.app_low_menory_unuse));

                        quitTipsPopup.setOnConfirmClickListener(new QuitTipsPopup.OnConfirmClickListener() {
                            @Override
                            public void onConfirmClick() {
                                // Confirming the first notice does not continue start-up; it opens
                                // a second dialog whose confirm button exits the app.
                                showLowStorageDialog();
                            }
                        });

                        new XPopup.Builder(SplashActivity.this)
                                .asCustom(quitTipsPopup)
                                .show();
                    } else {
                        // 检查本地是否已经勾选过“已阅读并同意”
                        if (SpManager.getInstance().isAgreementAccepted()) {
                            // 进入启动流程
                            navigateOnLaunch();
                        } else {
                            // 显示弹出框
                            showSplashPopup();
                        }
                    }
                });
                cancelNotifications();
            }
        });

    }


    /**
     * 初始化服务器 URL
     */
    private void initServerUrl() {
        // An empty stored URL sends the user to URL settings and closes the splash. Otherwise
        // HttpEngine is initialised with that URL before fetchConfig sends its request through
        // HttpEngine.
        String serverUrl = SpManager.getInstance().getServerUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            ActivityUtils.startActivity(this, UrlSettingActivity.class);
            finish();
        } else {
            HttpEngine.init(this, serverUrl);
            fetchConfig();
        }
    }

    /**
     * 打开 URL 设置界面
     */
    private void openUrlSettings() {
        // Reached from enterprise mode when no enterprise number is stored, 2000 ms after
        // navigateOnLaunch runs.
        ActivityUtils.startActivity(this, UrlSettingActivity.class);
        finish();
    }

    /**
     * 刷新令牌
     *
     * @param loginModel 登录模型
     */
    public final void refreshToken(LoginModel loginModel) {
        // Headers are cleared and the stored token is added first, so the refresh request carries
        // the old token. On failure the user is logged out and sent to the login screen.
        HttpEngine.resetHeaders();
        EasyConfig.getInstance().addHeader("token", loginModel.getToken());
        HttpEngine.requestPost(SplashActivity.this, new RefreshTokenApi()
                        .setToken(loginModel.getToken())
                        .setUserUID(loginModel.getUserUID())
                , new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        Logger.i("refreshToken()----------onFail()" + e.getLocalizedMessage());
                        LoginUtils.getInstance().getLoginManager().logout(SplashActivity.this);
                        ActivityUtils.startActivity(SplashActivity.this, LoginActivity.class);
                        finish();
                    }

                    @Override
                    public void onSucceed(HttpData<String> result) {
                        // The server time from the response is synced before the new token is
                        // used.
                        TimeUtils.syncServerTime(SplashActivity.this.getApplicationContext(), result.getServerTime());
                        // The new token is written into the same loginModel and saved. The header
                        // is then replaced so that later requests from MainActivity carry the new
                        // token.
                        loginModel.setToken(result.getData());
                        SpManager.getInstance().saveLoginModel(loginModel);
                        EasyConfig.getInstance().addHeader("token", loginModel.getToken());
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        if (intentExtras != null) {
                            intent.putExtras(intentExtras);
                        }
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * 获取配置信息
     */
    public final void fetchConfig() {
        // A network failure and a success response with null data both show the same config error
        // with an empty enterprise number, so Retry calls fetchConfig again.
        HttpEngine.requestPost(this, new GetConfigApi(), new SimpleHttpCallback<HttpData<ConfigInfo>>(new HttpListener<>()) {
            @Override
            public void onFail(Exception e) {
                Logger.warn("SplashActivity-----------getConfig()----------onFail()" + e.getLocalizedMessage());
                showBootErrorPopup(getString(R.string.boot_get_config_error), "");
            }

            @Override
            public void onSucceed(HttpData<ConfigInfo> result) {
                if (result.getData() != null) {
                    onConfigLoaded(result.getData());
                } else {
                    Logger.warn("SplashActivity--------------getConfig()----------result.getData()=null");
                    showBootErrorPopup(getString(R.string.boot_get_config_error), "");
                }
            }
        });
    }

    /**
     * 配置加载完成后的处理
     *
     * @param config 配置信息
     */
    public final void onConfigLoaded(ConfigInfo config) {
        // The server-URL path's counterpart to handleBootInfo: it builds BootInfo from the config
        // alone, stores it, queues UpHttpDnsTask on ThreadManager without waiting for it, and then
        // branches on the saved login.
        BootInfo bootInfo = new BootInfo();
        bootInfo.setConfigInfo(config);
        // bootInfo holds this same config object, so setting the URL before setBootInfo is what
        // gets the server URL into the stored boot info.
        config.setUrl(SpManager.getInstance().getServerUrl());
        SpManager.getInstance().setBootInfo(bootInfo);
        ThreadManager.getInstance().execute(new UpHttpDnsTask());
        LoginModel loginModel = SpManager.getInstance().getLoginModel();
        // A null model and an empty UID both mean no logged-in user; handleBootInfo and
        // navigateOnLaunch use the same test.
        if (loginModel == null || TextUtils.isEmpty(loginModel.getUserUID())) {
            ActivityUtils.startActivity(this, LoginActivity.class);
            finish();
        } else {
            refreshToken(loginModel);
        }
    }

    /**
     * 显示启动页弹窗
     */
    public final void showSplashPopup() {
        // Back presses and outside touches are disabled, so the user has to pick a button.
        // Declining stores false and exits the app. Accepting stores true, which lets later
        // launches skip this popup, and then continues into navigateOnLaunch.
        SplashPopup splashPopup = new SplashPopup(this);
        splashPopup.setOnButtonClickListener(new SplashPopup.OnButtonClickListener() {
            @Override
            public void onNegativeClick() {
                //拒绝 退出客户端
                SpManager.getInstance().setAgreementAccepted(false);
                AppUtils.exitApp();
            }

            @Override
            public void onPositiveClick() {
                // 处理用户的选择
                SpManager.getInstance().setAgreementAccepted(true);
                // 记录已接受协议
                navigateOnLaunch(); // 继续应用流程
            }
        });
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(splashPopup)
                .show();
    }

    /**
     * 显示启动错误弹窗
     *
     * @param content      错误内容
     * @param enterpriseNo 企业号
     */
    public final void showBootErrorPopup(String content, String enterpriseNo) {
        // enterpriseNo chooses what Retry does. For example, fetchConfig passes an empty string,
        // so Retry calls fetchConfig again; a racing failure for enterprise number E1 passes E1,
        // so Retry calls requestBootInfo(E1, true), which also shows a loading dialog.
        BootErrorPopup bootErrorPopup = new BootErrorPopup(this, content);
        // 显示XPopup 弹窗
        new XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .asCustom(bootErrorPopup)
                .show();
        // 监听弹窗按钮点击事件
        bootErrorPopup.setOnButtonClickListener(new BootErrorPopup.OnButtonClickListener() {
            @Override
            public void onRetryClick() {
                // 重试 重新获取配置 或重新开启竞速
                if (TextUtils.isEmpty(enterpriseNo)) {
                    fetchConfig();
                } else {
                    requestBootInfo(enterpriseNo, true);
                }
            }

            @Override
            public void onResetClick() {
                // 重置服务器 地址
                startActivity(new Intent(SplashActivity.this, UrlSettingActivity.class));
                // The three stored enterprise values are cleared, so a later launch in enterprise
                // mode finds no enterprise number and goes to URL settings; LoganExtInfoUtil is
                // refreshed after the clear.
                SpManager.getInstance().setEnterpriseNo(""); // 清空保存的企业号
                SpManager.getInstance().setRacingEnterpriseNo("");
                SpManager.getInstance().setLastEnterpriseInfo("");
                LoganExtInfoUtil.refresh();
                finish();
            }
        });
    }

    /**
     * 显示存储空间不足弹窗
     */
    public final void showLowStorageDialog() {
        // Shown only after the user confirms the low-memory notice; its only wired action exits
        // the app.
        CustomRightPrimaryPopup customRightPrimaryPopup = new CustomRightPrimaryPopup(SplashActivity.this,
                "",
                getString(R.string.common_exist_app),
                getString(R.string.tip),
                getString(R.string.device_storage_too_low),
                true, false);

        customRightPrimaryPopup.setOnConfirmClickListener(new CustomRightPrimaryPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                AppUtils.exitApp();
            }
        });

        new XPopup.Builder(SplashActivity.this)
                .asCustom(customRightPrimaryPopup)
                .show();
    }


    /**
     * Before anything else, logs are uploaded when the "upLoadLogan" preference is set (it
     * defaults to false). The log name is the stored enterprise number, with "-" and the user name
     * appended when a user is logged in, for example "E1-user". The upload is skipped entirely
     * when no enterprise number is stored.
     */
    public final void navigateOnLaunch() {
        // 检查是否需要自动上报日志
        boolean uploadLoganOnStart = SPUtils.getInstance().getBoolean("upLoadLogan", false);
        if (uploadLoganOnStart) {
            String logName = SpManager.getInstance().getEnterpriseNo();
            if (!TextUtils.isEmpty(logName)) {
                LoginModel loginModel = SpManager.getInstance().getLoginModel();
                if (loginModel != null && !TextUtils.isEmpty(loginModel.getUserUID())) {
                    logName = logName + "-" + loginModel.getUserName();
                    LoganHelper.getInstance().setUserInfo(loginModel.getUserName(), loginModel.getUserUID());
                }
                LoganHelper.getInstance().getUploader().upload(logName);
                Logger.warn("splashActivity----启动----自动上报日志");
            }
        }
        // The build's enterprise-mode flag is written to SpManager on every launch.
        SpManager.getInstance().setEnterpriseMode(BuildConfig.ENTERPRISE_MODE);
        // With enterpriseNo fixed to an empty string, the first inner branch is the one taken: the
        // stored URL and scheme are set and initServerUrl runs after 2000 ms.
        if (!BuildConfig.ENTERPRISE_MODE) {
            // 使用默认URL
            String enterpriseNo = "";
            if (TextUtils.isEmpty(enterpriseNo)) {
                SpManager.getInstance().setServerUrl("");
                try {
                    URI uri = new URI("");
                    SpManager.getInstance().setServerScheme(uri.getScheme());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                new Handler().postDelayed(this::initServerUrl, 2000);
            } else {
                requestBootInfo(enterpriseNo, false);
            }
        } else {
            // 企业号模式
            String enterpriseNo = SpManager.getInstance().getEnterpriseNo();
            // Enterprise mode with no stored number opens URL settings after 2000 ms. Otherwise
            // the boot info is requested without a loading dialog, since needDialog is true only
            // when the request comes from Retry.
            if (TextUtils.isEmpty(enterpriseNo)) {
                new Handler().postDelayed(this::openUrlSettings, 2000);
            } else {
                requestBootInfo(enterpriseNo, false);
            }
        }
    }


    /**
     * 请求启动信息
     */
    public final void requestBootInfo(String enterpriseNo, boolean needDialog) {
        // A loading dialog is shown only for retries; it is closed by hideDialog in handleBootInfo
        // or in the racing failure branch.
        if (needDialog) {
            showLoadingDialog(getString(R.string.http_loading));
        }
        Boolean connectInSpecifiedRoom = SpManager.getInstance().isConnectInSpecifiedRoom();
        Logger.i("SplashActivity---开始-------isVPNConnected()--- " + NetworkUtils.isVpnConnected() + "------------isUsingProxy()---" + NetworkUtils.isProxySet());

        // The stored flag written by the last successful handleBootInfo picks the direct fetch
        // over racing.
        if (connectInSpecifiedRoom) {
            // The direct result goes straight to handleBootInfo with true. That value is stored as
            // the connect-in-specified-room flag, so the next launch repeats the direct fetch.
            DirectManager.getInstance().getBootInfo(getApplicationContext(), enterpriseNo, new DirectCallback() {
                @Override
                public void onResult(BootInfo bootInfo) {
                    // The racing enterprise number is stored before the result is examined, so it
                    // is saved even when this attempt fails.
                    SpManager.getInstance().setRacingEnterpriseNo(enterpriseNo);
                    Logger.i("SplashActivity---结束getBootInfo()-------isVPNConnected()--- " + NetworkUtils.isVpnConnected() + "------------isUsingProxy()---" + NetworkUtils.isProxySet());

                    handleBootInfo(enterpriseNo, true, bootInfo);
                }
            });
        } else {
            // A successful racing result passes false to handleBootInfo, and storing that false
            // keeps later launches on the racing path.
            EnterpriseManager.getInstance().startRacing(getApplicationContext(), enterpriseNo, new RacingCallback() {
                @Override
                public void onResult(BootInfo bootInfo, List<BootErrorInfo> errorInfos, String errorMsg) {
                    SpManager.getInstance().setRacingEnterpriseNo(enterpriseNo);
                    Logger.i("SplashActivity---结束racing()-------isVPNConnected()--- " + NetworkUtils.isVpnConnected() + "------------isUsingProxy()---" + NetworkUtils.isProxySet());

                    // Success needs both boot info and its OSS info. Otherwise the server's
                    // message is shown, or a generic OSS error when it is empty. enterpriseNo is
                    // passed so Retry restarts the request.
                    if (bootInfo != null && bootInfo.getOssInfo() != null) {
                        handleBootInfo(enterpriseNo, false, bootInfo);
                    } else {
                        // Closes the loading dialog from a retry, as handleBootInfo does.
                        hideDialog();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showBootErrorPopup(errorMsg, enterpriseNo);
                        } else {
                            showBootErrorPopup(getString(R.string.boot_oss_error), enterpriseNo);
                        }
                        Logger.warn("getBootInfo()----------racing()--- info/info.getOssInfo() = null");
                    }
                }
            });
        }
    }


    /**
     * 刷新 IP 节点
     *
     * @param bootInfo      启动信息
     * @param enterpriseNo 企业号
     */
    public final void refreshIdNodes(BootInfo bootInfo, String enterpriseNo) {
        // If any link from boot info down to its HTTP endpoints is missing, or the enterprise
        // number is empty, the method only logs and starts no refresh task.
        if (bootInfo == null || bootInfo.getOssInfo() == null || bootInfo.getOssInfo().getEndpoints() == null ||
                bootInfo.getOssInfo().getEndpoints().getHttp() == null || TextUtils.isEmpty(enterpriseNo)) {
            Logger.warnTag("IDNodeCache", "开启刷新节点任务失败，失败原因，企业号为空或者BootInfo为空，BootInfo=" + bootInfo + "  企业号：" + enterpriseNo);
            return;
        }

        // Either list may be null. IP-list entries come first, then DNS-list entries, and each
        // contributes its getIp() value. For example, two IP nodes and one DNS node give three
        // addresses in that order.
        List<NodeInfo> ipList = bootInfo.getOssInfo().getEndpoints().getHttp().getIpList();
        List<NodeInfo> dnsList = bootInfo.getOssInfo().getEndpoints().getHttp().getDnsList();

        List<NodeInfo> nodeInfos = new ArrayList<>();
        if (ipList != null) {
            nodeInfos.addAll(ipList);
        }

        if (dnsList != null) {
            nodeInfos.addAll(dnsList);
        }

        List<String> ipNodes = new ArrayList<>();
        for (NodeInfo nodeInfo : nodeInfos) {
            ipNodes.add(nodeInfo.getIp());
        }

        // The refresh period is taken from the OSS info's interval.
        IDNodeCache.getInstance().startRefreshTask(enterpriseNo, ipNodes, bootInfo.getOssInfo().getInterval());
    }

    /**
     * Shared success handler for the direct and racing paths. It closes any loading dialog,
     * uploads logs under the enterprise number (with "-" and the user name when logged in),
     * validates the boot info, stores it, sets up networking, and then branches on the saved
     * login.
     */
    public final void handleBootInfo(String enterpriseNo, Boolean connectInSpecifiedRoom, BootInfo bootInfo) {
        hideDialog();
        LoginModel loginModel = SpManager.getInstance().getLoginModel();
        String logName = null;
        if (loginModel != null && !TextUtils.isEmpty(loginModel.getUserUID())) {
            logName = enterpriseNo + "-" + loginModel.getUserName();
            LoganHelper.getInstance().setUserInfo(loginModel.getUserName(), loginModel.getUserUID());
        }
        if (TextUtils.isEmpty(logName)) {
            logName = enterpriseNo;
        }

        // The upload runs before validation, so a boot that then fails its checks still uploads
        // logs.
        LoganHelper.getInstance().getUploader().upload(logName);
        // A missing config or an empty TCP address shows an error with the enterprise number and
        // stores nothing, so Retry repeats the whole boot-info request.
        if (bootInfo.getConfigInfo() == null) {
            Logger.warn("handleBootInfo()----------info.getConfigInfo()=null");
            showBootErrorPopup(getString(R.string.boot_get_config_error), enterpriseNo);
            return;
        }

        if (TextUtils.isEmpty(bootInfo.getTcpAddress())) {
            Logger.warn("handleBootInfo()----------info.getTcpAddress()=null");
            showBootErrorPopup(getString(R.string.boot_im_connect_error), enterpriseNo);
            return;
        }
        // These values are stored only after both checks pass, so a failed boot does not overwrite
        // the previous enterprise number, direct flag or boot info.
        SpManager.getInstance().setEnterpriseNo(enterpriseNo);
        SpManager.getInstance().setConnectInSpecifiedRoom(connectInSpecifiedRoom);
        SpManager.getInstance().setBootInfo(bootInfo);

        // 刷新IP节点
        refreshIdNodes(bootInfo, enterpriseNo);

        // HttpEngine is initialised with the boot config URL before refreshToken, which sends its
        // request through HttpEngine.
        HttpEngine.init(SplashActivity.this, bootInfo.getConfigInfo().getUrl());
        EnterpriseManager.getInstance().restartConfigTimer(bootInfo.getConfigInfo().getUrl(), bootInfo.getConfigInfo().getNodeType());
        SpManager.getInstance().setGroupMessageInterval(bootInfo.getConfigInfo().getGroupMessageInterval());
        LoganExtInfoUtil.refresh();

        ThreadManager.getInstance().execute(new UpHttpDnsTask());

        // Same login branch as onConfigLoaded: no saved UID opens the login screen; otherwise the
        // token is refreshed and MainActivity follows on success.
        if (loginModel == null || TextUtils.isEmpty(loginModel.getUserUID())) {
            ActivityUtils.startActivity(SplashActivity.this, LoginActivity.class);
            finish();
        } else {
            refreshToken(loginModel);
        }
    }
}
