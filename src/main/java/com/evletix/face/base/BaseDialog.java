/*
 * Base for dialogs that inflate a subclass layout in the constructor and then size and place their
 * window when it is first created. Subclasses supply the layout id, find their views in initView,
 * and may change the protected layout fields there, because onCreate reads those fields afterwards
 * to set width, height, offset, gravity, dim and animation. Returning false from shouldSetWindow
 * leaves the theme's window settings untouched.
 */
package com.evletix.face.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evletix.face.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener{


    protected float mDimAmount = 0.6f;//背景暗的程度，值越大，背景越黑。
    protected float mWidthScale = 0.8f;// 等同于 lp.width = (int) (d.widthPixels * 0.8); 这句
    protected int gravity = Gravity.BOTTOM;
    protected int animId = -1;// 进入退出动画
    protected int x = 0;// 相对于gravity的 x轴偏移量
    protected int y = 0;// 相对于gravity的 y轴偏移量
    protected int h = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BaseDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Inflation and initView run inside the superclass constructor, before subclass field
        // initializers; a subclass field with an initializer that is set in initView is
        // overwritten when the subclass constructor continues.
        View contentView = View.inflate(getContext(), getContentViewResId(), null);
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldSetWindow()){
            setWindow(x, y);
        }
    }

    protected void setWindow(int x, int y) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸

        // Width is a fraction of the screen width, e.g. 1080 px times 0.8 gives 864 px; height
        // keeps h, which defaults to wrap content.
        lp.width = (int) (d.widthPixels * mWidthScale);
        lp.height = h;

        lp.x = x;
        lp.y = y;

        lp.gravity = gravity;
        lp.dimAmount = mDimAmount;
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (animId!= -1){
            dialogWindow.setWindowAnimations(animId);
        }
    }

    protected boolean shouldSetWindow(){
        return true;
    }
    protected abstract int getContentViewResId();

    protected void initView(){}

    @Override
    public void onClick(View v) {

    }
}
