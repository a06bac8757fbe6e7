/*
 * Asks the user to pick a simple PIN or a complex PIN, or to cancel, and reports the choice to an
 * optional PasscodeChoiceListener set through setListener. Each button calls its listener method,
 * if one is set, and then dismisses the dialog. Cancelling the dialog outside the buttons also
 * reports onCancelled. The dialog's width is fitted to the visible window frame when its view is
 * created.
 */
package com.bradarex.mobile.activities.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bradarex.design4.ScreenMetrics;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;

public class PasscodeDialogFragment extends AppDialogFragment
{
    
    /**
     * This may stay null; every callback checks it first.
     */
    private PasscodeChoiceListener listener = null;

    public interface PasscodeChoiceListener
    {
        public void onSimplePin();
        public void onComplexPin();
        public void onCancelled();
    }
    
    public void setListener(PasscodeChoiceListener listener) 
    {
        this.listener = listener;
    }

    @Override
    public void onCreateFragment(Bundle savedInstance) 
    {
        super.onCreateFragment(savedInstance);
        
        // This changes the host activity's window, not the dialog's.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Uses the d4_AlertDialog theme in the normal style.
        setStyle(STYLE_NORMAL, R.style.d4_AlertDialog);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
     {
        View root = inflater.inflate(R.layout.enforce_passcode, container, false);

        Rect r = new Rect();
        Activity activity = getActivity();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // Minimum width is 90% of the visible frame on phones, 50% on large screens and 75%
        // otherwise. A 1000-pixel frame on a phone gives 900.
        if(ViewModels.getInstance().isPhone())
            root.setMinimumWidth((int)(r.width() * 0.9f));
        else if (ScreenMetrics.isLargeScreen())
            root.setMinimumWidth((int)(r.width() * 0.5f));
        else
            root.setMinimumWidth((int)(r.width() * 0.75f));

        UiUtils.hideKeyboard(getActivity(), root);
        
        View cancelButton = root.findViewById(R.id.EnforcePasscode_cancel);
       cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) 
            {
                if (listener != null)
                    listener.onCancelled();
                // dismiss does not go through onCancel, so this button reports onCancelled only
                // once.
                dismiss();
            }
        });
       
       View simplePinButton = root.findViewById(R.id.EnforcePasscode_simplePin);
       simplePinButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View arg0) 
           {
               if (listener != null)
                   listener.onSimplePin();
               dismiss();
           }
       });
       
       View complexPinButton = root.findViewById(R.id.EnforcePasscode_complexPin);
       complexPinButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View arg0) 
           {
               if (listener != null)
                   listener.onComplexPin();
               dismiss();
           }
       });
        
        return root;
     }
    
    /**
     * Handles cancels that do not come from the buttons, such as back or a touch outside the
     * dialog.
     */
    @Override public void onCancel(DialogInterface dialog) {
        if (listener != null)
            listener.onCancelled();
        super.onCancel(dialog);
    }
}
