package com.xiaomi.smarthome.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.smarthome.common.ui.widget.CustomCircleProgressBar;

import java.text.NumberFormat;

/**
 * 自定义进度条的Dialog
 **/

public class XQProgressDialog extends MLAlertDialog {
	
    private CustomCircleProgressBar determinateBar;
    private TextView messageView;
    private TextView percentView;
    
    private ProgressBar indeterminateBar;
    
    private TextView cancelButton;
    private boolean showCancelButton;
    private View.OnClickListener cancelClickListener;
    
    private boolean indeterminate;
    /**
     * These are applied to the bar only in onCreate, and only when positive.
     */
    int max, progress;
    private NumberFormat percentFormat;
    private String progressFormat;
    
    private Context context;

	private CharSequence pendingMessage = null;
    
    /**
     * Creates and shows a ProgressDialog with a circular, spinning progress bar.
     * The progress range of the dialog is unspecified.
     * 
     * @param context
     *            the parent Context that this dialog should run in
     * @return An XQProgressDialog with the specified parent context and an
     *         indeterminate progress bar.
     */
    public static XQProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, true);
    }

    /**
     * Creates and shows a ProgressDialog.
     * 
     * @param context
     *            the parent Context that this dialog should run in
     * @param indeterminate
     *            the indeterminate mode, as described in
     *            {@link #setIndeterminate(boolean)}
     * @return An XQProgressDialog with the specified parent context.
     */
    public static XQProgressDialog show(Context context, CharSequence title,
        CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false);
    }

    /**
     * Creates and shows a ProgressDialog.
     * 
     * @param context
     *            the parent Context that this dialog should run in
     * @param indeterminate
     *            the indeterminate mode, as described in
     *            {@link #setIndeterminate(boolean)}
     * @param cancelable
     *            whether this dialog should be cancelable
     * @return An XQProgressDialog with the specified parent context.
     */
    public static XQProgressDialog show(Context context, CharSequence title,
        CharSequence message, boolean indeterminate,
        boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }
    
    /**
     * Creates and shows a ProgressDialog.
     * 
     * @param context
     *            the parent Context that this dialog should run in
     * @param indeterminate
     *            the indeterminate mode, as described in
     *            {@link #setIndeterminate(boolean)}
     * @param cancelable
     *            whether this dialog should be cancelable
     * @param cancelListener
     *            the {@link DialogInterface.OnCancelListener} to be invoked when the dialog is
     *            canceled
     * @return An XQProgressDialog with the specified parent context.
     */
    public static XQProgressDialog show(Context context, CharSequence title,
        CharSequence message, boolean indeterminate,
        boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    	// Every setting is applied before show(), so onCreate finds it in the fields and applies
    	// it to the views.
    	XQProgressDialog dialog = new XQProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
   
    /**
     * Creates a XQProgressDialog with a circular, spinning progress bar.
     * 
     * @param context
     *            the parent Context that this dialog should run in
     */
    public XQProgressDialog(Context context) {
        this(context, R.style.V5_AlertDialog);
    }

    /**
     * Creates a XQProgressDialog with a circular, spinning progress bar.
     * 
     * @param context
     *            the parent Context that this dialog should run in
     * @param theme
     *            the resource ID of the theme against which to inflate this
     *            dialog
     */
    public XQProgressDialog(Context context, int theme) {
        super(context, theme);
        initFormats();
        this.context = context;
        
        // The defaults are a spinning bar and a cancelable dialog, so the cancel button appears
        // unless setCancelable(false) is called before onCreate.
        setIndeterminate(true);
        setCancelable(true);
    }
    
    private void initFormats() {
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        // Percent is rounded to a whole number, so 0.256 is shown as "26%".
        percentFormat.setMaximumFractionDigits(0);
    }
    
    private Handler updateHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	View view = LayoutInflaterManager.getInstance().getLayoutInflater(context).inflate(R.layout.xq_progress_dialog, null);
        
    	updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The percentage is read back from the bar, not from this class's fields. For
                // example, progress 30 of max 120 gives 0.25, shown as "25%" in the locale's
                // percent style.
                int max = determinateBar.getMax();
                int progress = determinateBar.getProgress();

                if (percentFormat != null) {
                	double percent = (double) progress / (double) max;
                	
                	percentView.setText(new SpannableString(percentFormat.format(percent)));
                } else {
                    percentView.setText("");
                }
            }
        };

        indeterminateBar = (ProgressBar) view.findViewById(R.id.indeterminate_progress);
		determinateBar = (CustomCircleProgressBar) view.findViewById(R.id.determinate_progress);
		
		percentView = (TextView) view.findViewById(R.id.progress_percent);
		messageView = (TextView) view.findViewById(R.id.progress_message);
		cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
		
        setView(view);
        
        indeterminateBar.setIndeterminate(true);
        
        // Views exist only after inflation, so a message set before onCreate was parked in
        // pendingMessage and is applied here.
        if(pendingMessage != null){
        	setMessage(pendingMessage);
        }
        
        // Earlier setIndeterminate calls (the constructor's included) only stored the flag while
        // the bars were null; this call applies it to the views.
        setIndeterminate(indeterminate);
        	
    	if(showCancelButton){
    		cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A listener, when set, replaces the default cancel() on the button.
					if(cancelClickListener != null)
						cancelClickListener.onClick(v);
					else
						cancel();
				}
				
			});
		}else{
			cancelButton.setVisibility(View.GONE);
		}
  
        // Only positive values are copied, so zero leaves the bar's own default progress and max.
        if (progress > 0) {
            determinateBar.setProgress(progress);
        }
        if (max > 0) {
        	determinateBar.setMax(max);
        }
        
        // In indeterminate mode this returns at once and the percent text stays empty.
        updateProgress();
        super.onCreate(savedInstanceState);
    }

    
    @Override
    public void setCancelable(boolean flag) {
    	super.setCancelable(flag);
    	// Cancelable also decides whether the cancel button is shown. The flag is read only in
    	// onCreate, so later calls do not change the button's visibility.
    	showCancelButton = flag;
    }

    /**
     * Change the indeterminate mode for this ProgressDialog. In indeterminate
     * mode, the progress is ignored and the dialog shows an infinite animation
     * instead.
     * 
     * @param indeterminate
     *            true to enable indeterminate mode, false otherwise
     */
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        
        // This is also called from the constructor, before the views are inflated, so the views
        // may still be null here.
        if(indeterminateBar != null && determinateBar != null){
        	if(indeterminate){
        		indeterminateBar.setVisibility(View.VISIBLE);
        		determinateBar.setVisibility(View.GONE);
        	}else{
        		indeterminateBar.setVisibility(View.GONE);
        		determinateBar.setVisibility(View.VISIBLE);
        	}
        }
        
        // In indeterminate mode, stale percent text from earlier determinate progress is cleared.
        if(percentView != null && this.indeterminate) percentView.setText("");
    }

    /**
     * Change the message
     * 
     * @param message the new message
     */
    @Override
    public void setMessage(CharSequence message){
    	if(messageView != null)
    		messageView.setText(message);
    	else
    		pendingMessage = message;
    }
    
    /**
     * Updates the progress bar. 
     */
    private void updateProgress() {
        if (indeterminate) return;
        // Only one update is queued at a time; repeated calls before the handler runs collapse
        // into a single refresh.
        if (updateHandler != null && !updateHandler.hasMessages(0)) {
            updateHandler.sendEmptyMessage(0);
        }
    }
    
    
    @Override
    public void cancel() {
    	super.cancel();
    }
}
