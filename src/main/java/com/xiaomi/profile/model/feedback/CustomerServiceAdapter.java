/*
 * Builds the customer-service list shown in a RecyclerView: three fixed action rows framed by
 * section titles, then one row per stored chat, then a title row as footer. The adapter itself is
 * the click and long-click listener for every interactive row, and it tells rows apart by the
 * adapter position stored as the view's tag. onClick dispatches that position to a host chat, the
 * feedback list screen or a saved chat. A long click on a chat row asks for confirmation, then
 * deletes the chat on the host and from the shared list. ChatBean carries the per-chat data the
 * chat rows display.
 */
package com.xiaomi.profile.model.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.plugin.LogUtils;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.record.ProfileRecordUtils;
import com.xiaomi.smarthome.common.plug.utils.FrescoImageLoader;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One adapter instance serves as listener for all rows, so every listener view must carry an
 * Integer position tag for onClick and onLongClick to decode.
 */
public class CustomerServiceAdapter extends RecyclerView.Adapter
        implements View.OnClickListener, View.OnLongClickListener {

    private LayoutInflater inflater;
    private XmPluginBaseActivity activity;
    /**
     * Holds the caller's list reference as-is, so deletions in confirmDelete also change the
     * caller's list.
     */
    private List<ChatBean> chats;

    CustomerServiceAdapter(XmPluginBaseActivity activity, List<ChatBean> chats) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.chats = chats;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the three view types produced by getItemViewType are handled; any other type
        // returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0x0328:
                holder = new TitleHolder(inflater.inflate(2130903056, null));
                break;
            case 0x0063:
                holder = new ActionHolder(inflater.inflate(2130903054, null));
                break;
            case 0x0279:
                holder = new ChatHolder(inflater.inflate(2130903055, null));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            // The footer title row (last position) matches neither branch and gets empty text.
            String titleContent = "";
            if (position == 0) {
                titleContent = "咨询类型";
            } else if (position == 4) {
                titleContent = "会话历史";
            }
            ((TitleHolder) holder).bindTitle(titleContent);
        } else if (holder instanceof ActionHolder) {
            String title = "";
            String buttonTitle = "";
            CharSequence content = "";
            if (position == 1) {
                // Html.fromHtml turns the font tags into spans, so the middle segment is shown in
                // its own colour inside one TextView.
                Spanned contentSpanned = Html.fromHtml(
                        "<font>手机、电视以及智能硬件商品或订单发货/退款/售后等问题，请拨打客服热线</font>"
                                + "<font color='#538eef'>400-555-0100</font>"
                                + "<font>（服务时间8:00-18:00）</font>");

                title = "星河/星辰自营品牌";
                buttonTitle = "立即拨打";
                content = contentSpanned;
            } else if (position == 2) {
                title = "优选平台问题";
                buttonTitle = "在线咨询";
                content = "优惠促销，中奖活动相关问题咨询，商务合作等";
            } else if (position == 3) {
                title = "问题反馈";
                buttonTitle = "立即反馈";
                content = "使用体验，投诉意见等，如果您的意见被采纳，将为您送出小礼物哦";
            }
            ((ActionHolder) holder).bindContent(title, content, buttonTitle);
            ((ActionHolder) holder).setButtonClickListener(this);
            ((ActionHolder) holder).setButtonTag(position);
        } else if (holder instanceof ChatHolder) {
            String titleContent = "<暂无>";
            String contentContent = "";
            String timeContent = "";
            String imageUrl = null;
            // With no chats, position 5 is a single placeholder row: listeners are cleared, no tag
            // is set, and the null image URL makes bindContent show only the placeholder title.
            if (chats == null || chats.size() == 0) {
                ((ChatHolder) holder).bindClick(null);
                ((ChatHolder) holder).bindLongClick(null);
            } else {
                // Chat rows start at position 5, so position 7 reads chats.get(2).
                imageUrl = chats.get(position - 5).getImageUrl();
                titleContent = chats.get(position - 5).getGroupName();
                contentContent = chats.get(position - 5).getContent();
                timeContent = chats.get(position - 5).getFormattedDate();
                ((ChatHolder) holder).bindClick(this);
                ((ChatHolder) holder).bindLongClick(this);
                ((ChatHolder) holder).bindTag(position);
            }
            ((ChatHolder) holder).bindContent(imageUrl, titleContent, contentContent, timeContent);
        }
    }

    @Override
    public int getItemCount() {
        // Five fixed rows, one row per chat and one footer, e.g. 3 chats give 9 items: chats at 5
        // to 7, footer at 8.
        if (chats != null && chats.size() != 0) {
            return 5 + chats.size() + 1;
        } else {
            // Five fixed rows, one placeholder chat row at 5 and the footer at 6.
            return 7;
        }
    }

    // Positions 0 and 4 are section titles, 1-3 are actions, chats start at 5 and the last item is a title footer.
    @Override
    public int getItemViewType(int position) {
        int type = 0x0328;
        switch (position) {
            case 0:
            case 4:
                type = 0x0328;
                break;
            case 1:
            case 2:
            case 3:
                type = 0x0063;
                break;
            default:
                type = 0x0279;
                break;
        }
        // The footer check runs after the switch so the last position becomes a title even though
        // it falls into the default chat case.
        if (position == getItemCount() - 1) {
            type = 0x0328;
        }
        return type;
    }


    @Override
    public void onClick(View v) {
        // The unboxing cast needs an Integer tag; action buttons and chat rows both carry their
        // adapter position.
        int tag = (int) v.getTag();
        if (tag == 1) {
            startDefaultChat();
        } else if (tag == 2) {
            startChatWithGroup("wb_1000_9999", "优选");
        } else if (tag == 3) {
            openFeedbackList();
        } else if (tag == 0 || tag == 4) {
            LogUtils.i("", "nothing");
        } else {
            // Any other position belongs to a chat row, so position 6 opens chats.get(1).
            onChatItemClick(tag - 5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only chat rows register this listener, so the tag minus 5 is a chat index.
        confirmDelete((int) v.getTag() - 5);
        return true;
    }

    /**
     * chatIndex is fixed when the dialog is built and is used unchanged when the user confirms.
     */
    private void confirmDelete(final int chatIndex) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity);
        builder.setMessage("确定要删除吗？");
        builder.setTitle("删除提示");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host deletion uses the bean's setting id, then the local entry is removed
                // and the whole list rebound; removing the last chat makes getItemCount fall back
                // to 7 with the placeholder row.
                XmPluginHostApi.instance().deleteChat(chats.get(chatIndex).getSettingId());
                chats.remove(chatIndex);
                notifyDataSetChanged();
            }
        });
        builder.show();
    }

    private void startDefaultChat() {
        Map<String, String> map = new HashMap<>();
        // The default chat uses setting id "0" and, unlike startChatWithGroup, records nothing.
        map.put("setting_id", "0");
        XmPluginHostApi.instance().startChat(activity.activity().getApplicationContext(), map);
    }

    private void startChatWithGroup(String settingId, String groupName) {
        Map<String, String> map = new HashMap<>();
        map.put("setting_id", settingId);
        map.put("group_name", groupName);
        map.put("title", "");
        map.put("url", "https://shop.example/");
        XmPluginHostApi.instance().startChat(activity.activity().getApplicationContext(), map);
        // The chat record is added after the host is asked to open the chat, using the hosting
        // activity's URL.
        ProfileRecordUtils.addChatRecord(activity.getUrl());
    }

    private void openFeedbackList() {
        // One record is added before and another after the question list activity is started.
        ProfileRecordUtils.addFeedbackRecord(activity.getUrl());
        activity.startActivity(new Intent(), FeedbackQuestionListActivity.class);
        ProfileRecordUtils.addFeedbackListRecord(activity.getUrl());
    }

    private void onChatItemClick(int chatIndex) {
        // Saved chats reopen through the same path as the second action row, so they also add a
        // chat record.
        startChatWithGroup(chats.get(chatIndex).getSettingId(), chats.get(chatIndex).getGroupName());
    }

    private static class TitleHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(2131361862);
        }

        public void bindTitle(CharSequence title) {
            titleView.setText(title);
        }
    }

    private static class ActionHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView contentView;
        private TextView actionButton;

        public ActionHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(2131361862);
            contentView = (TextView) itemView.findViewById(2131361864);
            actionButton = (TextView) itemView.findViewById(2131361865);
        }

        public void bindContent(CharSequence titleContent, CharSequence contentContent, CharSequence buttonContent) {
            titleView.setText(titleContent);
            contentView.setText(contentContent);
            actionButton.setText(buttonContent);
        }

        public void setButtonClickListener(View.OnClickListener listener) {
            actionButton.setOnClickListener(listener);
        }

        public void setButtonTag(Object tag) {
            actionButton.setTag(tag);
        }
    }

    /**
     * Shows one chat: avatar, group name, last content and time.
     */
    private static class ChatHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private SimpleDraweeView imageView;

        public ChatHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(2131361862);
            contentView = (TextView) itemView.findViewById(2131361868);
            timeView = (TextView) itemView.findViewById(2131361867);
            imageView = (SimpleDraweeView) itemView.findViewById(2131361866);
        }

        /**
         * Visibility is set in both branches because recycled holders keep whatever state the
         * previous binding left.
         */
        public void bindContent(String imageUrl, CharSequence titleContent, CharSequence contentContent, CharSequence timeContent) {
            titleView.setText(titleContent);
            contentView.setText(contentContent);
            timeView.setText(timeContent);
            if (imageUrl != null) {
                imageView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                new FrescoImageLoader.Builder()
                        .setDraweeView(imageView)
                        .setUrl(imageUrl)
                        .setAutoPlayAnimations(true)
                        .setPlaceholder(2130837650)
                        .build()
                        .load();
            } else {
                // This collapsed layout also applies to a real chat whose bean has no image URL,
                // not only to the empty-list placeholder.
                imageView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
            }
        }

        public void bindClick(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        public void bindLongClick(View.OnLongClickListener listener) {
            itemView.setOnLongClickListener(listener);
        }

        public void bindTag(Object tag) {
            itemView.setTag(tag);
        }
    }

    /**
     * Plain data holder; the adapter reads setting id, image URL, group name, content and
     * timestamp, while checked, visible and message count are only ever set here.
     */
    public static class ChatBean {
        private int messageCount;
        private long timestamp;
        private boolean checked;
        private boolean visible;
        private String settingId;
        private String imageUrl;
        private String groupName;
        private String content;

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setMessageCount(int messageCount) {
            this.messageCount = messageCount;
        }

        public String getSettingId() {
            return settingId;
        }

        public void setSettingId(String settingId) {
            this.settingId = settingId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Treats timestamp as epoch milliseconds and formats it as month-day, two spaces, 24-hour
         * time in the default locale and time zone; an unset timestamp of 0 formats as the epoch.
         * A new formatter is built on each call.
         */
        public String getFormattedDate() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd  HH:mm", Locale.getDefault());
            return dateFormat.format(timestamp);
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
