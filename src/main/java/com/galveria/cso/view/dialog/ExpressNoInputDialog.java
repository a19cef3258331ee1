/*
 * Builds a dialog that shows a date and an account, a text field for a number, and cancel and
 * confirm buttons. Confirm passes the trimmed input to OnValueConfirmedListener, and its return
 * value decides whether the dialog closes. Cancel always closes it without calling the listener.
 */
package com.galveria.cso.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galveria.cso.R;

public class ExpressNoInputDialog extends BaseDialog {

	public ExpressNoInputDialog(Context context) {
		super(context);
	}

	 public ExpressNoInputDialog(Context context, int themeResId) {
	        super(context, themeResId);
	    }
	
	public static class Builder{ 
		private Context context; 
		
		private String date;
		private String account;
		
		OnValueConfirmedListener onValueConfirmedListener;
		
		public Builder(Context context) {
			this.context = context;
		}
		 
		/**
		 * The date goes to tv_date and the account to tv_account when create runs, so this must be
		 * called before create to take effect.
		 */
		public Builder setDataAndAccount(String date,String account){
			this.date = date;
			this.account = account;
			return this;
		}
		
		public Builder setOnValueConfirmedListener(OnValueConfirmedListener onValueConfirmedListener){
			this.onValueConfirmedListener = onValueConfirmedListener;
			return this;
		}
		
		public ExpressNoInputDialog create(){ 
			LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			final ExpressNoInputDialog dialog = new ExpressNoInputDialog(context,R.style.Theme_AlertBox_Dialog); 
			ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.dialog_express_number_input,null);
			TextView tvDate = layout.findViewById(R.id.tv_date);
			TextView tvAccount = layout.findViewById(R.id.tv_account);
			tvDate.setText(date);
			tvAccount.setText(account);
			final EditText editText = layout.findViewById(R.id.et_express_number);
			Button cancelButton = layout.findViewById(R.id.btn_cancel);
			Button confirmButton = layout.findViewById(R.id.btn_confirm);
			
			cancelButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss(); 
				}
			});
			
			confirmButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The input is trimmed, so text made only of spaces reaches the listener as an
					// empty string.
					String number = editText.getText().toString().trim();
					// With no listener set, confirm closes the dialog.
					boolean hideDailog = true;
					if (onValueConfirmedListener!=null) {
						hideDailog = onValueConfirmedListener.onValueConfirmed(number);
					}
					if (hideDailog) dialog.dismiss();
				}
			});
			// A tap outside leaves the dialog and its typed text in place.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
		
		
	}
	
	/**
	 * Returning true closes the dialog; returning false keeps it open with the typed text, for
	 * example after an empty number is rejected.
	 */
	public interface OnValueConfirmedListener {
		
		boolean onValueConfirmed(String number);
		
	}
	
}
