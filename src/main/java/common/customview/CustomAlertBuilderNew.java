/*
 * An AlertDialog.Builder that, outside list mode, inflates a custom layout and sends the title,
 * icon, message and action and cancel buttons into it instead of the platform views. Its setters
 * return the builder so calls can be chained. show() binds the themed banner and icon, creates the
 * dialog, applies the optional shake animation, shows it and clears the window background. In list
 * mode no layout is inflated, so setTitle and setIcon fall back to the platform versions. showList
 * stores a cancel flag that show() applies to outside touches only in that mode.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;

public class CustomAlertBuilderNew extends AlertDialog.Builder {

    /**
     * The only animation value show() acts on is ANIM_TYPE_SHAKE; any other value means no custom
     * window animation.
     */
    public static final int ANIM_TYPE_NONE = 0;
        public static final int ANIM_TYPE_SHAKE = 1;
    private Context mContext;
    private TextView mMessage;
    /**
     * Read only in list mode, where it decides whether a touch outside the dialog cancels it.
     */
    private boolean mCancelable = true;
    protected View mTotalView;

    private final boolean mIsListView;
    private final int mAnimationType;


    public CustomAlertBuilderNew(Activity activity, int animation) {
        this(activity, animation, false);
    }

    /**
     * With isListView true, mMessage and mTotalView stay null. The setters that reach into the
     * custom layout (icons, banner, buttons, message) need a builder created with isListView
     * false.
     */
    public CustomAlertBuilderNew(Activity activity, int animation, boolean isListView) {
        super(activity);
        mAnimationType = animation;
        mIsListView = isListView;

        mContext = activity;
        if (!isListView){
        final  View view = activity.getLayoutInflater().inflate(R.layout.custom_alert_dialog, null,false);
            mMessage = view.findViewById(R.id.message);
            setView(view);

            mTotalView = view;
        }


    }


    /**
     * @param id resource id
     * @return this builder
     */
    public CustomAlertBuilderNew setTopIcon(int id) {

        ImageView icon = mTotalView.findViewById(R.id.iv_icon);
        icon.setBackgroundResource(id);
        return this;
    }

    public CustomAlertBuilderNew setTopIcon(Drawable d) {
        ImageView icon = mTotalView.findViewById(R.id.iv_icon);
        icon.setImageDrawable(d);
        return this;
    }


    /**
     * @param id background resource id.
     * @return this builder
     */
    public CustomAlertBuilderNew setBanner(int id) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(id);
        return this;
    }

    public CustomAlertBuilderNew setOnActionListener(int textId, View.OnClickListener l) {
        return setOnActionListener(mContext.getString(textId), l);
    }


    /**
     * The action button is themed first in every case. A null label hides the button and leaves
     * the listener unset.
     */
    public CustomAlertBuilderNew setOnActionListener(String action, View.OnClickListener l) {
        Button actionButton = mTotalView.findViewById(R.id.bt_action);
        ThemeInfoInstant.bindAlertDialogActionButton(actionButton);
        if (action == null) {
            // hide button
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(action);
            actionButton.setOnClickListener(l);
        }
        return this;
    }

    /**
     * The cancel button is made visible here, together with its label and listener.
     */
    public CustomAlertBuilderNew setOnActionCancelListener(int textId, View.OnClickListener listener) {
        Button btn = mTotalView.findViewById(R.id.bt_cancel);
        btn.setText(textId);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(listener);
        return this;
    }


    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        // Writes into the custom layout's message view rather than the platform message area.
        mMessage.setText(message);
        return this;
    }


    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        return setMessage(mContext.getString(messageId));
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        // In custom mode the layout's own title view is shown, and the group-header theme is
        // always applied to it. In list mode the platform title is used instead.
        if (mTotalView != null){
            TextView titleView = mTotalView.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            ThemeInfoInstant.initGroupHeader(titleView);
            return this;
        }else {
           return super.setTitle(title);
        }
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitle(mContext.getString(titleId));
    }

    /**
     * Same as setTitle(CharSequence), except that the group-header theme is applied only when
     * bindTheme is true.
     */
    public AlertDialog.Builder setTitle(CharSequence title, boolean bindTheme) {
        if (mTotalView != null){
            TextView titleView = mTotalView.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            if (bindTheme){
                ThemeInfoInstant.initGroupHeader(titleView);
            }

            return this;
        }else {
            return super.setTitle(title);
        }
    }

    public AlertDialog.Builder setTitle(int titleId, boolean bindTheme) {
        return setTitle(mContext.getString(titleId),bindTheme);
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        if (mTotalView != null){
            TextView titleView = mTotalView.findViewById(R.id.title);
            // The icon is drawn at the left of the title text, not in a separate view.
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
            return this;
        }else {
            return super.setIcon(icon);
        }
    }

    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        return setIcon(mContext.getResources().getDrawable(iconId));
    }

    /**
     * Stores the outside-touch rule and then shows the dialog. show() applies the rule only when
     * the builder is in list mode.
     */
    public AlertDialog showList(boolean cancelable){

        mCancelable = cancelable;

        final  AlertDialog alertDialog = show();



        alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        return alertDialog;


    }

    @Override
    public AlertDialog show() {
        // bind resource
            try {
                // A list-mode builder has no custom view, so no banner or icon to bind.
                if (mTotalView != null) {
                    ThemeInfoInstant.bindAlertDialogBannerAndIcon(mContext, mTotalView.findViewById(R.id.iv_banner), mTotalView.findViewById(R.id.iv_icon));
                }

                // Created rather than shown by the superclass, so the window attributes can still
                // be changed before the window is added.
                AlertDialog ad = super.create();
                // Set before show(), which adds the window with these attributes.
                if (mAnimationType == ANIM_TYPE_SHAKE) {
                    ad.getWindow().getAttributes().windowAnimations = R.style.anim_shake;

                }
                ad.show();
                // Clears the window's default background behind the dialog content.
                ad.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

                // Non-list dialogs keep the default outside-touch behavior.
                if (mIsListView){
                    if (mCancelable){
                        ad.setCanceledOnTouchOutside(true);
                    }else{
                        ad.setCanceledOnTouchOutside(false);
                    }
                }
                return ad;
            }catch (Exception e){
                e.printStackTrace();
            }


        return null;
    }

}
