/*
 * Builds confirmation dialogs whose OK button calls a method on the hosting Context by reflection,
 * with the method named by a string. The static choice field is shared by both dialogs and
 * callCallBack. confirmDialog clears it, while singleChoiceConfirmDialog seeds it with the first
 * item and updates it on each tap. callCallBack reads it to decide between a one-String-argument
 * method and a no-argument method. Because choice is static, only one selection is held at a time
 * across all dialogs.
 */
package com.obritix.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.lang.reflect.Method;

public class AlertDialogHelper {
	/**
	 * Holds the current single-choice selection; when it is empty, the no-argument callback is
	 * used.
	 */
	public static String choice="";
	public static Dialog confirmDialog(final Context context,final String successCallBack) {
		// Cleared so that a selection left over from an earlier single-choice dialog does not send
		// callCallBack to the String-argument overload.
		choice="";
		return new AlertDialog.Builder(context)
        .setTitle("确定执行操作么?")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	callCallBack(context, successCallBack);
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked Cancel */
            }
        })
       .create();
	}
	
	public static Dialog singleChoiceConfirmDialog(final Context context,String title,final CharSequence[] choices,final String successCallBack) {
		// Matches the preselected index 0 given to setSingleChoiceItems, so pressing OK without
		// tapping still delivers the first item; an empty choices array throws here.
		choice=choices[0].toString();
		return new AlertDialog.Builder(context)
        .setTitle(title)
        .setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				choice=choices[whichButton].toString();
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	callCallBack(context, successCallBack);
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked Cancel */
            }
        })
       .create();
	}

	
	/**
	 * 若选择了单选按钮，则调用有参数的方法，否则调无参数的方法
	 * @param context
	 * @param successCallBack
	 */
	public static void callCallBack(Context context,String successCallBack) {
		// getMethod finds a public method on the Context's class or its supertypes. With choice
		// "A", this calls successCallBack("A") and then clears choice; otherwise it calls the
		// no-argument method. Any lookup or invocation failure is logged and swallowed, so the
		// dialog simply closes.
		try {
			if(!StringUtil.isEmpty(choice))
			{
				Method method = context.getClass().getMethod(successCallBack, String.class);
				method.invoke(context,choice);
				choice="";
			}
			else
			{
				Method method = context.getClass().getMethod(successCallBack);
				method.invoke(context);
			}
		} catch (Exception e) {
			Log.w(AlertDialogHelper.class.getName(), "singleChoiceConfirmDialog", e);
		}
	}

}
