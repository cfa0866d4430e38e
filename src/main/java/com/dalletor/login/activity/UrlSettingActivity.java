/*
 * Lets the user choose a server before login, either by a business ID that is raced across nodes
 * or by a domain with an optional port that is connected to directly. initView builds two tabs,
 * and onEvent wires the listeners. The selected tab decides which input is shown, which field
 * enables the confirm button and which route onSureClick takes. On success, both routes store the
 * result in SpManager, rebuild HttpEngine on the config URL, restart the enterprise config timer
 * and call navigateToLogin. Each failed check in the callbacks shows a toast, logs the problem and
 * returns, so the page stays open.
 */
package com.dalletor.login.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.dalletor.base.activity.BaseActivity;
import com.dalletor.base.activity.ScanActivity;
import com.dalletor.base.httpdns.UpHttpDnsTask;
import com.dalletor.base.racing.direct.DirectManager;
import com.dalletor.base.racing.enterprise.EnterpriseManager;
import com.dalletor.base.racing.interfaces.DirectCallback;
import com.dalletor.base.racing.interfaces.RacingCallback;
import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.base.utils.IntentUtil;
import com.dalletor.base.utils.RegexUtil;
import com.dalletor.base.utils.SpManager;
import com.dalletor.base.utils.ToastUtil;
import com.dalletor.base.view.NoEmptyTextWatcher;
import com.dalletor.base.view.SpaceInputFilter;
import com.dalletor.jimsdk.dynamic.IDNodeCache;
import com.dalletor.jimsdk.http.HttpEngine;
import com.dalletor.jimsdk.http.LoganExtInfoUtil;
import com.dalletor.jimsdk.manager.ThreadManager;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.race.model.NodeInfo;
import com.dalletor.jimsdk.utils.NetworkUtils;
import com.dalletor.login.R;
import com.dalletor.login.databinding.ActivityUrlSettingBinding;
import com.dalletor.login.view.dialog.HelpDialog;
import com.drasano.LoganHelper;
import com.drasano.Logger;
import com.luck.picture.lib.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * desc: 服务器地址配置页面
 */
public class UrlSettingActivity extends BaseActivity<ActivityUrlSettingBinding> {

    /**
     * 帮助弹窗
     */
    public HelpDialog helpDialog;
    /**
     * 冲锋失败的线路
     */
    public List<BootErrorInfo> bootErrors = new ArrayList<>();

    @Override
    public void initView() {
        // Only the business-ID field gets SpaceInputFilter; ipEt and portEt are left unfiltered
        // here.
        mBinding.et.setFilters(new InputFilter[]{new SpaceInputFilter()});

        // Tab positions carry meaning: position 0 is the business-ID route and position 1 is the
        // domain route, and both onTabSelected and onSureClick branch on these indexes.
        mBinding.tab.addTab(mBinding.tab.newTab());
        mBinding.tab.getTabAt(0).setText(R.string.login_server_title);
        mBinding.tab.addTab(mBinding.tab.newTab());
        mBinding.tab.getTabAt(1).setText(R.string.login_server_domain);

        // Tab 0 starts selected, so the business-ID route is the default.
        mBinding.tab.getTabAt(0).select();

        mBinding.serverExplainTv.setText(getString(R.string.server_setting_tip));

        String currentLanguage = getString(R.string.login_language);
        mBinding.language.setText(currentLanguage);
        mBinding.tvVersion.setText("v" + AppUtils.getAppVersionName() + " 20250314");

    }

