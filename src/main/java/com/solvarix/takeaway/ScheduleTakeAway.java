/*
 * Shows a shop's weekly opening schedule, with one text view per day. newInstance packs seven day
 * strings into the fragment arguments. onCreate reads them back into fields, and onCreateView
 * binds the text views and fills them from those fields.
 */
package com.solvarix.takeaway;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * This fragment show the schedule of a shop.
 *
 * Must supply the schedule text of each day as String[] when newInstance is called because is required.
 *
 */
public class ScheduleTakeAway extends Fragment {
    // The fragment initialization parameters
    private static final String ARG_MONDAY = "ARG_MONDAY";
    private static final String ARG_TUESDAY = "ARG_TUESDAY";
    private static final String ARG_WEDNESDAY = "ARG_WEDNESDAY";
    private static final String ARG_THURSDAY = "ARG_THURSDAY";
    private static final String ARG_FRIDAY = "ARG_FRIDAY";
    private static final String ARG_SATURDAY = "ARG_SATURDAY";
    private static final String ARG_SUNDAY = "ARG_SUNDAY";

    // Other properties
    private String mMonday;
    private String mTuesday;
    private String mWednesday;
    private String mThursday;
    private String mFriday;
    private String mSaturday;
    private String mSunday;

    // Views
    private TextView schedule_monday;
    private TextView schedule_tuesday;
    private TextView schedule_wednesday;
    private TextView schedule_thursday;
    private TextView schedule_friday;
    private TextView schedule_saturday;
    private TextView schedule_sunday;

    private View inflatedView;

    public ScheduleTakeAway() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param arrayDays schedule text of each day, Monday first
     *
     * @return A new instance of fragment ScheduleTakeAway.
     */
    public static ScheduleTakeAway newInstance(String[] arrayDays) {
        ScheduleTakeAway fragment = new ScheduleTakeAway();
        Bundle args = new Bundle();
        // Needs at least seven elements, index 0 for Monday through 6 for Sunday. A shorter array
        // throws ArrayIndexOutOfBoundsException, and any extra elements are ignored.
        args.putString(ARG_MONDAY, arrayDays[0]);
        args.putString(ARG_TUESDAY, arrayDays[1]);
        args.putString(ARG_WEDNESDAY, arrayDays[2]);
        args.putString(ARG_THURSDAY, arrayDays[3]);
        args.putString(ARG_FRIDAY, arrayDays[4]);
        args.putString(ARG_SATURDAY, arrayDays[5]);
        args.putString(ARG_SUNDAY, arrayDays[6]);
        // Arguments kept in a Bundle survive the system recreating the fragment, unlike values
        // passed through a constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every day field stays null, and each view then shows empty text.
        if (getArguments() != null) {
            mMonday = getArguments().getString(ARG_MONDAY);
            mTuesday = getArguments().getString(ARG_TUESDAY);
            mWednesday = getArguments().getString(ARG_WEDNESDAY);
            mThursday = getArguments().getString(ARG_THURSDAY);
            mFriday = getArguments().getString(ARG_FRIDAY);
            mSaturday = getArguments().getString(ARG_SATURDAY);
            mSunday = getArguments().getString(ARG_SUNDAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_schedule_take_away, container, false);
        }

        // initUi must run before configureUi, which writes into the views that initUi binds; any
        // exception pops this fragment off the back stack.
        try {
            initUi();
            configureUi();
        } catch (Exception ex) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return inflatedView;
    }

    private void initUi() {
        schedule_monday = (TextView) inflatedView.findViewById(R.id.schedule_monday_textview);
        schedule_tuesday = (TextView) inflatedView.findViewById(R.id.schedule_tuesday_textview);
        schedule_wednesday = (TextView) inflatedView.findViewById(R.id.schedule_wednesday_textview);
        schedule_thursday = (TextView) inflatedView.findViewById(R.id.schedule_thursday_textview);
        schedule_friday = (TextView) inflatedView.findViewById(R.id.schedule_friday_textview);
        schedule_saturday = (TextView) inflatedView.findViewById(R.id.schedule_saturday_textview);
        schedule_sunday = (TextView) inflatedView.findViewById(R.id.schedule_sunday_textview);
    }

    private void configureUi() {
        // Each day's text goes to its matching view in Monday-to-Sunday order, the same order as
        // the newInstance array.
        schedule_monday.setText(mMonday);
        schedule_tuesday.setText(mTuesday);
        schedule_wednesday.setText(mWednesday);
        schedule_thursday.setText(mThursday);
        schedule_friday.setText(mFriday);
        schedule_saturday.setText(mSaturday);
        schedule_sunday.setText(mSunday);
    }
}
