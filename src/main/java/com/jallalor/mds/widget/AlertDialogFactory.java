package com.jallalor.mds.widget;

import android.content.Context;

import com.jallalor.mds.dialog.DialogHelper;

/**
 * 提示对话框 DialogHelper 的另一个名字: 一段信息, 确定与取消两个按钮
 */
public class AlertDialogFactory extends DialogHelper {

    public AlertDialogFactory(Context context) {
        super(context);
    }

    public static class AlertDialogBuilder extends DialogBuilder {
        public AlertDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public AlertDialogFactory create() {
            return (AlertDialogFactory) fill(new AlertDialogFactory(context));
        }
    }

    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
