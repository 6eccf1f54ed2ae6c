/*
 * RecyclerView adapter that draws recipe steps as numbered cards and highlights one of them.
 * setSteps replaces the list and, unless placeholder mode is on, appends one extra Step. Rows
 * whose type is empty are drawn blank with no number. selectedPosition, set directly by callers,
 * picks the row drawn in the "on" color, and placeholder mode also tints each non-blank row's
 * background.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.commonframework.https.jsonstructure.scantocook.reciperesult.Step;

import java.util.ArrayList;

public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Step> steps = new ArrayList<>();
    private boolean showPlaceholder = false;
    /**
     * -1 matches no position, so no row is highlighted until a caller sets it. Changing it needs a
     * notify call before the rows redraw.
     */
    public int selectedPosition = -1;

    public StepAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public StepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStepHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StepHolder holder, int position) {
        bindStepHolder(holder, position);
    }

    public StepHolder createStepHolder(final ViewGroup parent, int viewType){
        // Inflates with the parent's context, and false leaves attaching the row to the
        // RecyclerView.
        View view = inflater.from(parent.getContext()).inflate(R.layout.item_scan_to_cook_recipe_card, parent, false);
        final StepHolder holder = new StepHolder(view);
        return holder;
    }

    public void bindStepHolder(StepHolder holder, int position){
        Step step = steps.get(position);
        // An empty type marks a blank row: the number is hidden with INVISIBLE, so it keeps its
        // space, and both texts are cleared so a recycled card shows nothing from its earlier
        // step.
        if ( step.type.isEmpty() ) {
            holder.stepSeqView.setVisibility( View.INVISIBLE );
            holder.stepTypeView.setText( "" );
            holder.stepDirectionsView.setText( "" );
        } else {
            if ( showPlaceholder ) {
                holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.scantocook_recipe_step_background));
            }
            if ( position == selectedPosition ) {
                holder.stepSeqView.setEnabled( true );
                holder.stepTypeView.setTextColor( context.getResources().getColor(R.color.dashboard_appliance_on) );
                holder.stepDirectionsView.setTextColor( context.getResources().getColor(R.color.dashboard_appliance_on) );
            } else {
                holder.stepSeqView.setEnabled( false );
                holder.stepTypeView.setTextColor( context.getResources().getColor(R.color.dashboard_appliance_off) );
                holder.stepDirectionsView.setTextColor( context.getResources().getColor(R.color.dashboard_appliance_off) );
            }

            holder.stepSeqView.setVisibility( View.VISIBLE );
            // Numbers are 1-based: position 0 shows 1, and position 4 shows 5.
            holder.stepSeqView.setText(String.valueOf(position + 1));
            holder.stepTypeView.setText( step.type );
            holder.stepDirectionsView.setText(step.directions);
        }
    }

    public void setPlaceholderEnabled(boolean value) {
        this.showPlaceholder = value;
    }

    public void setSteps(ArrayList<Step> steps) {
        // Appends to the caller's own list, so the caller sees the extra item too; with five steps
        // the adapter then reports six rows. Turn placeholder mode on before calling this if no
        // extra row is wanted.
        if ( !showPlaceholder ) {
            steps.add(new Step());
        }
        this.steps = steps;
        notifyDataSetChanged();
    }

    public void clearSteps() {
        // Empties the list currently held, which may be the very list passed to setSteps.
        steps.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    class StepHolder extends RecyclerView.ViewHolder {

        public TextView stepSeqView;
        public TextView stepTypeView;
        public TextView stepDirectionsView;
        public LinearLayout rootLayout;

        public StepHolder(View itemView) {
            super(itemView);
            stepSeqView = (TextView) itemView.findViewById(R.id.recipeStepSeq);
            stepTypeView = (TextView) itemView.findViewById(R.id.recipeStepType);
            stepDirectionsView = (TextView) itemView.findViewById(R.id.recipeStepDirections);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
        }
    }
}
