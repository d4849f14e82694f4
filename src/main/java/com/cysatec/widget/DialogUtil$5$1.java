package com.cysatec.widget;

import cn.sylato.UBell.R;

/**
 * One countdown step for the check dialog's OK button. It drops the shared count by one and
 * relabels the button, so 3 becomes "OK(2)".
 */
class DialogUtil$5$1 implements Runnable {
    final DialogUtil$5 this$1;

    public DialogUtil$5$1(DialogUtil$5 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        DialogUtil.setDialogOkBtnTime(this.this$1.this$0, DialogUtil.getDialogOkBtnTime(this.this$1.this$0) - 1);
        this.this$1.val$okBtn.setText(this.this$1.val$okText + "(" + DialogUtil.getDialogOkBtnTime(this.this$1.this$0) + ")");
        // At zero, val$timer restores the start count, the shared timer stops and the button is
        // enabled with its plain label.
        if (DialogUtil.getDialogOkBtnTime(this.this$1.this$0) == 0) {
            DialogUtil.setDialogOkBtnTime(this.this$1.this$0, this.this$1.val$timer);
            DialogUtil.getOkTimer(this.this$1.this$0).cancel();
            this.this$1.val$okBtn.setEnabled(true);
            this.this$1.val$okBtn.setText(this.this$1.val$okText);
            this.this$1.val$okBtn.setTextColor(this.this$1.val$context.getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            this.this$1.val$okBtn.setOnClickListener(new DialogUtil$5$1$1(this));
        }
    }
}
