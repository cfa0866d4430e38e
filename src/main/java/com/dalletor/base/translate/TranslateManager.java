/*
 * Keeps per-chat translation settings in two SpManager stores and sends text for translation. One
 * store holds a user's own entity under the key chatId_uId. The other holds, per chatId, a JSON
 * map from uId to entity used for display, which saveChatEntity updates by read-modify-write.
 * translateText validates its input, calls the translate API and reports each outcome to the
 * registered TranslateContentCallback listeners instead of returning a value.
 * uploadTranslateConfig reads both stores and posts them together as one config.
 */
package com.dalletor.base.translate;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.dalletor.base.R;
import com.dalletor.base.http.api.TranslateToApi;
import com.dalletor.base.http.api.UploadTranslateConfigApi;
import com.dalletor.base.utils.GsonUtils;
import com.dalletor.base.utils.SpManager;
import com.dalletor.jimsdk.http.HttpEngine;
import com.dalletor.jimsdk.http.HttpListener;
import com.dalletor.jimsdk.http.SimpleHttpCallback;
import com.dalletor.jimsdk.http.core.HttpData;
import com.dalletor.jimsdk.http.exception.ResultException;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TranslateManager {

    /**
     * Lazily created singleton; volatile together with the double check in getInstance makes other
     * threads see a fully built instance.
     */
    private static volatile TranslateManager instance;
    /**
     * A copy-on-write list, so listeners can be added while a notify loop iterates; each notify
     * method calls every listener in the order they were added.
     */
    private List<TranslateContentCallback> mTranslateListeners = new CopyOnWriteArrayList<>();

    public static TranslateManager getInstance() {
        if (instance == null) {
            synchronized (TranslateManager.class) {
                if (instance == null) {
                    instance = new TranslateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取私聊及群聊已保存的翻译渠道语言,取不到返回null
     */
    public TranslateEntity getSavedTranslateEntity(String chatId, String uId) {
        TranslateEntity translateEntity = null;
        if (chatId == null) {
            return null;
        }
        // The key joins chatId and uId with an underscore, so c1 and u9 give c1_u9; a null uId is
        // not rejected and appears as the text null.
        String content = SpManager.getInstance().getTranslateSetting(chatId + "_" + uId);
        if (!TextUtils.isEmpty(content)) {
            translateEntity = GsonUtils.getGson().fromJson(content, TranslateEntity.class);
        }
        return translateEntity;
    }

    /**
     * 获取chatId+uId条件下的数据,用于显示数据
     **/
    public TranslateEntity getChatTranslateEntity(String chatId, String uId) {
        TranslateEntity translateEntity = null;
        // Reads the whole chat map and returns only the uId entry; the result is null when either
        // id is null, nothing is stored, or the map has no uId entry.
        if (chatId != null && uId != null) {
            String content = SpManager.getInstance().getChatTranslateSetting(chatId);
            TranslateChatEntity translateChatEntity = null;
            if (!TextUtils.isEmpty(content)) {
                // Gson parse errors on malformed stored JSON are not caught here and reach the
                // caller.
                translateChatEntity = GsonUtils.getGson().fromJson(content, TranslateChatEntity.class);
            }
            if (translateChatEntity != null && translateChatEntity.getTranslateMap() != null) {
                translateEntity = translateChatEntity.getTranslateMap().get(uId);
            }
        }
        return translateEntity;
    }

    /**
     * 通知翻译出错
     */
    public final void notifyError(String chatId, Exception e) {
        for (TranslateContentCallback callback : mTranslateListeners) {
            callback.onError(chatId, e);
        }
    }

    /**
     * 通知失败
     */
    public final void notifyApiError(String robotKey, ResultException exception) {
        // The chatId passed in by translateText arrives here as robotKey and is forwarded
        // unchanged.
        for (TranslateContentCallback callback : mTranslateListeners) {
            callback.onApiError(robotKey, exception);
        }
    }

    /**
     * 通知翻译成功消息
     */
    public final void notifySuccess(String chatId, String translateCode) {
        for (TranslateContentCallback callback : mTranslateListeners) {
            callback.onSuccess(chatId, translateCode);
        }
    }

    public void addCallback(TranslateContentCallback callback) {
        // Listeners are only ever added; a callback added twice is called twice for each
        // notification.
        mTranslateListeners.add(callback);
    }

    /**
     * 信息翻译功能
     */
    public void translateText(String chatId, String uId, TranslateEntity translateEntity, String content, boolean isOpen) {
        // Each validation failure is reported through notifyError and returns before any request
        // is made.
        if (TextUtils.isEmpty(uId)) {
            Exception exception = new IllegalArgumentException("The uId is null or empty");
            notifyError(chatId, exception);
            return;
        }
        if (translateEntity == null) {
            Exception exception = new IllegalArgumentException("The entity is null");
            notifyError(chatId, exception);
            return;
        }
        //是否判断开启状态
        if (isOpen && !translateEntity.isOpenTranslate()) {
            Exception exception = new IllegalArgumentException("The entity not open");
            notifyError(chatId, exception);
            return;
        }

        // Whitespace-only content is reported as a success with its trimmed form, an empty string,
        // and no request is sent.
        if (StringUtils.isSpace(content)) {
            notifySuccess(chatId, content.trim());
            return;
        }
        TranslateToApi translateToApi = new TranslateToApi();
        // Channel and language codes come from the entity; their names are not sent.
        translateToApi.setContent(content)
                .setTranslateChannelCode(translateEntity.getTranslateChannelCode())
                .setTranslateLanguageCode(translateEntity.getTranslateLanguageCode())
                .setUId(uId);
        HttpEngine.requestPostApp(translateToApi, new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                // A success response without data becomes a failure carrying the
                // business_code_99999 string, so listeners see it through onError.
                if (data.getData() != null) {
                    notifySuccess(chatId, data.getData());
                } else {
                    Exception exception = new IllegalArgumentException(StringUtils.getString(R.string.business_code_99999));
                    onFail(exception);
                }
            }

            @Override
            public void onFail(Exception e) {
                // A ResultException that carries response data goes to onApiError; any other
                // exception, or one without data, goes to onError.
                if (e instanceof ResultException) {
                    ResultException resultException = (ResultException) e;
                    if (resultException.getHttpData() != null) {
                        notifyApiError(chatId, resultException);
                        return;
                    }
                }
                notifyError(chatId, e);
            }
        });
    }

    /**
     * 单独保存自己的消息栏显示的记录
     *
     * @param uId              chatId作为key，uId用于匹配是自己的的语言渠道
     * @param translateChannel 自己语言渠道通道
     */
    public void saveTranslateEntity(String chatId, String uId, TranslateEntity translateChannel) {
        if (chatId == null) {
            return;
        }

        try {
            // Carries the translateId of the previously saved entity over to the new one. When
            // nothing is saved, oldEntity is null, the call throws, the stack trace is printed and
            // the incoming id is kept.
            TranslateEntity oldEntity = getSavedTranslateEntity(chatId, uId);
            long translateId = oldEntity.getTranslateId();
            translateChannel.setTranslateId(translateId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null entity is stored as an empty string, which getSavedTranslateEntity reads back as
        // null.
        String json = translateChannel != null ? GsonUtils.getGson().toJson(translateChannel) : "";
        SpManager.getInstance().putTranslateSetting(chatId + "_" + uId, json);
    }

    /**
     * 记录当前用户聊天界面的翻译是否开启
     *
     * @param uId    chatId作为key，uId用于匹配是自己的的语言渠道
     */
    public void setTranslateOpen(String chatId, String uId, boolean isOpen) {
        // Read-modify-write: only the open flag changes and the other saved fields are kept; with
        // nothing saved, a blank entity carrying just this flag is stored.
        TranslateEntity savedTranslateEntity = getSavedTranslateEntity(chatId, uId);
        if (savedTranslateEntity == null) {
            savedTranslateEntity = new TranslateEntity();
        }
        savedTranslateEntity.setOpenTranslate(isOpen);
        saveTranslateEntity(chatId, uId, savedTranslateEntity);
    }

    /**
     * 更新uId条件下的翻译渠道语言
     */
    public TranslateEntity saveChannelLanguage(String chatId, String uId,
                                               String translateChannelCode, String translateChannelName,
                                               String translateLanguageCode, String translateLanguageName) {
        if (chatId == null || uId == null) {
            return null;
        }
        //创建一个新的
        TranslateEntity translateEntity = new TranslateEntity();
        translateEntity.setTranslateChannelCode(translateChannelCode);
        translateEntity.setTranslateChannelName(translateChannelName);
        translateEntity.setTranslateLanguageCode(translateLanguageCode);
        translateEntity.setTranslateLanguageName(translateLanguageName);

        try {
            //沿用已保存的翻译id及开启状态
            String content = SpManager.getInstance().getChatTranslateSetting(chatId);
            TranslateChatEntity translateChatEntity = null;
            if (!TextUtils.isEmpty(content)) {
                translateChatEntity = GsonUtils.getGson().fromJson(content, TranslateChatEntity.class);
            }
            if (translateChatEntity != null && translateChatEntity.getTranslateMap() != null) {
                // If the map has no entry for uId, get returns null and this line throws. The
                // empty catch swallows the exception, and the entity keeps TranslateEntity's
                // defaults for id and open state.
                long translateId1 = translateChatEntity.getTranslateMap().get(uId).getTranslateId();
                boolean isOpen1 = translateChatEntity.getTranslateMap().get(uId).isOpenTranslate();
                translateEntity.setTranslateId(translateId1);
                translateEntity.setOpenTranslate(isOpen1);
            }
        } catch (Exception e) {
        }
        // Only the per-chat display map is written; the chatId_uId store read by
        // getSavedTranslateEntity is left untouched.
        saveChatEntity(chatId, uId, translateEntity);
        return translateEntity;
    }

    /**
     * Unlike saveChannelLanguage, this takes the open state and translateId from the caller, keeps
     * nothing from storage, and then saves into the per-chat map.
     */
    public TranslateEntity createTranslateEntity(String chatId, String uId,
                                                 String translateChannelCode, String translateChannelName,
                                                 String translateLanguageCode, String translateLanguageName, boolean isOpen, long translateId) {
        if (chatId == null || uId == null) {
            return null;
        }
        TranslateEntity translateEntity = new TranslateEntity();
        translateEntity.setOpenTranslate(isOpen);
        translateEntity.setTranslateChannelCode(translateChannelCode);
        translateEntity.setTranslateChannelName(translateChannelName);
        translateEntity.setTranslateLanguageCode(translateLanguageCode);
        translateEntity.setTranslateLanguageName(translateLanguageName);
        translateEntity.setTranslateId(translateId);
        saveChatEntity(chatId, uId, translateEntity);
        return translateEntity;
    }

    /**
     * 更改显示记录
     */
    public TranslateEntity updateOpenState(String chatId, String uId, boolean isOpen) {
        if (chatId == null || uId == null) {
            return null;
        }
        // Only an existing entry is updated; with no entry for uId nothing is saved and null is
        // returned.
        TranslateEntity translateEntity = getChatTranslateEntity(chatId, uId);
        if (translateEntity == null) {
            return null;
        }
        translateEntity.setOpenTranslate(isOpen);
        saveChatEntity(chatId, uId, translateEntity);
        return translateEntity;
    }

    /**
     * 翻译数据保存，用于显示
     */
    public void saveChatEntity(String chatId, String uId, TranslateEntity translateEntity) {
        if (chatId == null || uId == null || translateEntity == null) {
            return;
        }
        TranslateChatEntity translateChatEntity = null;
        // Reloads the stored map before adding, so other users' entries in the same chat are kept,
        // and creates a missing object or map first; a map holding u1 gains u2 and still holds u1.
        String content = SpManager.getInstance().getChatTranslateSetting(chatId);
        if (!TextUtils.isEmpty(content)) {
            translateChatEntity = GsonUtils.getGson().fromJson(content, TranslateChatEntity.class);
        }
        if (translateChatEntity == null) {
            translateChatEntity = new TranslateChatEntity();
        }
        if (translateChatEntity.getTranslateMap() == null) {
            translateChatEntity.setTranslateMap(new HashMap<>());
        }
        // An existing entry for uId is replaced whole, not merged.
        translateChatEntity.getTranslateMap().put(uId, translateEntity);
        String json = GsonUtils.getGson().toJson(translateChatEntity);
        SpManager.getInstance().putChatTranslateSetting(chatId, json);
    }


    /**
     * Listener contract for translateText outcomes; onApiError receives the ResultException that
     * carried server data.
     */
    public interface TranslateContentCallback {
        void onError(String chatId, Exception exception);

        void onSuccess(String chatId, String message);

        void onApiError(String chatId, ResultException exception);
    }

    public void uploadTranslateConfig(String chatId, String uId) {
        //自己群聊及私聊都是自己配置
        TranslateEntity savedTranslateEntity = getSavedTranslateEntity(chatId, uId);
        TranslateEntity chatTranslateEntity = getChatTranslateEntity(chatId, uId);
        // A store with nothing saved is sent as a fresh entity: no channel, translation off.
        if (savedTranslateEntity == null) {
            savedTranslateEntity = new TranslateEntity();
        }
        if (chatTranslateEntity == null) {
            chatTranslateEntity = new TranslateEntity();
        }

        // The display entity fills the channel fields and the saved entity fills the self fields;
        // booleans are sent as 1 or 0, and configType is always 1.
        UploadTranslateConfigApi uploadTranslateConfigApi = new UploadTranslateConfigApi()
                .setChannelCode(chatTranslateEntity.getTranslateChannelCode())
                .setChannelName(chatTranslateEntity.getTranslateChannelName())
                .setTranslateId(chatTranslateEntity.getTranslateId())
                .setLanguageName(chatTranslateEntity.getTranslateLanguageName())
                .setLanguageCode(chatTranslateEntity.getTranslateLanguageCode())
                .setOpenTranslate(chatTranslateEntity.isOpenTranslate() ? 1 : 0)
                .setChatId(chatId)
                .setSelfChannelCode(savedTranslateEntity.getTranslateChannelCode())
                .setSelfChannelName(savedTranslateEntity.getTranslateChannelName())
                .setSelfLanguageName(savedTranslateEntity.getTranslateLanguageName())
                .setSelfLanguageCode(savedTranslateEntity.getTranslateLanguageCode())
                .setSelfOpenTranslate(savedTranslateEntity.isOpenTranslate() ? 1 : 0)
                .setConfigType(1)
                .setUId(uId);
        // Both callbacks are empty, so the upload's success or failure is not reported to anyone.
        HttpEngine.requestPost(ApplicationLifecycle.getInstance(), uploadTranslateConfigApi, new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }
}
