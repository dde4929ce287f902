/*
 * Wraps a Dialog that shows a card image and a card number split across four text views, with
 * confirm and cancel buttons. The constructor inflates the layout and wires both buttons, and each
 * button runs its registered callback before dismissing the dialog. Callers register both
 * callbacks, fill in the image and number, then call show.
 */
package com.vallanor.impay.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.ui.yjqb.R;

public class DialogShowCardInfo {
    Context context;
    Dialog dialog;
    TextView tvConfirm;
    TextView tvCancel;
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    ImageView ivImage;
    Dialogcallback dialogcallback;
    ClickCanelBack clickCanelBack;

    public DialogShowCardInfo(Context con) {
        super();
        context = con;
        dialog = new Dialog(context,
                R.style.dialog_show_id_info_style);
        dialog.setContentView(R.layout.dialog_show_card_info);
        tvConfirm=(TextView) dialog.findViewById(R.id.tvConfirm);
        tvCancel=(TextView) dialog.findViewById(R.id.tvCancel);
        tv1=(TextView) dialog.findViewById(R.id.tv1);
        tv2=(TextView) dialog.findViewById(R.id.tv2);
        tv3=(TextView) dialog.findViewById(R.id.tv3);
        tv4=(TextView) dialog.findViewById(R.id.tv4);
        ivImage=(ImageView) dialog.findViewById(R.id.ivImage);
        // dialogcallback is called with no null check, so setDialogCallback must run before the
        // user can tap confirm.
        tvConfirm.setOnClickListener(v -> {
            dialogcallback.dialogdo();
            dismiss();
        });
        // This likewise needs setDialogCancelBack to have run first, and the callback runs before
        // the dialog closes.
        tvCancel.setOnClickListener(v -> {
            clickCanelBack.onCancelBack();
            dismiss();
        });


    }

    public Dialog getDialog(){
        return dialog;
    }

    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }


    public interface Dialogcallback {
        void dialogdo();
    }

    public void setDialogCancelBack(ClickCanelBack clickCanelBack) {
        this.clickCanelBack = clickCanelBack;
    }


    public interface ClickCanelBack {
        void onCancelBack();
    }

    public void setCardImage(Bitmap bmp){
        // A null bitmap leaves whatever image is already shown.
        if (bmp!=null){
            ivImage.setImageBitmap(bmp);
        }
    }
    public  void clearImage(){
    }

    public void setCardNum(String content){
        // Only numbers longer than 12 characters after trimming are split; any shorter value
        // leaves all four fields as they were. Example: "1234567890123456" gives "1234", "5678",
        // "9012" and "3456", and the last field takes every remaining character.
        if (!TextUtils.isEmpty(content)&&content.trim().length()>12){
            tv1.setText(content.substring(0,4));
            tv2.setText(content.substring(4,8));
            tv3.setText(content.substring(8,12));
            tv4.setText(content.substring(12,content.length()));
        }
    }
    public void show(){
        dialog.show();
    }

    public boolean isDialogShowing(){
        return  dialog.isShowing();
    }
    /**
     * Unlike dismiss, hide keeps the dialog so that show can bring it back.
     */
    public void hide(){
        dialog.hide();
    }

    public void dismiss(){
        dialog.dismiss();
    }
}
