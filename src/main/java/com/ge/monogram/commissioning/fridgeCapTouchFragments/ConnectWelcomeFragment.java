package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningStepView;
import com.ge.monogram.viewUtility.FrameAnimWelcome;
import com.ge.monogram.viewUtility.MessageDialog;

/**
 * Welcome step with a connect button. The button is enabled in onResume only when the host's
 * APT token is not empty.
 */
public class ConnectWelcomeFragment extends TrackedFragment {
	private CommissioningStepView host;

    private Button connectButton;

    private MessageDialog oopsDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View rootView = inflater.inflate(R.layout.activity_commissioning_welcome2,
				container, false);

        TextView comissionwelcomecontentsText = (TextView) rootView.findViewById(R.id.comissionwelcomecontents);
        connectButton = (Button) rootView.findViewById(R.id.comissionwelcomebutton);

        comissionwelcomecontentsText.setText(MonogramApplication.getAppContext().getString(R.string.connect_your_appliance));

        // Disable button when first created and enabled buttons in onResume
        setButtonEnabled(false);
        // A click only calls host.moveToNextStep and starts nothing else here.
        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    host.moveToNextStep();
            }
        });

        // Create oopsDialog
        oopsDialog = new MessageDialog(getContext(),
                R.string.popup_modelNumberOops,
                R.string.popup_welcomeoops_contents,
                R.string.popup_button_OK, null);

        rootView.findViewById(R.id.imageView1).setBackgroundResource(R.drawable.img_welcomescreen_ring);
        rootView.findViewById(R.id.imageView2).setBackgroundResource(R.drawable.img_welcomescreen_ring);
        rootView.findViewById(R.id.imageView3).setBackgroundResource(R.drawable.img_welcomescreen_ring);

        FrameAnimWelcome anim = (FrameAnimWelcome) rootView.findViewById(R.id.comissionwelcomepage_anim);
        anim.showRings(false);

        //disconnect XMPP connection if it is connected
        if (XmppManager.getInstance().isConnected()) {
            // Any open XMPP connection is dropped every time this view is created.
            XmppManager.getInstance().disconnect();
        }

		return rootView;
	}

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes, and oopsDialog is null afterwards.
        dismissOopsDialog();
        super.onDestroyView();
    }

    @Override
	public void onAttach(Context context)
	{
		super.onAttach(context);		
		
		try
        {
            host = (CommissioningStepView)getActivity();	        
            // The connection status is reset as soon as the fragment attaches, before any view exists.
            host.resetConnectionStatus();
        }
        catch (ClassCastException ex)
        {
        }   
    }
    
	@Override
	public void onDetach() 
	{
		host = null;
		super.onDetach();
	}

    @Override
	public void onResume()
	{
        super.onResume();

        // An empty APT token keeps connect disabled and subscribes the host to the connection type.
        // cancelTokenSubscription in onPause cancels the token subscription.
        if (host.getAptToken().isEmpty()) // disable connect button
        {
            setButtonEnabled(false);
            host.subscribeConnectionType();
        } else {
            setButtonEnabled(true); //make sure button is enabled
        }
	}
	
	@Override
	public void onPause()
	{
		// Pause always cancels the token subscription and unregisters the host's XMPP listener,
		// whatever onResume chose.
		host.cancelTokenSubscription();
		host.unregisterXmppListener();
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		host.setToolbarTitle(getString(R.string.stepWelcome));
		super.onViewCreated(view, savedInstanceState);
	}

    public void setButtonEnabled(boolean enable) {
        connectButton.setEnabled(enable);
    }

    /**
     * Only usable between onCreateView and onDestroyView, because oopsDialog is null outside that
     * span.
     */
    public void showOopsDialog() {
        if (!oopsDialog.isShowing()) {
            oopsDialog.show();
        }
    }

    public void dismissOopsDialog() {
        // The null check makes repeated calls harmless.
        if (oopsDialog != null) {
            oopsDialog.dismiss();
            oopsDialog = null;
        }
    }
}
