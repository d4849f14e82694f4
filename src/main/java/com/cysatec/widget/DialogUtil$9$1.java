package com.cysatec.widget;

import cn.sylato.UBell.R;

import com.blankj.utilcode.util.LogUtils;

/**
 * One countdown step for the tip dialog's OK button, logging the remaining and starting counts
 * each second.
 */
class DialogUtil$9$1 implements Runnable {
    final DialogUtil$9 this$1;

    public DialogUtil$9$1(DialogUtil$9 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        DialogUtil.setDialogOkBtnTime(this.this$1.this$0, DialogUtil.getDialogOkBtnTime(this.this$1.this$0) - 1);
        this.this$1.val$okBtn.setText(this.this$1.val$okText + "(" + DialogUtil.getDialogOkBtnTime(this.this$1.this$0) + ")");
        LogUtils.dTag(DialogUtil.getLogTag(this.this$1.this$0), "dialogOkBtnTime=" + DialogUtil.getDialogOkBtnTime(this.this$1.this$0) + ",timer=" + this.this$1.val$timer);
        // At zero the button takes the primary colour and the count is reset to val$timer for the
        // next use. The shared timer then stops and the plain label returns.
        if (DialogUtil.getDialogOkBtnTime(this.this$1.this$0) == 0) {
            this.this$1.val$okBtn.setTextColor(this.this$1.val$context.getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            DialogUtil.setDialogOkBtnTime(this.this$1.this$0, this.this$1.val$timer);
            DialogUtil.getOkTimer(this.this$1.this$0).cancel();
            this.this$1.val$okBtn.setText(this.this$1.val$okText);
            this.this$1.val$okBtn.setEnabled(true);
            this.this$1.val$okBtn.setOnClickListener(new DialogUtil$9$1$1(this));
        }
    }
}
