/*
 * Lets the user pick a dishwasher pod replenishment level and hands it on to the next screen.
 * onCreateView reads a level and a DRSInformation from the arguments, fills the picker with the
 * preferences of the slot whose ID is "DishwasherPods", and preselects the saved level. selectPod
 * keeps replenishmentLevel in step with the picker index through the pods array. A save tap builds
 * a DishwasherDRSFragment with the same information and the chosen level; one second later it pops
 * the back stack and shows that fragment in the content frame. The host must be a
 * DishwasherMainActivity.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.commonframework.https.jsonstructure.drs.DRSInformation;
import com.ge.commonframework.https.jsonstructure.drs.DRSSlot;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.StyledNumberPicker;

import java.util.ArrayList;
import java.util.List;

public class DishwasherDRSPodValueFragment extends TrackedFragment {

    @BindView(R.id.dishwasher_pod_picker)
    StyledNumberPicker podPicker;

    @BindView(R.id.button_drs_pod_save)
    Button podSaveBtn;

    private DishwasherMainActivity mainActivity;

    /**
     * Level sent on save, parsed from the selected pods entry; 0 when the arguments could not be
     * read.
     */
    private int replenishmentLevel = 0;
    /**
     * Picker labels; a picker value is an index into this array.
     */
    private String pods[] = null;
    /**
     * Passed on as is in the next fragment's arguments.
     */
    private DRSInformation podInformation = null;

    private Unbinder unbinder = null;
    /**
     * Set by the save tap so that onPause and onResume can cancel and repost the same navigation.
     */
    private Runnable pendingSave = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dishwasher_drs_pod_value, container, false);
        unbinder = ButterKnife.bind(this, view);
        int pickerPosition = 0;

        // Fill the picker with the pod slot preferences and select the saved level

        List<String> slotPrefs;

        // Any failure here falls to the catch block: missing arguments, no "DishwasherPods" slot
        // (slotPrefs stays null and size() throws), or an entry that is not a number.
        try {
            Bundle args = getArguments();
            replenishmentLevel = args.getInt("replenishmentLevel");
            podInformation = args.getParcelable("podInformation");
            List<DRSSlot> slots = podInformation.slots;
            slotPrefs = null;
            for (DRSSlot slot : slots) {
                if ("DishwasherPods".equals(slot.slotID)) {
                    slotPrefs = new ArrayList<>(slot.slotPreferences);
                    break;
                }
            }

            pods = new String[slotPrefs.size()];
            for (int i = 0; i < pods.length; i++) {
                pods[i] = slotPrefs.get(i);
                // Preselects the entry equal to the saved level. If none matches, position 0
                // stays and the level becomes its entry. E.g. prefs "1","3","5" with level 3
                // gives position 1; with level 4, position 0 and level 1.
                if (Integer.parseInt(slotPrefs.get(i)) == replenishmentLevel) {
                    pickerPosition = i;
                }
            }
            // With an empty preference list nothing is parsed, and the level from the arguments
            // stays.
            if (pods.length > 0)
                replenishmentLevel = Integer.parseInt(pods[pickerPosition]);
        } catch (Exception e) {
            // Fallback: level 0 and a single null entry, so the picker has exactly one position.
            replenishmentLevel = 0;
            pods = new String[1];
        }

        podPicker.setMinValue(0);
        // Picker values run from 0 to pods.length - 1, which matches the array index that
        // selectPod reads.
        podPicker.setMaxValue(pods.length - 1);
        podPicker.setDisplayedValues(pods);
        podPicker.setValue(pickerPosition);
        podPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectPod(newVal);
            }
        });

        getActivity().setTitle(getString(R.string.replenishment));

        return view;
    }

    /**
     * Called on every picker change; newVal is an index into pods. E.g. with pods "1","3","5", a
     * move to 2 sets the level to 5.
     */
    private void selectPod(int newVal) {
        replenishmentLevel = Integer.parseInt(pods[newVal]);
    }

    @OnClick(R.id.button_drs_pod_save)
    public void onPodSaveButtonClicked() {
        // Disabled so that a second tap cannot schedule another navigation; nothing here enables
        // it again.
        podSaveBtn.setEnabled(false);

        final Fragment fragment = new DishwasherDRSFragment();
        Bundle args = new Bundle();
        args.putParcelable("podInformation", podInformation);
        args.putInt("replenishmentLevel", replenishmentLevel);
        fragment.setArguments(args);

        // The arguments are built now, so the level sent is the one selected at the moment of the
        // tap. The delay is cancelled at pause and starts again at resume.
        pendingSave = new Runnable() {
            @Override
            public void run() {
                // Pops the top back-stack entry first, then replaces the content frame with the
                // new fragment.
                getFragmentManager().popBackStack();
                showFragment(fragment);
            }
        };
        MainThreadHelper.postDelayed(pendingSave, 1000L);
    }

    public void showFragment(Fragment fragment) {
        // Replaces whatever fragment is in R.id.content_frame, without adding the change to the
        // back stack.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onDestroyView() {
        // unbinder is null when onCreateView never ran; unbinding clears podPicker and podSaveBtn.
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Runs right after onPodSaveButtonClicked on each tap, through the view binding; it does
     * nothing.
     */
    @OnClick(R.id.button_drs_pod_save)
    public void onClickButtonDrsPodSave() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time for any other host, since onResume calls showBackArrow on
        // mainActivity.
        if (!(context instanceof DishwasherMainActivity)) {
            throw new ClassCastException("must extends from  " + DishwasherMainActivity.class.getSimpleName());
        }
        mainActivity = (DishwasherMainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Show the back arrow
        mainActivity.showBackArrow();
        // pendingSave is null until save is tapped, so a normal resume posts nothing.
        if (pendingSave != null)
            MainThreadHelper.postDelayed(pendingSave, 1000L);

    }

    @Override
    public void onPause() {
        super.onPause();
        MainThreadHelper.cancel(pendingSave);
    }

}
