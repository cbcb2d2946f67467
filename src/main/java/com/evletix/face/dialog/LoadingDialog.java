/*
 * Centered loading dialog with an optional tip line, which is hidden whenever no tip text is set.
 */
package com.evletix.face.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evletix.face.R;
import com.evletix.face.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

    private TextView tvLoading;
    private String loadingTip;

    public LoadingDialog(Context context) {
        super(context, R.style.default_dialog);
    }

    public LoadingDialog(Context context, String str) {
        this(context);
        loadingTip = str;
    }

    public LoadingDialog(Context context, int resid) {
        this(context, context.getString(resid));
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void initView() {
        tvLoading = findViewById(R.id.tv_loading);
        // This runs before onCreate, so BaseDialog places the window at the screen center instead
        // of the bottom.
        gravity = Gravity.CENTER;
    }

    public void setLoadingTip(String text){
        loadingTip = text;
        if (tvLoading!= null){
            tvLoading.setText(text);
        }
    }

    public void setLoadingTip(int resId){
        // Resolves the string once and reuses the String overload, so the view update stays in one
        // place.
        loadingTip = getContext().getString(resId);
        setLoadingTip(loadingTip);
    }

    @Override
    public void show() {
        // A null or empty tip sets the text view to GONE so it takes no space; a set tip is
        // applied again on every show.
        if (!TextUtils.isEmpty(loadingTip)){
            tvLoading.setText(loadingTip);
            tvLoading.setVisibility(View.VISIBLE);
        }else {
            tvLoading.setVisibility(View.GONE);
        }
        super.show();
    }
}
