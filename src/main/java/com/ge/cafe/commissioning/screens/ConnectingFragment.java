/*
 * Shows progress through three connection steps and moves the commissioning flow on when they
 * finish or fail. On a fresh creation it asks the host to start sending the chosen network; the
 * host then reports states through updateStep, which swaps each step's spinner for a check or
 * error image and, while the screen is visible, asks the host to show a follow-up screen after
 * 3000 ms. The paused flag, cleared in onResume and set in onPause, blocks that scheduling, and
 * onResume reads the host's stage to act on an outcome reached while paused. onDetach unregisters
 * the listener and releases the screen before dropping the host.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

/**
 * The fragment view that displays the progress of the connection steps
 */
public class ConnectingFragment extends ScreenTrackingFragment {

    /**
     * Spinner and result image for each step, bound in onCreateView; they stay null until then, so
     * updateStep must not run before the view exists.
     */
    private ProgressBar progressStep1 = null;
    private ProgressBar progressStep2 = null;
    private ProgressBar progressStep3 = null;
    private ImageView imageStep1 = null;
    private ImageView imageStep2 = null;
    private ImageView imageStep3 = null;

    /**
     * Starts true so that nothing is scheduled before the first onResume.
     */
    private boolean paused = true;

    private CommissioningHost host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_captouch_commissioning_connecting, container, false);

        TextView mTitle = (TextView) view.findViewById(R.id.connecting_content);
        mTitle.setText(R.string.connecting_refer_contents);

        progressStep1 = (ProgressBar) view.findViewById(R.id.progress_step1);
        progressStep2 = (ProgressBar) view.findViewById(R.id.progress_step2);
        progressStep3 = (ProgressBar) view.findViewById(R.id.progress_step3);

        imageStep1 = (ImageView) view.findViewById(R.id.img_step1);
        imageStep2 = (ImageView) view.findViewById(R.id.img_step2);
        imageStep3 = (ImageView) view.findViewById(R.id.img_step3);

        // A new connecting step sends the chosen network, then the token, to the module.
        if (savedInstanceState == null) {
            // host is already set because onAttach runs before onCreateView; the call is skipped
            // when state is restored so a recreated screen does not start the send a second time.
            host.startNetworkChoiceSend();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (CommissioningHost) getActivity();
        } catch (ClassCastException e){}
    }

    @Override
    public void onDetach() {
        // Both host calls must come before host is set to null below, and super.onDetach runs only
        // after them.
        host.unregisterXmppListener();
        host.releaseConnectingScreen();
        host = null;

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // Act on a state that was reached while this screen was paused
        switch (host.getStage()) {
            // Stage 2 resets the setup and goes back a step, 10 goes forward, 11 and 12 both show
            // step 14 directly, and any other stage leaves the screen as it is.
            case 2:
                host.resetSetup();
                host.goToPreviousStep();
                break;
            case 10:
                host.goToNextStep();
                break;
            case 11:
            case 12:
                host.showStep(14, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Maps a host state to the step views: 8 completes step 1 and starts step 2, 9 completes step
     * 2 and starts step 3, 10 completes step 3, 11 marks step 3 as failed, 12 marks step 2 as
     * failed; any other value changes nothing.
     */
    public void updateStep(int state) {
        switch (state) {
            case 8:
                progressStep1.setVisibility(View.GONE);
                imageStep1.setVisibility(View.VISIBLE);
                progressStep2.setVisibility(View.VISIBLE);
                break;
            case 9:
                progressStep2.setVisibility(View.GONE);
                imageStep2.setVisibility(View.VISIBLE);
                progressStep3.setVisibility(View.VISIBLE);
                break;
            case 10:
                progressStep3.setVisibility(View.GONE);
                imageStep3.setVisibility(View.VISIBLE);

                // While paused nothing is scheduled here; onResume handles the stage when the
                // screen comes back.
                if (!paused) {
                    host.showStepDelayed(13, true, 3000);
                }
                break;
            case 11:
                progressStep3.setVisibility(View.GONE);
                // Replaces the check image with the error image before showing it, so step 3 shows
                // failure rather than success.
                imageStep3.setImageResource(R.drawable.img_check_error);
                imageStep3.setVisibility(View.VISIBLE);

                if (!paused) {
                    host.showStepDelayed(14, true, 3000);
                }
                break;
            case 12:
                progressStep2.setVisibility(View.GONE);
                // Same as state 11 but for step 2; step 3 keeps its spinner hidden state untouched
                // since it was never started.
                imageStep2.setImageResource(R.drawable.img_check_error);
                imageStep2.setVisibility(View.VISIBLE);

                if (!paused) {
                    host.showStepDelayed(14, true, 3000);
                }
                break;
            default:
                break;
        }
    }
}