    @Override
    public void onEvent() {
        // Detects the soft keyboard by comparing the display height with the visible window frame
        // on every layout pass, then scrolls the form so the inputs stay reachable.
        final View rootView = this.getWindow().getDecorView().getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                rootView.getWindowVisibleDisplayFrame(r);
                // Worked example: with a screen 2400 px high and a visible frame of 1500 px,
                // keyboardHeight is 900, which is above the 100 dp threshold, so scanTv gets 900
                // px of bottom padding and the scroll view moves down 900 px.
                int keyboardHeight = screenHeight - r.height();
                // Any difference up to 100 dp is treated as no keyboard, and the view scrolls back
                // to the top.
                if (keyboardHeight > DensityUtil.dip2px(UrlSettingActivity.this, 100.0F)) {
                    mBinding.scanTv.setPadding(0, 0, 0, keyboardHeight);
                    mBinding.svView.smoothScrollBy(0, keyboardHeight);
                } else {
                    mBinding.svView.smoothScrollTo(0, 0);
                }
            }
        });

        // One watcher serves both fields, so afterTextChanged sets the button from whichever field
        // was just edited, not from the field that is visible.
        mBinding.et.addTextChangedListener(textWatcher);
        mBinding.ipEt.addTextChangedListener(textWatcher);

        click(mBinding.language, this::onLanguageClick);
        click(mBinding.help, this::onHelpClick);
        click(mBinding.setting, this::onSettingClick);
        click(mBinding.sure, this::onSureClick);
        mBinding.et.addTextChangedListener(new NoEmptyTextWatcher(mBinding.et));
        click(mBinding.scanTv, this::onScanClick);
        mBinding.tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    mBinding.ipLayout.setVisibility(View.GONE);
                    mBinding.et.setVisibility(View.VISIBLE);
                    // On a tab switch the button is re-evaluated from the field that just became
                    // visible, because the last edit may have come from the hidden one.
                    mBinding.sure.setEnabled(!TextUtils.isEmpty(mBinding.et.getText().toString()));
                } else {
                    mBinding.ipLayout.setVisibility(View.VISIBLE);
                    mBinding.et.setVisibility(View.GONE);
                    mBinding.sure.setEnabled(!TextUtils.isEmpty(mBinding.ipEt.getText().toString()));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }

    /**
     * 限制输入特殊字符，只能输入英文、数字
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The chunk is the text just inserted, from start to start + count. For example,
            // pasting "a_" at position 3 gives count 2 and chunk "a_".
            String complete = s.subSequence(start, count + start).toString();
            // Deletions give an empty chunk and are left alone. Only chunks containing something
            // other than ASCII letters and digits are stripped, and only in the business-ID field:
            // the domain field shares this watcher for the button and keeps its dots and hyphens.
            if (s == mBinding.et.getText() && !TextUtils.isEmpty(complete) && !complete.matches("[0-9a-zA-Z]+")) {
                // String.replace removes every occurrence of the chunk across the whole text, not
                // only the one just inserted.
                String newString = s.toString().replace(complete, "");
                // setText runs this watcher again with the whole new text as the chunk. When the
                // rest is letters and digits, or empty, that pass does nothing, so the nesting
                // stops there.
                mBinding.et.setText(newString);
                // setText moves the caret, so it is put back at the end of the cleaned text.
                mBinding.et.setSelection(mBinding.et.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Enabled only when the edited text is non-null and non-empty. Whitespace alone still
            // counts as content here, although onSureClick trims it away later.
            mBinding.sure.setEnabled(editable != null && !TextUtils.isEmpty(editable));
        }
    };

    private void onLanguageClick(View view) {
        // Opens the language screen by class name, with isLogin set to false to mark that it was
        // reached from this screen.
        Intent intent = IntentUtil.create("com.dalletor.im.mine.activity.LanguageSelectActivity");
        intent.putExtra("isLogin", false);
        startActivity(intent);
    }

    private void onHelpClick(View view) {
        //帮助
        helpDialog = new HelpDialog(this);
        helpDialog.show();
    }

    private void onSettingClick(View view) {
        //设置
        SettingActivity.start(this);
    }

    /**
     * Sends the request by the selected tab. Trimmed empty input shows the matching prompt and
     * starts no connection.
     */
    private void onSureClick(View view) {
        if (mBinding.tab.getSelectedTabPosition() == 0) {
            String businessId = mBinding.et.getText().toString().trim();
            if (TextUtils.isEmpty(businessId)) {
                ToastUtil.showResource(R.string.server_setting_title);
                return;
            }
            racingConnect(businessId);
        } else {
            String domain = mBinding.ipEt.getText().toString().trim();
            if (TextUtils.isEmpty(domain)) {
                ToastUtil.showResource(R.string.server_setting_input_domain);
                return;
            }
            // The domain is saved with the flag true for a direct connection, while racingConnect
            // saves its ID with false.
            LoganExtInfoUtil.saveServer(domain, true);
            directConnect(domain);
        }
    }

    private void onScanClick(View view) {
        //扫码
        ScanActivity.start(UrlSettingActivity.this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the help dialog, if one shows, and drops its reference when the activity is
        // destroyed.
        if (helpDialog != null) {
            helpDialog.dismiss();
        }
        helpDialog = null;
    }

    /**
     * 跳转登录页
     */
    public final void navigateToLogin() {
        // A stored login model means an earlier session, so local data and session are wiped
        // without a logout request to the server.
        if (SpManager.getInstance().getLoginModel() != null) {
            //用户之前登录了，直接清除数据，不主动调用登出
            SpManager.getInstance().clearData();
            SpManager.getInstance().clearSession();
        }
        // Starts UpHttpDnsTask on a background thread through ThreadManager before the login
        // screen opens.
        ThreadManager.getInstance().execute(new UpHttpDnsTask());
        // Any LoginActivity already running is finished first, so the one started next is the only
        // one and is built on the newly stored server settings.
        ActivityUtils.finishActivity(LoginActivity.class);
        ActivityUtils.startActivity(this, LoginActivity.class);
        finish();
    }

    /**
     * 域名直连方式
     */
    public final void directConnect(String domain) {
        // The port is optional. It is not checked here and is only appended to the stored
        // enterprise number after a successful connect.
        String port = mBinding.portEt.getText().toString().trim();
        // The domain is validated again with RegexUtil, so a non-empty but malformed domain gets
        // the same prompt as an empty one.
        if (TextUtils.isEmpty(domain) || !RegexUtil.isValidDomain(domain)) {
            ToastUtil.showResource(R.string.server_setting_input_domain);
            return;
        }
        showLoadingDialog("");
        DirectManager.getInstance().connect(getApplicationContext(), domain, port, new DirectCallback() {
            @Override
            public void onResult(BootInfo info) {
                hideDialog();
                LoganHelper.getInstance().getConfig().setServer(domain);

                // The bare domain is stored before the config check. If the config is null, it
                // stays that way; otherwise it is overwritten below with the domain and port.
                SpManager.getInstance().setRacingEnterpriseNo(domain);
                if (info.getConfigInfo() == null) {
                    ToastUtil.showResource(R.string.boot_get_config_error);
                    Logger.error("UrlSettingActivity----------getConfig()--- info.getConfigInfo() = null");
                    return;
                }
                // Worked example: domain "a.b" with port "443" gives enterprise number "a.b:443",
                // and an empty port leaves just "a.b".
                StringBuilder enterpriseNo = new StringBuilder(domain);
                if (!TextUtils.isEmpty(port)) {
                    enterpriseNo.append(":").append(port);
                }
                String enterpriseNumber = enterpriseNo.toString();
                SpManager.getInstance().setEnterpriseNo(enterpriseNumber);
                SpManager.getInstance().setRacingEnterpriseNo(enterpriseNumber);
                // Direct connection sets the specified-room flag to true, while racingConnect sets
                // it to false.
                SpManager.getInstance().setConnectInSpecifiedRoom(true);
                SpManager.getInstance().setBootInfo(info);
                // The old engine is released before init, so requests after this point go to the
                // new config URL.
                HttpEngine.release();
                HttpEngine.init(UrlSettingActivity.this, info.getConfigInfo().getUrl());
                EnterpriseManager.getInstance().restartConfigTimer(info.getConfigInfo().getUrl(), info.getConfigInfo().getNodeType());
                SpManager.getInstance().setGroupMessageInterval(info.getConfigInfo().getGroupMessageInterval());

                LoganExtInfoUtil.refresh();
                navigateToLogin();
            }
        });
    }

    /**
     * 域名冲锋方式
     */
    public final void racingConnect(String businessId) {
        String domain = businessId.toLowerCase(Locale.ROOT);
        showLoadingDialog("");
        LoganExtInfoUtil.saveServer(domain, false);
        Logger.i("UrlSettingActivity---开始racing()-------isVPNConnected()--- " + NetworkUtils.isVpnConnected()
                + "------------isUsingProxy()---" + NetworkUtils.isProxySet());
        EnterpriseManager.getInstance().startRacing(getApplicationContext(), domain, new RacingCallback() {
            @Override
            public void onResult(BootInfo info, List<BootErrorInfo> bootErrorList, String errorMessage) {
                // The racing number and log server are recorded before any result check, so they
                // hold this ID even when the race fails.
                SpManager.getInstance().setRacingEnterpriseNo(domain);
                LoganHelper.getInstance().getConfig().setServer(domain);
                hideDialog();
                Logger.i("UrlSettingActivity---结束racing()-------isVPNConnected()--- " + NetworkUtils.isVpnConnected()
                        + "------------isUsingProxy()---" + NetworkUtils.isProxySet());
                // The checks run in a fixed order: error message, OSS info, ID existence, config,
                // then TCP address. The first one that fails ends the callback before the
                // enterprise number or boot info is saved.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtil.showText(errorMessage);
                    Logger.error("UrlSettingActivity----------racing()--- " + errorMessage);
                    return;
                }
                if (info == null || info.getOssInfo() == null) {
                    ToastUtil.showResource(R.string.boot_oss_error);
                    Logger.error("UrlSettingActivity----------racing()--- info/info.getOssInfo() = null");
                    return;
                }
                if (!info.getOssInfo().isIdExist()) {
                    ToastUtil.showResource(R.string.boot_server_id_not_exist);
                    Logger.error("UrlSettingActivity----------racing()--- isIdExist 不存在");
                    return;
                }
                if (info.getConfigInfo() == null) {
                    ToastUtil.showResource(R.string.boot_get_config_error);
                    Logger.error("UrlSettingActivity----------racing()--- info.getConfigInfo() = null");
                    return;
                }
                if (TextUtils.isEmpty(info.getTcpAddress())) {
                    ToastUtil.showResource(R.string.boot_im_connect_error);
                    Logger.error("UrlSettingActivity----------racing()--- info.getTcpAddress() = null");
                    return;
                }
                // On this route the enterprise number is the lowercased ID alone, with no port.
                SpManager.getInstance().setEnterpriseNo(domain);
                SpManager.getInstance().setBootInfo(info);
                SpManager.getInstance().setConnectInSpecifiedRoom(false);

                // The node refresh task is started before HttpEngine is rebuilt, and it is keyed
                // by the same lowercased ID.
                cacheNodes(info, domain);

                HttpEngine.release();
                HttpEngine.init(UrlSettingActivity.this, info.getConfigInfo().getUrl());
                EnterpriseManager.getInstance().restartConfigTimer(info.getConfigInfo().getUrl(), info.getConfigInfo().getNodeType());
                SpManager.getInstance().setGroupMessageInterval(info.getConfigInfo().getGroupMessageInterval());

                LoganExtInfoUtil.refresh();
                navigateToLogin();
            }
        });
    }

    /**
     * 缓存节点信息
     */
    public final void cacheNodes(BootInfo bootInfo, String business) {
        // A missing business ID or any missing link from BootInfo down to the HTTP endpoints means
        // no refresh task is started, and only a log line is written.
        if (bootInfo == null || bootInfo.getOssInfo() == null || bootInfo.getOssInfo().getEndpoints() == null || bootInfo.getOssInfo().getEndpoints().getHttp() == null || TextUtils.isEmpty(business)) {
            Logger.log("IDNodeCache", "开启刷新节点任务失败，失败原因，企业号为空或者BootInfo为空，BootInfo=" + bootInfo
                    + "  企业号：" + business);
            return;
        }
        List<NodeInfo> httpIpList = bootInfo.getOssInfo().getEndpoints().getHttp().getIpList();
        List<NodeInfo> httpDnsList = bootInfo.getOssInfo().getEndpoints().getHttp().getDnsList();
        // IP nodes come first, then DNS nodes. A null list is skipped, and if both are null an
        // empty list is still passed to startRefreshTask.
        List<NodeInfo> nodeInfoList = new ArrayList<>();
        if (httpIpList != null) {
            nodeInfoList.addAll(httpIpList);
        }
        if (httpDnsList != null) {
            nodeInfoList.addAll(httpDnsList);
        }
        List<String> idIpNodes = new ArrayList<>();
        // Only each node's IP is kept, DNS entries included. Duplicates between the two lists are
        // not removed.
        for (NodeInfo node : nodeInfoList) {
            idIpNodes.add(node.getIp());
        }
        // The refresh period comes from the interval in the OSS info of the same BootInfo.
        IDNodeCache.getInstance().startRefreshTask(business, idIpNodes, bootInfo.getOssInfo().getInterval());
    }

}
