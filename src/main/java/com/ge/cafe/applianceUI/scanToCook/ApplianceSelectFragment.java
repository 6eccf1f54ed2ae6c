/*
 * Lists, for the user to pick from, every instruction the host holds whose id equals the host's
 * selected instruction id. RecipeSearchFragment sends the user here when one instruction id
 * matches more than one instruction. A tap stores the chosen instruction on the host and moves to
 * step 3.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ge.cafe.R;
import com.ge.commonframework.https.jsonstructure.scantocook.recipeinstructionresult.RecipeInstruction;

import java.util.ArrayList;

public class ApplianceSelectFragment extends ScanToCookBaseFragment implements InstructionAdapter.ItemClickListener {
    InstructionAdapter adapter;

    public ApplianceSelectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        applyLayout(false);
        return view;
    }

    @Override
    protected void applyLayout(boolean show) {
        super.applyLayout(show);

        this.sub_title.setText( getString(R.string.scan_to_cook_select_appliance));

        // instruction adapter for the list view
        this.adapter = new InstructionAdapter(getContext());
        this.adapter.setClickListener(this);
        this.instructionList.setAdapter(this.adapter);

        // This reads the host's selected instruction id, so that id must already be set when the
        // list is built. RecipeSearchFragment.selectInstruction sets it before it navigates here.
        filterInstructions( host.getInstructions() );
        progressArea.setVisibility( View.GONE );
    }

    private void filterInstructions(ArrayList<RecipeInstruction> instructions) {
        ArrayList<RecipeInstruction> selectedInstructions = new ArrayList<>();
        for ( RecipeInstruction instruction : instructions ) {
            if ( host.getSelectedInstructionId().equals(instruction.instructionId) ) {
                selectedInstructions.add(instruction);
            }
        }
        // All rows carry the same instruction id, so false makes each row show its
        // applianceNickname rather than the shared label.
        adapter.setInstructions(selectedInstructions, false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        RecipeInstruction instruction = adapter.getInstruction(position);
        host.setSelectedInstruction(instruction);
        host.navigateTo(3, true);
    }
}
