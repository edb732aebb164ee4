/*
 * Lists customer-service chat conversations from the host and keeps them updated as messages
 * arrive. On creation it fills chatList from getChatList(true) and registers a ChatCallback with
 * the host. onResume reloads from getChatList(false) when an account is logged in and empties the
 * list otherwise. ChatCallback.onChat edits the same chatList the adapter reads, moves the changed
 * conversation to the top and posts a redraw to the UI thread. Messages arriving while paused are
 * dropped, and onResume reloads the whole list.
 */
package com.xiaomi.profile.model.feedback;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.widget.Divider;
import com.xiaomi.smarthome.common.plug.utils.DisplayUtils;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerServiceActivity extends XmPluginBaseActivity {

    /**
     * Shared with the adapter, which receives it in its constructor, and with ChatCallback, so it
     * is changed in place and never replaced.
     */
    private List<CustomerServiceAdapter.ChatBean> chatList;
    private CustomerServiceAdapter adapter;
    /**
     * True from onPause until the next onResume; ChatCallback ignores messages while it is set.
     */
    private boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903041);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // onResume also runs right after onCreate, so the list loaded with getChatList(true) in
        // initViews is at once replaced by getChatList(false) when logged in.
        if (XmPluginHostApi.instance().isAccountLogined()) {
            chatList.clear();
            chatList.addAll(toChatBeans(XmPluginHostApi.instance().getChatList(false)));
            adapter.notifyDataSetChanged();
        }else {
            // With no logged-in account the list is emptied.
            chatList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private void initViews() {
        XMTitleBar titleBar = (XMTitleBar) findViewById(2131361827);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        // Created before the adapter because the adapter holds this same list.
        chatList = new ArrayList<>();
        adapter = new CustomerServiceAdapter(this, chatList);
        RecyclerView recyclerView = (RecyclerView) findViewById(2131361828);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        // Divider thickness is 6 dp converted to pixels for the current display.
        recyclerView.addItemDecoration(new Divider(getApplicationContext(), LinearLayoutManager.VERTICAL,
                DisplayUtils.dpToPx(getApplicationContext(), 6.0F), Color.parseColor("#f6f6f6"), true));
        chatList.addAll(toChatBeans(XmPluginHostApi.instance().getChatList(true)));
        ChatCallback callback = new ChatCallback(this);
        // The callback holds the activity only weakly, so the registration left with the host does
        // not keep a finished activity alive.
        XmPluginHostApi.instance().setChatCallback(callback);
    }



    List<CustomerServiceAdapter.ChatBean> chatBeans() {
        return chatList;
    }

    boolean isPaused() {
        return paused;
    }

    /**
     * Posts through runOnUiThread so onChat can trigger a redraw from whatever thread the host
     * calls it on.
     */
    void refreshAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one ChatBean per host map, and a null list gives an empty result. The casts unbox
     * "msgtime" and "messagecount", so each map must hold them as Long and Integer values.
     */
    private List<CustomerServiceAdapter.ChatBean> toChatBeans(List<Map<String, Object>> dataList) {
        List<CustomerServiceAdapter.ChatBean> beans = new ArrayList<>();
        if (dataList != null) {
            for (Map<String, Object> data : dataList) {
                CustomerServiceAdapter.ChatBean bean = new CustomerServiceAdapter.ChatBean();
                bean.setImageUrl((String) data.get("uicon"));
                bean.setGroupName((String) data.get("uname"));
                bean.setContent((String) data.get("textmsg"));
                bean.setTimestamp((long) data.get("msgtime"));
                bean.setSettingId((String) data.get("settingid"));
                bean.setMessageCount((int) data.get("messagecount"));
                beans.add(bean);
            }
        }
        return beans;
    }

    private static class ChatCallback implements XmPluginHostApi.IChat {

        /**
         * Weak so the host-held callback can outlive the activity; get() returns null once it has
         * been collected.
         */
        private WeakReference<CustomerServiceActivity> activityRef;

        ChatCallback(CustomerServiceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onChat(boolean isSelfMsg, String settingId, String uname, String textMsg, long msgTime,
                           boolean isVip, int messageCount, String uicon) {

            final CustomerServiceActivity activity = activityRef.get();
            // Messages are ignored when the activity is gone or paused.
            if (activity != null && !activity.isPaused()) {
                List<CustomerServiceAdapter.ChatBean> chatBeans = activity.chatBeans();

                // 0 also means nothing to move, so a match at index 0 and no match both leave the
                // order unchanged.
                int updatedIndex = 0;

                for (int i = 0; i < activity.chatBeans().size(); i++) {
                    if (settingId.equals(chatBeans.get(i).getSettingId())) {
                        // The user's own messages leave the entry untouched; other messages
                        // overwrite its fields and clear its checked flag.
                        if (!isSelfMsg) {
                            chatBeans.get(i).setChecked(false);
                            chatBeans.get(i).setVisible(isVip);
                            chatBeans.get(i).setGroupName(uname);
                            chatBeans.get(i).setContent(textMsg);
                            chatBeans.get(i).setTimestamp(msgTime);
                            chatBeans.get(i).setMessageCount(messageCount);
                            chatBeans.get(i).setImageUrl(uicon);
                            updatedIndex = i;
                        }
                    }
                }

                // Move the updated conversation to the top
                if (updatedIndex != 0) {
                    // Example: a match at index 3 of five entries is removed from 3 and inserted
                    // at 0, and the old entries 0 to 2 shift to 1 to 3.
                    CustomerServiceAdapter.ChatBean chatBean = chatBeans.get(updatedIndex);
                    chatBeans.remove(updatedIndex);
                    chatBeans.add(0, chatBean);
                }
                // A redraw is requested even when no entry matched.
                activity.refreshAdapter();
            }
        }
    }

}
