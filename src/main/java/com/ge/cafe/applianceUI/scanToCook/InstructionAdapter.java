/*
 * RecyclerView adapter that shows recipe instructions as text cards and reports taps to a single
 * listener. A fragment creates it, registers itself through setClickListener, then hands it a list
 * with setInstructions. Each card shows either the instruction label or the appliance nickname,
 * depending on the flag passed with that list. getInstruction maps a tapped position back to its
 * instruction.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.commonframework.https.jsonstructure.scantocook.recipeinstructionresult.RecipeInstruction;

import java.util.ArrayList;

public class InstructionAdapter extends RecyclerView.Adapter<InstructionAdapter.TextCardHolder>  {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<RecipeInstruction> instructions = new ArrayList<>();
    private ItemClickListener clickListener;
    /**
     * Chooses the text each card shows; it is replaced on every setInstructions call.
     */
    private boolean showInstructionLabel = true;

    public InstructionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public TextCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTextCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TextCardHolder holder, int position) {
        bindTextCardHolder(holder, position);
    }

    public void setInstructions(ArrayList<RecipeInstruction> instructions, boolean showInstructionLabel) {
        this.showInstructionLabel = showInstructionLabel;
        // Keeps the caller's list itself rather than a copy. Only rows 0 to the new size minus one
        // are marked changed, so both callers here follow up with notifyDataSetChanged to cover a
        // change in row count.
        this.instructions = instructions;
        notifyItemRangeChanged(0, instructions.size());
    }

    public RecipeInstruction getInstruction(int index) {
        return instructions.get(index);
    }

    public TextCardHolder createTextCardHolder(final ViewGroup parent, int viewType){
        // Inflates with the parent's context rather than the constructor's, and false leaves
        // attaching the row to the RecyclerView.
        View view = inflater.from(parent.getContext()).inflate(R.layout.item_scan_to_cook_text_card, parent, false);
        final TextCardHolder holder = new TextCardHolder(view);
        holder.getCard().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( clickListener != null ) {
                    // The position is read at tap time rather than at creation, so a recycled
                    // holder reports the row it currently shows.
                    clickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public void bindTextCardHolder(TextCardHolder holder, int position){
        String nicknameText = this.showInstructionLabel ? instructions.get(position).instructionLabel : instructions.get(position).applianceNickname;
        holder.nicknameText.setText(nicknameText);
    }

    @Override
    public int getItemCount() {
        return instructions.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int index);
    }

    class TextCardHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nicknameText;

        public TextCardHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nicknameText = (TextView) itemView.findViewById(R.id.applianceNickName);
        }

        public View getCard() {
            return rootView;
        }
    }
}
