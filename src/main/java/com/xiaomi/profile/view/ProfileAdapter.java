/*
 * Backs a RecyclerView on a profile page with one flat list of rows: a user header, a my-functions
 * row, an optional new-user package banner, one row that holds all services, and a title followed
 * by recommended goods. The setters keep incoming data in fields and mostly call rebuildItems,
 * which puts the list back together in that fixed order and refreshes everything; some setters
 * rebind just one row when its object is already in place. Each row is a ViewData whose viewType
 * picks the holder that createItemViewHolder inflates and whose spanSize getSpanSize returns.
 * Holders read their ViewData on bind and send clicks through the host API, asking the user to log
 * in first where an account is needed.
 */
package com.xiaomi.profile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.xiaomi.common.R;
import com.xiaomi.plugin.RedpointManager;
import com.xiaomi.plugin.SPM;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.PluginUtils;
import com.xiaomi.profile.ProfilePager;
import com.xiaomi.profile.api.setting.pojo.CenterItem;
import com.xiaomi.profile.record.ProfileRecordUtils;
import com.xiaomi.profile.utils.CenterConfigUtil;
import com.xiaomi.profile.utils.PluginToastManager;
import com.xiaomi.profile.utils.UIFormatUtil;
import com.xiaomi.profile.widget.ToolBoxLayout;
import com.xiaomi.smarthome.common.goods.data.pojo.GridData;
import com.xiaomi.smarthome.common.goods.widget.GoodsView;
import com.xiaomi.smarthome.common.plug.utils.FrescoImageLoader;
import com.xiaomi.youpin.log.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileBaseViewHolder> {
    private ProfilePager pager;
    /**
     * Rows in display order, rebuilt from the fields below; every position the adapter callbacks
     * receive indexes into this list.
     */
    private List<ViewData> items = new ArrayList<>();
    private UserData userData;
    /**
     * Created by the first rebuild and then kept, so the count and amount stored on it carry over
     * to later rebuilds.
     */
    private MyFunctionData myFunctionData;
    /**
     * Kept apart from items so that a later rebuild, triggered by user or recommend data, can add
     * the services row again without the caller sending the services a second time.
     */
    private List<ProfileServiceData> serviceItems = new ArrayList<>();
    private List<RecommendData> recommendItems = new ArrayList<>();
    private RecommendTitle recommendTitle;
    private NewUserPackageData newUserPackageData;
    /**
     * Position in items of the first recommend entry; it changes only when a rebuild includes
     * recommendations, so otherwise it keeps its last value, 0 at the start.
     */
    private int recommendStartIndex;

    public ProfileAdapter(ProfilePager pager) {
        this.pager = pager;
        // Stable ids come from ViewData.itemId, which each object gets once. Rows whose objects
        // are reused across rebuilds (user, my-function, package, title, recommend entries) keep
        // their id, while the services row gets a new id on every rebuild because rebuildItems
        // creates a new MoreFunctionData each time.
        setHasStableIds(true);
    }

    public ProfilePager getPager() {
        return pager;
    }

    public void setUserData(UserData data) {
        // A null argument is ignored and the current user row stays as it is.
        if (data == null) {
            return;
        }

        userData = data;
        // The header is rebound in place only when this same object already sits at position 0; a
        // new object, or an empty list, needs a full rebuild so the header is inserted and the
        // later rows move down.
        if (items.isEmpty() || items.get(0) != data) {
            rebuildItems();
        } else {
            notifyItemChanged(0);
        }
    }

    public void setCenterItems(List<CenterItem> items) {
        if (items == null) {
            return;
        }

        // The service list is replaced as a whole and each entry keeps its index in the incoming
        // list; an empty list leaves out the services row on the rebuild below.
        serviceItems.clear();
        int index = 0;
        for (CenterItem item : items) {
            serviceItems.add(new ProfileServiceData(item, index++));
        }

        rebuildItems();
    }

    public void setFunctionCount(int count) {
        // Does nothing until a rebuild has created myFunctionData; after that only this row is
        // rebound, and getCountText reads the new count during the bind.
        if (myFunctionData != null) {
            myFunctionData.setCount(count);
            notifyItemChanged(this.items.indexOf(myFunctionData));
        }
    }

    public void setFunctionAmount(float amount) {
        // Same pattern as setFunctionCount: the amount is read again by getAmountText when the row
        // is rebound.
        if (myFunctionData != null) {
            myFunctionData.setAmount(amount);
            notifyItemChanged(this.items.indexOf(myFunctionData));
        }
    }

    public void setNewUserPackage(NewUserPackageData data) {
        newUserPackageData = data;
        // The package row follows the user row, when there is one, and the my-function row.
        int index = userData != null ? 2 : 1;
        // The field is cleared first, so later rebuilds leave the package out. The row is removed
        // in place only when the entry at the expected index is a package row.
        if (newUserPackageData == null) {
            if (this.items.size() > index && this.items.get(index) instanceof NewUserPackageData) {
                this.items.remove(index);
                notifyDataSetChanged();
            }
        } else {
            // When this same object is already at that index it is only rebound; otherwise a
            // rebuild places the package row right after the my-function row.
            if (this.items.size() > index && this.items.get(index) == data) {
                notifyItemChanged(index);
            } else  {
                rebuildItems();
            }
        }
    }

    public void setRecommendItems(List<GridData> list) {
        // A null or empty list is ignored, so whatever recommendations are already shown remain.
        if (list == null || list.isEmpty()){
            return;
        }

        // The title row is created once and reused, which keeps its stable id; its text is read
        // from resources only at that moment.
        if (recommendTitle == null) {
            recommendTitle = new RecommendTitle(PluginUtils.appContext.getResources().getString(R.string.profile_recommend_title));
        }
        recommendItems.clear();
        for (GridData data : list) {
            // Every call wraps the goods in new RecommendData objects, so each new list brings new
            // ids.
            recommendItems.add(new RecommendData(data));
        }
        rebuildItems();
    }

    public int getRecommendStartIndex() {
        return recommendStartIndex;
    }

    private void rebuildItems() {
        // Order: user if set, my-function always, package if set, services row if any, then the
        // title followed by recommend entries if any. Example with everything present: user 0,
        // function 1, package 2, services 3, title 4, so recommendStartIndex becomes 5.
        items.clear();
        if (userData != null) {
            items.add(userData);
        }
        if (myFunctionData == null) {
            myFunctionData = new MyFunctionData();
        }
        items.add(myFunctionData);
        if (newUserPackageData != null) {
            items.add(newUserPackageData);
        }
        if (!serviceItems.isEmpty()) {
            // All services share one row, and its holder lays them out; the wrapper gets the
            // serviceItems list itself as an argument, not a new list.
            items.add(new MoreFunctionData(serviceItems));
        }

        if (!recommendItems.isEmpty()) {
            // recommendTitle cannot be null here, because setRecommendItems creates it before it
            // fills recommendItems.
            items.add(recommendTitle);
            // Recorded before addAll, so it is the title's position plus one.
            recommendStartIndex = items.size();
            items.addAll(recommendItems);
        }

        notifyDataSetChanged();
    }

    /**
     * Full-width rows use 4 and recommend entries use 2, so two recommend entries fill the width
     * of one full row; positions outside the list get 1.
     */
    public int getSpanSize(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position).spanSize : 1;
    }

    @Override
    public ProfileBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ProfileBaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The shared inflater may not exist yet; initIfNeeded with the pager's plugin package sets
        // it up before anything is inflated.
        LayoutInflater layoutInflater = PluginUtils.layoutInflater;
        if (layoutInflater == null) {
            PluginUtils.initIfNeeded(getPager().getXmPluginPackage());
            layoutInflater = PluginUtils.layoutInflater;
        }

        // These types match the values the ViewData constructors set: 1 user, 2 package, 3
        // my-function, 4 services, 5 title, 6 recommend entry.
        if (viewType == 1) {
            View itemView = layoutInflater.inflate(R.layout.profile_item_user, parent, false);
            return new UserViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = layoutInflater.inflate(R.layout.profile_item_new_user_package, parent, false);
            return new NewUserPackageViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = layoutInflater.inflate(R.layout.profile_item_my_function, parent, false);
            return new MyFunctionViewHolder(itemView);
        } else if (viewType == 4) {
            View itemView = layoutInflater.inflate(R.layout.profile_item_more_function, parent, false);
            return new MoreFunctionViewHolder(pager.getActivity(), itemView);
        } else if (viewType == 5) {
            View itemView = layoutInflater.inflate(R.layout.profile_item_recommend_title, parent, false);
            return new RecommendTitleViewHolder(itemView);
        } else if (viewType == 6) {
            View itemView = layoutInflater.inflate(R.layout.profile_item_recommend, parent, false);
            return new RecommendItemViewHolder(itemView);
        }

        // Any other view type throws at once instead of returning a holder.
        throw new IllegalArgumentException("illegal view type " + viewType);
    }

    public void bindItemViewHolder(ProfileBaseViewHolder holder, int position) {
        // Each holder checks the data's class itself and does nothing if the data is of another
        // kind.
        holder.bind(this, items.get(position), position);
    }

    @Override
    public void onBindViewHolder(ProfileBaseViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the RecyclerView default rather than throwing.
        return (position >= 0 && position < items.size()) ? items.get(position).viewType : super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position).itemId : super.getItemId(position);
    }

    /**
     * Base row model. The class-wide counter hands each instance its own itemId when it is built,
     * and subclass constructors set viewType and spanSize.
     */
    public static class ViewData {
        private static int idCounter = 0;
        public int itemId = idCounter++;
        public int viewType;
        public int spanSize = 1;
    }

    /**
     * hasCustomAvatar decides whether avatarUrl is used at all; tagText and tagClickListener drive
     * the description line under the name.
     */
    public static class UserData extends ViewData {
        public String avatarUrl;
        public boolean hasCustomAvatar = false;
        public String nickname;
        public String accountId;
        public String tagText;
        public View.OnClickListener tagClickListener;

        public UserData() {
            viewType = 1;
            spanSize = 4;
        }
    }

    public static class NewUserPackageData extends ViewData {
        public GridData gridData;

        public NewUserPackageData(GridData data) {
            gridData = data;
            viewType = 2;
            spanSize = 4;
        }
    }

    public static class MyFunctionData extends ViewData {
        /**
         * -1 means no value has been set yet; the text getters treat any value of 0 or more as
         * real data.
         */
        private int count = -1;
        private float amount = -1f;

        public MyFunctionData() {
            viewType = 3;
            spanSize = 4;
        }

        public String getCountText() {
            String result;
            // Example: count 3 is formatted into the coupon-count string; the starting value of -1
            // gives the no-data string.
            if (count >= 0) {
                result = String.format(PluginUtils.appContext.getResources().getString(R.string.profile_coupon_count), count);
            } else {
                result = PluginUtils.appContext.getResources().getString(R.string.profile_coupon_nodata);
            }
            return result;
        }

        public SpannableStringBuilder getAmountText() {
            String amountText;
            if (amount >= 0) {
                double value = amount;
                // Amounts of 10000 or more are rounded down to whole hundreds before formatting:
                // 12345.67 gives floor(123.4567) * 100 = 12300.
                if (amount >= 10000) {
                    value = Math.floor(amount / 100) * 100;
                    amountText = UIFormatUtil.formatPrice((float) value);
                } else if (amount == 0f) {
                    amountText = "0.00";
                } else {
                    amountText = UIFormatUtil.formatPrice((float) value);
                }
                // A currency sign is put in front, and the result fills the red-envelope string
                // resource.
                amountText = PluginUtils.appContext.getResources().getString(R.string.profile_red_envelope_amount, "￥" + amountText);

                SpannableStringBuilder stylizedText = new SpannableStringBuilder(amountText);
                int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, PluginUtils.appContext.getResources().getDisplayMetrics());
                // Sets the character at index 2 of the formatted text to 11dp; which character
                // that is depends on the resource string.
                stylizedText.setSpan(new AbsoluteSizeSpan(textSize), 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return stylizedText;
            } else {
                // A negative amount, including the starting -1, fills the resource with an empty
                // argument.
                return new SpannableStringBuilder(PluginUtils.appContext.getResources().getString(R.string.profile_red_envelope_amount, ""));
            }
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }
    }

    /**
     * Holds a reference to the list it is given, the adapter's serviceItems, so when
     * setCenterItems clears and refills that list the contents of this row change too.
     */
    public static class MoreFunctionData extends ViewData {
        private List<ProfileServiceData> services;

        MoreFunctionData(List<ProfileServiceData> items) {
            services = items;
            viewType = 4;
            spanSize = 4;
        }
    }

    /**
     * Not placed in items on its own; it travels inside MoreFunctionData, and position is its
     * index in the list passed to setCenterItems.
     */
    public static class ProfileServiceData extends ViewData {
        CenterItem centerItem;
        int position;

        ProfileServiceData(CenterItem item, int position) {
            centerItem = item;
            this.position = position;
            viewType = 4;
            spanSize = 1;
        }
    }

    public static class RecommendTitle extends ViewData {
        public String title;

        public RecommendTitle(String title) {
            this.title = title;
            viewType = 5;
            spanSize = 4;
        }
    }

    public static class RecommendData extends ViewData {
        public GridData gridData;

        public RecommendData(GridData data) {
            gridData = data;
            viewType = 6;
            spanSize = 2;
        }
    }

    /**
     * Base holder whose bind does nothing; each subclass overrides bind for its own ViewData type.
     */
    public static class ProfileBaseViewHolder extends RecyclerView.ViewHolder {
        public ProfileBaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(ProfileAdapter adapter, ViewData data, int index) {

        }
    }

    public static class UserViewHolder extends ProfileBaseViewHolder {
        private View container;
        private View accountView;
        private SimpleDraweeView avatarView;
        private TextView descView;
        private TextView nameView;
        private TextView accountIdView;
        private CommonTagView unpayView;
        private CommonTagView unreceiveView;
        private CommonTagView acceptView;
        private CommonTagView refundView;
        private RelativeLayout headerLayout;
        private RoundingParams roundingParams;
        int defaultTopMargin;

        public UserViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
            // Reads the layout's own top margin from the header's layout params before it is
            // adjusted.
            if(defaultTopMargin == 0){
                defaultTopMargin = ((RelativeLayout.LayoutParams)headerLayout.getLayoutParams()).topMargin;
            }
            // The header is moved down by the status bar height reported by the host, added to
            // that margin.
            int height = XmPluginHostApi.instance().getStatusHeight(headerLayout.getContext());
            ((RelativeLayout.LayoutParams)headerLayout.getLayoutParams()).topMargin =  defaultTopMargin + height;
            avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar_view);
            nameView = (TextView) view.findViewById(R.id.name_view);
            accountIdView = (TextView) view.findViewById(R.id.account_id_view);
            descView = (TextView) view.findViewById(R.id.desc_view);
            // Circle rounding with a white border; it is applied to the avatar on every bind,
            // after the image load starts.
            roundingParams = RoundingParams.asCircle();

            // The border is 1dp wide.
            roundingParams.setBorder(Color.WHITE, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, view.getResources().getDisplayMetrics()));

            accountView = view.findViewById(R.id.account_view);
            unpayView = (CommonTagView) view.findViewById(R.id.order_status_unpay);
            // Each order-status tag gets the same red-point styling from styleRedPoint.
            styleRedPoint(unpayView);
            unreceiveView = (CommonTagView) view.findViewById(R.id.order_status_unreceive);
            styleRedPoint(unreceiveView);
            acceptView = (CommonTagView) view.findViewById(R.id.order_status_accept);
            styleRedPoint(acceptView);
            refundView = (CommonTagView) view.findViewById(R.id.order_status_refund);
            styleRedPoint(refundView);
    }

        @Override
        public void bind(final ProfileAdapter adapter, ViewData data, int index) {
            if(container != null){
                // The pager itself serves as the click listener for the container and the account
                // view.
                container.setOnClickListener(adapter.getPager());
            }
            if (data instanceof UserData) {
                UserData userData = (UserData) data;

                // An empty tag hides the description line; otherwise it shows the text and takes
                // the tag's click listener.
                if (TextUtils.isEmpty(userData.tagText)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(userData.tagText);
                    descView.setVisibility(View.VISIBLE);
                    descView.setOnClickListener(userData.tagClickListener);
                }

                FrescoImageLoader.Builder builder = new FrescoImageLoader.Builder().setDraweeView(avatarView);
                if (userData.hasCustomAvatar) {
                    if (TextUtils.isEmpty(userData.avatarUrl)) {
                        builder.setImageResId(R.drawable.loading_icon_QQ);
                    } else {
                        builder.setUrl(userData.avatarUrl).setPlaceholderResId(R.drawable.loading_icon_QQ);
                    }
                } else {
                    builder.setUrl("res:///" + R.drawable.loading_icon_QQ).setPlaceholderResId(R.drawable.loading_icon_QQ);
                    descView.setVisibility(View.GONE);
                }
                builder.build().load();
                avatarView.getHierarchy().setRoundingParams(roundingParams);

                onBindExtra();

                nameView.setText(userData.nickname);
                // The account id line appears only when an id is present.
                if (!TextUtils.isEmpty(userData.accountId)) {
                    accountIdView.setVisibility(View.VISIBLE);
                    accountIdView.setText("账号ID："+userData.accountId);
                } else {
                    accountIdView.setVisibility(View.GONE);
                }

                accountView.setOnClickListener(adapter.getPager());
                // Listeners are set again on every bind. Each order tab opens its list, or asks
                // the user to log in, and then records the action with the link it built.
                unpayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = openOrderList(3, adapter.getPager().getContext());
                        ProfileRecordUtils.recordAction("unpay", url);
                    }
                });
                unreceiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = openOrderList(4, adapter.getPager().getContext());
                        ProfileRecordUtils.recordAction("unreceive", url);
                    }
                });
                acceptView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the action is recorded first, and its return value becomes the
                        // input for the spmref added to the comment-center link.
                        String url = ProfileRecordUtils.recordAction("unaccept", "commentCenter");
                        openCommentCenter(adapter.getPager().getContext(), url);
                    }
                });
                refundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = openAfterSaleList(17, adapter.getPager().getContext());
                        ProfileRecordUtils.recordAction("refund", url);
                    }
                });

                // Gives each tag's red-point view to the host's red-point manager under a fixed
                // key, so the host can update the badges.
                RedpointManager redpointManager = XmPluginHostApi.instance().getRedpointManager();
                redpointManager.setRedPointView(4, unpayView.getRedPointView());
                redpointManager.setRedPointView(8, unreceiveView.getRedPointView());
                redpointManager.setRedPointView(9, refundView.getRedPointView());
                redpointManager.setRedPointView(7, acceptView.getRedPointView());
            }
        }

        private void onBindExtra() {
        }

        private void styleRedPoint(CommonTagView view) {
            // The red point measures 16dp, with 4.5dp side padding and text at the 10sp dimension;
            // the other RedPoint arguments are passed as they stand.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, view.getResources().getDisplayMetrics());
            CommonTagView.RedPoint redPoint = new CommonTagView.RedPoint(true, 3, -2, size);
            int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.5f, view.getResources().getDisplayMetrics());
            redPoint.setPaddingLeft(paddingH);
            redPoint.setPaddingTop(0);
            redPoint.setPaddingRight(paddingH);
            redPoint.setPaddingBottom(2);
            view.setRedPoint(redPoint);
            view.getRedPointView().setTextSize(TypedValue.COMPLEX_UNIT_PX, PluginUtils.appContext.getResources().getDimension(R.dimen.font_size_10sp));
        }

        /**
         * Returns the link whether or not it was opened, so the caller records the action even
         * when the user is sent to log in.
         */
        private String openOrderList(int status, Context context) {
            String link = "orderlist?status=" + status;
            if (!XmPluginHostApi.instance().isAccountLogined()) {
                XmPluginHostApi.instance().login(context);
                PluginToastManager.getInstance().showToastRes(R.string.profile_pager_login_failed);
                return link;
            }
            XmPluginHostApi.instance().openUrl(link);
            return link;
        }

        private String openAfterSaleList(int status, Context context) {
            // The tab comes from a host shared value. Example: status 17 with no stored tab gives
            // aftersalelist?status=17&tab=apply.
            String link = "aftersalelist?status=" + status + "&tab=" + getAfterSaleTab();
            if (!XmPluginHostApi.instance().isAccountLogined()) {
                XmPluginHostApi.instance().login(context);
                PluginToastManager.getInstance().showToastRes(R.string.profile_pager_login_failed);
                return link;
            }
            XmPluginHostApi.instance().openUrl(link);
            return link;
        }

        private String getAfterSaleTab() {
            Object value = XmPluginHostApi.instance().getSharedValue("profile_after_sale_tab", "tab");
            // A missing value, or one that is not a String, falls back to apply.
            String tab = (value instanceof String) ? value.toString() : null;
            if (tab == null) {
                tab = "apply";
            }
            return tab;
        }

        private void openCommentCenter(Context context, String link) {
            // The login check comes before the spmref lookup, so nothing is opened or tagged for a
            // user who is not logged in.
            if (!XmPluginHostApi.instance().isAccountLogined()) {
                XmPluginHostApi.instance().login(context);
                PluginToastManager.getInstance().showToastRes(R.string.profile_pager_login_failed);
                return;
            }
            String url = SPM.appendSpmrefToUrl("commentCenter", XmPluginHostApi.instance().statGetSpmref(link));
            XmPluginHostApi.instance().openUrl(url);
        }
    }

    public static class NewUserPackageViewHolder extends ProfileBaseViewHolder {
        public SimpleDraweeView imageView;

        public NewUserPackageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.new_user_image);
        }

        @Override
        public void bind(final ProfileAdapter adapter, ViewData data, int index) {
            if (data instanceof NewUserPackageData) {
                NewUserPackageData info = (NewUserPackageData) data;
                final GridData gridData = info.gridData;

                // The image loads only when both dimensions are nonzero; decoding is resized to
                // those dimensions, while the view keeps a fixed aspect ratio and 10dp rounded
                // corners.
                if (gridData.mImageWidth != 0 && gridData.mImageHeight != 0) {
                    imageView.setAspectRatio(4.857143f);
                    float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, imageView.getResources().getDisplayMetrics());
                    new FrescoImageLoader.Builder().setDraweeView(imageView)
                            .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .setUrl(gridData.mImageUrl)
                            .setCornerRadius(radius)
                            .setResizeOptions(new ResizeOptions(gridData.mImageWidth, gridData.mImageHeight))
                            .build().load();
                }

                // The click listener is set even when no image was loaded; it records the action
                // and then opens the package link.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileRecordUtils.recordAction("new", gridData.mUrl);
                        XmPluginHostApi.instance().openUrl(gridData.mUrl);
                    }
                });
            }
        }
    }

    public static class MyFunctionViewHolder extends ProfileBaseViewHolder {
        private CommonTagView couponView;
        private CommonTagView redEnvelopeView;
        private CommonTagView favorView;
        private CommonTagView browseRecordView;

        MyFunctionViewHolder(View itemView) {
            super(itemView);
            couponView = (CommonTagView) itemView.findViewById(R.id.coupon);
            redEnvelopeView = (CommonTagView) itemView.findViewById(R.id.my_money);
            favorView = (CommonTagView) itemView.findViewById(R.id.favor);
            browseRecordView = (CommonTagView) itemView.findViewById(R.id.browser_record);
        }

        @Override
        public void bind(final ProfileAdapter adapter, ViewData data, int index) {
            if (data instanceof MyFunctionData) {
                // Both texts are read during bind, which is why setFunctionCount and
                // setFunctionAmount only need to rebind this row.
                couponView.setTitleContent(((MyFunctionData) data).getCountText());
                redEnvelopeView.setTitleContent(((MyFunctionData) data).getAmountText());

                couponView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFunction(v.getContext(), "coupon", 1);
                    }
                });

                redEnvelopeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFunction(v.getContext(), "r/redenvelope", 2);
                    }
                });

                favorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFunction(v.getContext(), "favor", 3);
                    }
                });

                browseRecordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFunction(v.getContext(), "/r/browserecord", 4);
                    }
                });
            }
        }

        private void openFunction(Context context, String url, int type) {
            // The URL is built before the login check, and building it records the click, so a
            // click is recorded even when the user is sent to log in.
            String finalUrl = buildFunctionUrl(url, type);
            if (!XmPluginHostApi.instance().isAccountLogined()) {
                XmPluginHostApi.instance().login(context);
                PluginToastManager.getInstance().showToastRes(R.string.profile_pager_login_failed);
                return;
            }
            XmPluginHostApi.instance().openUrl(finalUrl);
        }

        private String buildFunctionUrl(String url, int type) {
            // recordClick returns the value that statGetSpmref turns into the spmref added to the
            // URL.
            String spm = ProfileRecordUtils.recordClick(url, type);

            return SPM.appendSpmrefToUrl(url, XmPluginHostApi.instance().statGetSpmref(spm));
        }
    }

    public static class MoreFunctionViewHolder extends ProfileBaseViewHolder {
        private ToolBoxLayout toolBox;
        private Activity activity;

        MoreFunctionViewHolder(Activity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            toolBox = (ToolBoxLayout) itemView.findViewById(R.id.tool_box);
        }

        @Override
        public void bind(final ProfileAdapter adapter, final ViewData data, int index) {
            if (data instanceof MoreFunctionData) {
                // Children are cleared first because a recycled holder may still hold the tags
                // from an earlier bind.
                toolBox.removeAllViews();
                MoreFunctionData info = (MoreFunctionData) data;
                if (info.services == null) {
                    return;
                }
                // Tools are added below in the order of services, so position indexes straight
                // into services; positions out of range and entries without a CenterItem are
                // ignored.
                toolBox.setOnToolClickListener(new ToolBoxLayout.OnToolClick() {
                    @Override
                    public void onToolClick(ToolBoxLayout toolBoxLayout, View view, int position) {
                        if (position >= 0 && position < ((MoreFunctionData) data).services.size()) {
                            CenterItem item = ((MoreFunctionData) data).services.get(position).centerItem;

                            if (item == null) {
                                return;
                            }

                            // 5 is added to the position to form the record type: the third tool
                            // (position 2) records with 7.
                            openCenterItem(item, position, 5,  activity);
                        }
                    }
                });

                for (ProfileServiceData profileServiceData : info.services) {
                    CommonTagView commonTagView = new CommonTagView(toolBox.getContext());
                    // One tag per service, filling its cell; its title comes from the item's name,
                    // its description from the item's title, and it shows a 36dp icon.
                    ToolBoxLayout.LayoutParams params = new ToolBoxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    toolBox.addView(commonTagView, params);

                    CenterItem item = profileServiceData.centerItem;

                    commonTagView.setTitleContent(item.getName());
                    commonTagView.setTitleSize(12);
                    commonTagView.setDescSize(11);
                    commonTagView.setIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, toolBox.getResources().getDisplayMetrics()));
                    commonTagView.setIconUrl(item.getIcon2());
                    commonTagView.setDescContent(item.getTitle());
                    commonTagView.setContentPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, commonTagView.getResources().getDisplayMetrics()), 0);
                    commonTagView.setMarginFromTitleToIcon(2f);

                }
            }
        }
    }

    public static class RecommendTitleViewHolder extends ProfileBaseViewHolder {
        public TextView titleView;

        public RecommendTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.recommend_title);
        }

        @Override
        public void bind(ProfileAdapter adapter, ViewData data, int index) {
            if (data instanceof RecommendTitle) {
                if (titleView != null) {
                    // The title is set only when the layout has the title view.
                    titleView.setText(((RecommendTitle) data).title);
                }
            }
        }
    }

    public static class RecommendItemViewHolder extends ProfileBaseViewHolder {
        public GoodsView goodsView;

        public RecommendItemViewHolder(View itemView) {
            super(itemView);
            goodsView = (GoodsView) itemView.findViewById(R.id.goods_view);
        }

        @Override
        public void bind(ProfileAdapter adapter, ViewData data, int index) {
            if (data instanceof RecommendData) {
                final GridData gridData = ((RecommendData) data).gridData;
                if (goodsView != null) {
                    goodsView.setData(((RecommendData) data).gridData);
                    goodsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click with an empty URL does nothing. Otherwise a touch record is
                            // added and the URL opened, and an ad touch record is added as well
                            // when mCmId is non-empty.
                            if (!TextUtils.isEmpty(gridData.mUrl)) {
                                XmPluginHostApi.instance().addTouchRecord1("recommend", gridData.mIid, gridData.mSpm);
                                XmPluginHostApi.instance().openUrl(gridData.mUrl);
                                if (!TextUtils.isEmpty(gridData.mCmId)) {
                                    XmPluginHostApi.instance().addAdTouchRecord(gridData.mCmId, gridData.mIid, gridData.mSpm, gridData.mScm);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private static void openCenterItem(CenterItem item, int position, int pageType, Activity activity) {
        String url = item.getLink_url();
        // An item without a link does nothing, and no click is recorded.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The click is recorded with position plus pageType before any login check, and the id it
        // returns goes into the spmref added to the link.
        String processedLink = appendSpmref(url, ProfileRecordUtils.recordClick(url, position + pageType));
        // Whether login is needed is judged from the processed link, and a login request replaces
        // opening it.
        if (CenterConfigUtil.isLoginRequired(processedLink)
                && !XmPluginHostApi.instance().isAccountLogined()) {
            XmPluginHostApi.instance().login(activity);
            PluginToastManager.getInstance().showToastRes(R.string.profile_pager_login_failed);
            return;
        }

        XmPluginHostApi.instance().openUrl(activity, processedLink, 0);
    }

    public static String appendSpmref(String url, String actionId) {
        StringBuilder sb = new StringBuilder();
        // spmref is a fixed prefix, the action id and eight random digits, joined by dots.
        String spmref = "YouPin_A." + actionId + "." + randomDigits(8);
        // With a fragment, the parameter goes before the #: a/b#top becomes a/b?&spmref=...#top.
        // Without one, a/b?x=1 becomes a/b?x=1&spmref=..., and a/b becomes a/b?&spmref=....
        if (url.indexOf("#") != -1) {
            String[] items = url.split("#");
            sb.append(items[0])
                    .append(url.contains("?") ? "&" : "?&")
                    .append("spmref=").append(spmref);
            sb.append("#").append(items[1]);
        } else {
            sb.append(url)
                    .append(url.contains("?") ? "&" : "?&")
                    .append("spmref=").append(spmref);
        }

        return sb.toString();
    }


    public void recordVisibleItem(int position) {
        // Positions at or past the end of the list are ignored.
        if (null == items || items.size() <= position) {
            return;
        }
        ViewData viewData = items.get(position);
        // Only recommend rows are recorded, and only while the pager reports that the user can see
        // it; an ad view record is added as well when mCmId is non-empty.
        if (null != viewData && viewData instanceof RecommendData) {
            GridData data = ((RecommendData) viewData).gridData;
            if (getPager() != null && getPager().getUserVisibleHint()) {
                XmPluginHostApi.instance().addVisibleRecord("recommend", data.mIid, "", data.mSpm);
                LogUtils.d("jc", "打点成功  :   position  : " + position + " SPM :   " + data.mSpm);
                if (!TextUtils.isEmpty(data.mCmId)) {
                    XmPluginHostApi.instance().addAdViewRecord(data.mCmId, data.mIid, data.mSpm, data.mScm);
                }
            }
        }
    }

    private static String randomDigits(int count) {
        // Keeps the first count decimal digits of a random long's absolute value; when the number
        // has fewer digits they are all returned, so the result can be shorter than count.
        String digits = String.valueOf(Math.abs(new Random().nextLong()));
        if (digits.length() > count) {
            return digits.substring(0, count);
        } else {
            return digits;
        }
    }

    public void onSearchText(String hint) {

    }
}
