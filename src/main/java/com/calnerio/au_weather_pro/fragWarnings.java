/*
 * Fragment listing the weather warnings for the state passed in its arguments. onCreateView only
 * inflates the list and reads the state. Loading starts whenever setUserVisibleHint reports the
 * page visible. The state's suffix then picks a feed address, a progress dialog opens, and
 * WarningsLoadTask runs with that address. Item clicks go to WarningItemClickListener, and both it
 * and the task are handed this fragment.
 */
package com.calnerio.au_weather_pro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.calnerio.au_weather_retro.R;

import java.util.ArrayList;

public class fragWarnings extends Fragment {

    Context context;

    ProgressDialog progressDialog;

    /**
     * State code read from the arguments; its ending chooses the feed, and null disables loading.
     */
    String state;

    /**
     * Replaced by a fresh empty list before each load.
     */
    public ArrayList warnings = new ArrayList();

	ListView listView;

	/**
	 * Set from the state suffix and never cleared, so a later call with no matching suffix would
	 * keep an earlier address.
	 */
	public String feedUrl = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Common.logDebug("fragWarnings: onCreateView");

        View rootView = inflater.inflate(R.layout.warnings, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView1);

        // getArguments must return a bundle here, so the fragment has to be created with
        // arguments.
        state = getArguments().getString("state");

        if (state == null) {
            Toast.makeText(getActivity(), "Cannot display warnings: invalid state passed.", Toast.LENGTH_LONG).show();
            Common.logDebug("Warnings: no state passed");
            }
        else {
            // context is only set when a state was passed.
            context = getActivity();
        }

		return rootView;
	}

    @Override
    public void onStart() {
        super.onStart();
        Common.logDebug("fragWarnings.onStart");
    }

    @Override
    public void setUserVisibleHint (boolean visible)
    {
        super.setUserVisibleHint(visible);

        // setUserVisibleHint can arrive before onCreateView; state is still null then, and nothing
        // happens.
        if (visible && state != null) {

            if (!Common.isConnected(getActivity())) {
                Toast.makeText(context, "no internet connection", Toast.LENGTH_LONG).show();
            }
            else {

                warnings = new ArrayList();

                // get feed url
                if (state.endsWith("NT")) feedUrl = "http://www.bom.gov.au/fwo/IDZ00055.warnings_nt.xml";
                if (state.endsWith("TAS")) feedUrl = "http://www.bom.gov.au/fwo/IDZ00058.warnings_tas.xml";
                if (state.endsWith("SA")) feedUrl = "http://www.bom.gov.au/fwo/IDZ00057.warnings_sa.xml";
                if (state.endsWith("QLD")) feedUrl = "http://www.bom.gov.au/fwo/IDZ00056.warnings_qld.xml";
                if (state.endsWith("VIC")) feedUrl = "http://www.bom.gov.au/fwo/IDZ00059.warnings_vic.xml";
                if (state.endsWith("NSW")) feedUrl = "http://www.bom.gov.au/fwo/IDZ00054.warnings_nsw.xml";
                if (state.endsWith("WA")) feedUrl = "http://www.bom.gov.au/fwo/IDZ00060.warnings_wa.xml";

                if (feedUrl == null) {
                    Common.logDebug("Warnings: no feed found for state=" + state);
                }

                // load warnings feed
                else {
                    progressDialog = ProgressDialog.show(context, "", "Retrieving warnings...", true);
                    new WarningsLoadTask(this).execute(new String[]{feedUrl});
                    // The click listener is set again on each load and replaces the previous one.
                    listView.setOnItemClickListener(new WarningItemClickListener(this));
                }
            }
        }
    }

}
