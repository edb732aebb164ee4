/*
 * Builds a white tag row from an inflated layout holding an icon, a title, a description and a
 * red-point badge, then styles those children either from XML attributes during construction or
 * from public setters afterwards. The constructor inflates the layout, looks up the four children,
 * and, only when attributes are given, applies padding, icon, title, description and red-point
 * attributes in that order. Size and margin changes go through small helpers that edit each
 * child's layout params. Red-point placement is deferred with post so it can read the icon's
 * measured height, and the nested RedPoint holder feeds the same badge setters in one call.
 */
package com.xiaomi.profile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;

public class CommonTagView extends RelativeLayout {
    /**
     * Assigned from the inflated layout in initView and dereferenced by the setters without null
     * checks.
     */
    private SimpleDraweeView iconView;
    private TextView titleView;
    private TextView descView;

    /**
     * A TextView rather than a plain view, so the badge can carry text as well as a background
     * shape.
     */
    private TextView redPointView;


    public CommonTagView(Context context) {
        this(context, null);
    }

    public CommonTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children are inflated and XML attributes applied here, so any setter called later
        // overrides what the attributes set.
        initView(context, attrs);//初始化View

        // With clipping off, children may draw past their own bounds, which leaves room for the
        // badge after adjustRedPointPosition offsets it.
        setClipChildren(false);

    }

    /**********************************setter区********************************************************/
    public void setIconSize(int size) {
        // Width and height get the same pixel value with no guard, so a size of 0 collapses the
        // icon.
        setViewSquareSize(iconView, size);
    }

    // 设置红点尺寸
    public void setRedPointSize(int width, int height) {
        // setViewSize ignores non-positive values, so passing -1 keeps that dimension as it is.
        setViewSize(redPointView, width, height);
    }

    // 设置图标
    public void setIconSrc(int imageRes) {
        iconView.setImageResource(imageRes);
    }

    // 设置图标的网络地址
    public void setIconUrl(String url) {
        iconView.setImageURI(url);
    }

    // 设置主标题内容
    public void setTitleContent(String title) {
        // Forces the title visible again, undoing a GONE set when titleVisible is false in XML.
        titleView.setVisibility(VISIBLE);
        titleView.setText(title);
    }
    public void setTitleContent(SpannableStringBuilder title) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(title);
    }

    // 设置主标题尺寸
    public void setTitleSize(int sizeDp) {
        // Unlike the XML titleSize attribute, which is applied in pixels, this setter takes dp; it
        // also reapplies the same grey the XML path uses.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        titleView.setTextColor(Color.parseColor("#333333"));
    }

    // 设置描述内容
    public void setDescContent(String desc) {
        descView.setVisibility(VISIBLE);
        descView.setText(desc);
        // The color is reapplied so descriptions set from code match those set from XML.
        descView.setTextColor(Color.parseColor("#999999"));
    }

    // 设置描述尺寸
    public void setDescSize(int sizeDp) {
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    // 设置容器内边距
    public void setContentPadding(int paddingHorizontal, int paddingVertical) {
        // 只设置底部padding
        this.setPadding(0, 0, 0, paddingVertical);
        // 重新对齐iconView的位置
        setMargins(iconView, 0, paddingHorizontal, 0, 0);
    }

    // 设置标题到icon的距离
    public void setMarginFromTitleToIcon(float dp) {
        // Converts dp to pixels by display density; for example 8dp at density 2.0 gives 16px, and
        // the cast drops any fraction.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        // setMargins replaces all four margins, so the title's left, right and bottom margins
        // become 0.
        setMargins(titleView, 0, margin, 0, 0);
    }

    // 设置红点可见性
    public void setRedPointVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden badge takes no space in the layout.
        if(visible) {
            redPointView.setVisibility(VISIBLE);
        } else {
            redPointView.setVisibility(GONE);
        }
    }

    /**
     * 一次性完成：设置宽高，调整位置,显示红点,设置红点样式
     *
     * @param width 红点的宽度
     * @param height 红点的高度
     * @param style 红点样式
     */
    public void showRedPoint(int width, int height, int style) {
        // The badge is always made visible here; setRedPoint may hide it again afterwards through
        // its own flag.
        redPointView.setVisibility(VISIBLE);

        // 移动位置
        adjustRedPointPosition();
        // 设置尺寸
        setRedPointSize(width, height);
        // 样式
        setRedPointType(style);
    }

    private void setRedPointPadding(int left, int top, int right, int bottom) {
        redPointView.setPadding(left, top, right, bottom);
    }

    /**
     * Applies a RedPoint holder in five steps; order matters because showRedPoint always makes the
     * badge visible, so step 2 must follow it for visible false to take effect.
     */
    public void setRedPoint(RedPoint redPoint) {

        // A null holder leaves the badge untouched.
        if(redPoint == null) return;

        //1、显示红点，设置类型，宽高，位置等。
        showRedPoint(redPoint.width, redPoint.height, redPoint.type);

        //2、设置红点的显示状态
        setRedPointVisibility(redPoint.visible);

        //3、设置padding值
        setRedPointPadding(redPoint.paddingLeft, redPoint.paddingTop, redPoint.paddingRight, redPoint.paddingBottom);

        //4、设置字体大小
        if(redPoint.textSize > 0) {
            // textSize is taken as raw pixels; the holder's default of -1 fails the check and
            // keeps the current size.
            redPointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, redPoint.textSize);
        }

        //5、设置红点内容
        if(!TextUtils.isEmpty(redPoint.text)) {
            // Null or empty text, the holder's default being null, leaves the previous text in
            // place.
            redPointView.setText(redPoint.text);
        }
    }

    /**
     * Gives callers the badge TextView itself for styling the setters don't cover.
     */
    public TextView getRedPointView() {
        return redPointView;
    }

    /**********************************初始化部分********************************************************/
    // 初始化view
    private void initView(Context context, AttributeSet attrs) {
        //1.1、 填充布局
        LayoutInflater layoutInflater = LayoutInflaterManager.getInstance().getLayoutInflater(context);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById lookups below can reach them.
        layoutInflater.inflate(2131165277, this, true);
        //1.2、 设置背景
        this.setBackgroundColor(Color.WHITE);

        //1.3、初始化四个组件，并和生成的组件相互关联。
        iconView = (SimpleDraweeView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.content);
        redPointView= (TextView) findViewById(R.id.red_point_num);
        // 没有xml属性时无需装配，直接返回。
        if(attrs == null){
            // Without attributes, as with the one-argument constructor, the children keep whatever
            // the layout file gives them.
            return;
        }

        //2.1、取出所有自定义属性中有关的值，交给TypedArray，一次性装配属性值
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.xiaomi.profile.R.styleable.CommonTagView);
        //2.2、分别装配各部分属性
        applyPaddingAttrs(typedArray);
        applyIconAttrs(typedArray);
        applyTitleAttrs(typedArray);
        applyDescAttrs(typedArray);
        applyRedPointAttrs(typedArray);
        //2.3、系统资源回收释放。
        typedArray.recycle();
    }

    private void applyPaddingAttrs(TypedArray typedArray) {
        // getDimension returns pixels with the attribute's unit resolved; the 0 defaults mean no
        // bottom padding and no icon top margin.
        int paddingHorizontal = (int) typedArray.getDimension(com.xiaomi.profile.R.styleable.CommonTagView_tagPaddingHorizontal, 0);
        int paddingVertical = (int) typedArray.getDimension(com.xiaomi.profile.R.styleable.CommonTagView_tagPaddingVertical, 0);
        // setContentPadding uses paddingVertical only as the container's bottom padding and puts
        // paddingHorizontal into the icon's top margin.
        setContentPadding(paddingHorizontal, paddingVertical);
    }

    // 装配icon相关属性
    private void applyIconAttrs(TypedArray typedArray) {
        int iconDrawableRes = typedArray.getResourceId(com.xiaomi.profile.R.styleable.CommonTagView_iconSrc, 2131034544);
        iconView.setImageResource(iconDrawableRes);
        // 设置icon长宽
        int iconSize = (int) typedArray.getDimension(com.xiaomi.profile.R.styleable.CommonTagView_iconSize, 30);
        // When iconSize is absent the fallback 30 is in raw pixels, not dp.
        setIconSize(iconSize);
    }

    // 装配Title相关属性
    private void applyTitleAttrs(TypedArray typedArray) {
        // 可见状态
        boolean visibilityFlag = typedArray.getBoolean(com.xiaomi.profile.R.styleable.CommonTagView_titleVisible, true);
        // With titleVisible false the title is hidden and its text, size and margin attributes are
        // never read.
        if(!visibilityFlag) {
            titleView.setVisibility(GONE);
            return;
        }

        // 1、设置显示内容
        String mainTitle = typedArray.getString(com.xiaomi.profile.R.styleable.CommonTagView_titleText);
        titleView.setText(mainTitle);

        // 2、尺寸
        int titleSize = (int) typedArray.getDimension(com.xiaomi.profile.R.styleable.CommonTagView_titleSize, 36);
        // Pixels are the right unit because getDimension already converted the attribute; the
        // fallback 36 is 36px, and the int cast truncates fractional sizes.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        // 3、对齐icon的距离
        int margin = (int) typedArray.getDimension(com.xiaomi.profile.R.styleable.CommonTagView_titleMargin, 0);
        // Only the top margin comes from XML; the other three are reset to 0.
        setMargins(titleView, 0, margin, 0, 0);
        titleView.setTextColor(Color.parseColor("#333333"));
    }

    // 装配Desc相关属性
    private void applyDescAttrs(TypedArray typedArray) {
        // 可见状态
        boolean visibilityFlag = typedArray.getBoolean(com.xiaomi.profile.R.styleable.CommonTagView_descVisible, true);
        if(!visibilityFlag) {
            descView.setVisibility(GONE);
            return;
        }

        // 1、设置显示内容
        String desc = typedArray.getString(com.xiaomi.profile.R.styleable.CommonTagView_descText);
        descView.setText(desc);

        // 2、设置对应的尺寸
        int descSize = (int) typedArray.getDimension(com.xiaomi.profile.R.styleable.CommonTagView_descSize, 36);
        // Same pixel handling as the title, with a 36px fallback.
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);

        // 3、设置上边距
        int margin = (int) typedArray.getDimension(com.xiaomi.profile.R.styleable.CommonTagView_descMargin, 0);
        setMargins(descView, 0, margin, 0, 0);
        descView.setTextColor(Color.parseColor("#999999"));

    }

    // 装配RedPoint相关属性
    private void applyRedPointAttrs(TypedArray typedArray) {
        // 1、不显示的话，就不做其他处理
        boolean visibilityFlag = typedArray.getBoolean(com.xiaomi.profile.R.styleable.CommonTagView_redPointVisible, false);
        // redPointVisible defaults to false, so the badge stays hidden unless XML turns it on.
        if(!visibilityFlag) {
            redPointView.setVisibility(GONE);
            return;
        }

        // 2、设置尺寸
        int size = (int) typedArray.getDimension(com.xiaomi.profile.R.styleable.CommonTagView_redPointSize, 0);
        // A missing redPointSize reads as 0, which setViewSize ignores, so the layout's own badge
        // size stays.
        setRedPointSize(size, size);
        // 3、移位
        adjustRedPointPosition();
        // 4、设置类型
        int type = typedArray.getInt(com.xiaomi.profile.R.styleable.CommonTagView_redPointType, -1);
        // The fallback -1 matches no case in setRedPointType, so the layout's background is kept.
        setRedPointType(type);
    }

    // 直接设置margin值
    private void setMargins(View view, int left, int top, int right, int bottom) {
        // The cast relies on the child's params being MarginLayoutParams, as children of a
        // RelativeLayout get; all four margins are replaced, not merged.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        view.setLayoutParams(params);
    }

    // 直接设置正方形大小
    private void setViewSquareSize(View view, int size) {
        // The cast relies on the view being a direct child of this RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = size;
        params.height = size;
        view.setLayoutParams(params);
    }

    // 直接设置View的宽和高
    private void setViewSize(View view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Values of 0 or less skip that dimension, so callers can change only the width or only
        // the height.
        if(width > 0) {
            params.width = width;
        }

        if(height > 0) {
            params.height = height;
        }

        view.setLayoutParams(params);
    }

    // 红点移位：按icon高度的比例定位
    private void adjustRedPointPosition() {
        // Posted to run later on the UI thread, normally after a layout pass has measured the
        // icon; read straight away during construction the height would still be 0.
        redPointView.post(new Runnable() {
            // The offset is 26/44 of the icon height: a 44px icon gives 26, a 30px icon gives 30 *
            // 26 / 44 = 17.7, truncated to 17, used as both left and bottom margin while top and
            // right become 0.
            @Override
            public void run() {
                // 按icon测量高度的比例计算红点的偏移
                int redPointMargin = (int) (iconView.getMeasuredHeight() * 26f / 44);
                // 设置红点的左边距与下边距
                setMargins(redPointView, redPointMargin, 0, 0, redPointMargin);
            }
        });
    }

    private void setRedPointType(int type) {
        // Only types 0 to 3 change the background; any other value keeps the current one.
        switch (type) {
            case 0:
                redPointView.setBackground(getResources().getDrawable(2131034506));
                break;
            case 1:
                redPointView.setBackground(getResources().getDrawable(2131034505));
                break;
            case 2:
                redPointView.setBackground(getResources().getDrawable(2131034504));
                break;
            case 3:
                redPointView.setBackground(getResources().getDrawable(R.drawable.red_point));
                break;
        }
    }

    /**
     * Holder read field by field by setRedPoint; the outer class can read its private fields
     * directly because it is nested.
     */
    public static class RedPoint {
        private boolean visible = false;
        private int type;
        /**
         * -1 marks a value as unset: setRedPoint skips textSize, and setViewSize ignores
         * non-positive width and height.
         */
        private int textSize = -1;
        private int width = -1;
        private int height = -1;
        /**
         * Left null, setRedPoint keeps the badge's existing text.
         */
        private String text;

        /**
         * setRedPoint always applies all four paddings, so the 0 defaults overwrite any padding
         * already on the badge.
         */
        private int paddingTop = 0;
        private int paddingBottom = 0;
        private int paddingLeft = 0;
        private int paddingRight = 0;


        public void setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
        }

        public void setPaddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
        }

        public void setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
        }

        public void setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /**
         * type goes to setRedPointType, so values outside 0 to 3 keep the existing background.
         */
        public RedPoint(boolean visible, int type, int width, int height) {
            this.visible = visible;
            this.type = type;
            this.width = width;
            this.height = height;
        }
    }
}
