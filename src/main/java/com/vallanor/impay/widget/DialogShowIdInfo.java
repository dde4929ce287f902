/*
 * Wraps a Dialog that shows one block of text with confirm and cancel buttons. Confirm runs the
 * registered callback and then dismisses the dialog, so the callback must be set before confirm is
 * tapped. Cancel only dismisses.
 */
package com.vallanor.impay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.ui.yjqb.R;

public class DialogShowIdInfo {
    Context context;
    Dialog dialog;
    TextView tvConfirm;
    TextView tvCancel;
    TextView tvContent;
    Dialogcallback dialogcallback;

    public DialogShowIdInfo(Context con) {
        super();
        context = con;
        dialog = new Dialog(context,
                R.style.dialog_show_id_info_style);
        dialog.setContentView(R.layout.dialog_show_id_info);
        tvConfirm=(TextView) dialog.findViewById(R.id.tvConfirm);
        tvCancel=(TextView) dialog.findViewById(R.id.tvCancel);
        tvContent=(TextView) dialog.findViewById(R.id.tvContent);




        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogcallback.dialogdo();
                dismiss();
            }
        });
        // Cancel needs no callback, unlike confirm.
        tvCancel.setOnClickListener(v -> dismiss());


    }


    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }


    public interface Dialogcallback {
        void dialogdo();
    }
    /**
     * Replaces the whole message and can be called before or after show.
     */
    public void setContent(String content){
        tvContent.setText(content);
    }

    public void show(){
        dialog.show();
    }

    public boolean isDialogShowing(){
        return  dialog.isShowing();
    }
    /**
     * Hides the dialog without dismissing it, so a later show brings back the same dialog.
     */
    public void hide(){
        dialog.hide();
    }

    public void dismiss(){
        dialog.dismiss();
    }
}
