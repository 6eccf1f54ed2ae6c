/*
 * Feeds a RecyclerView of appliance cards from a list of ApplianceModel objects. getItemViewType
 * picks a card kind from the model class: 1 for hoods, 2 for microwaves and 0 for anything else.
 * onCreateViewHolder builds the matching card, and onBindViewHolder fills it. Hood and microwave
 * cards get four text fields, while other models have their "label\nvalue" fieldTexts split into
 * rows. Card taps and the microwave add-30-seconds button report through an optional
 * CardClickListener, which the handlers read at click time, so it may be set before or after
 * binding.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.model.ApplianceModel;
import com.ge.cafe.applianceUI.dashboard.model.HoodModel;
import com.ge.cafe.applianceUI.dashboard.model.MicrowaveStatus;
import com.ge.cafe.applianceUI.dashboard.model.OvenStatus;

import java.util.ArrayList;

public class ApplianceAdapter extends RecyclerView.Adapter<CardViewHolder> {
  /**
   * The adapter's own list; setItems refills it rather than keeping the caller's list, so later
   * changes to that list do not reach the adapter.
   */
  private final ArrayList<ApplianceModel> items;
  private final Context context;

  /**
   * Stays null until setClickListener is called; while null, every click is ignored.
   */
  private CardClickListener clickListener = null;

  public ApplianceAdapter(Context context) {
    this.context = context;
    this.items = new ArrayList<>();
  }

  public void setItems(ArrayList<ApplianceModel> set) {
    this.items.clear();
    this.items.addAll(set);
    // Rebinds every row, since no per-item difference is worked out.
    notifyDataSetChanged();
  }

  public void setClickListener(CardClickListener l) {
    this.clickListener = l;
  }

  @Override
  public CardViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
    ApplianceCardView card = null;

    // Matches getItemViewType: 0 builds a legacy card, 2 a microwave card, and 1 (hood) falls
    // through to ImprovedCardView.
    if (viewType == 0) {
      card = new LegacyCardView(context, null);
    } else if (viewType == 2) {
        card = new MicrowaveCardView(context, null);
    } else {
      card = new ImprovedCardView(context, null);
    }

    return new CardViewHolder(card);
  }

  @Override
  public void onBindViewHolder(final CardViewHolder holder, int position) {
    final ApplianceModel applianceModel = items.get(position);
    final ApplianceCardView statusView = holder.getCardView();
    // The type is recomputed from the model, so the casts below match the card kind built in
    // onCreateViewHolder.
    final int viewType = getItemViewType(position);
    final ApplianceModel status = applianceModel;

        statusView.setNickName(applianceModel.nickName);
        statusView.setApplianceImage(applianceModel.imageUrl);



        // Any status other than exactly "available", including "unavailable", takes the offline
        // branch.
        if (applianceModel.status.equals("available")) {
          statusView.setIsOnline(true);

          if(viewType == 1) {
              String fanText = "";
              String lightText = "";
              String timerText = "";
              String statusText = context.getString(R.string.dash);

              // A hood card defaults to blank fan, light and timer fields with a dash in the
              // fourth. A HoodModel last seen available fills the three texts and clears the
              // fourth, while one marked unavailable shows the offline string there.
              if (applianceModel instanceof HoodModel) {
                  if (((HoodModel) applianceModel).wasAvailable) {
                      fanText = ((HoodModel) applianceModel).fanStatus;
                      lightText = ((HoodModel) applianceModel).lightStatus;
                      timerText = ((HoodModel) applianceModel).timerStatus;
                      statusText = "";
                  } else {
                      statusText = context.getString(R.string.offline);
                  }
              }

              ((ImprovedCardView) statusView).setFirstField(fanText);
              ((ImprovedCardView) statusView).setSecondField(lightText);
              ((ImprovedCardView) statusView).setThirdField(timerText);
              ((ImprovedCardView) statusView).setFourthField(statusText);
          } else if(viewType == 2) {

              // Type 2 is returned only for MicrowaveStatus, so both casts match the model and the
              // card built for it.
              MicrowaveStatus microwave = (MicrowaveStatus) applianceModel;
              MicrowaveCardView view = (MicrowaveCardView) statusView;
              view.setFirstField(microwave.statusText);
              view.setSecondField(("" ));
              view.setThirdField(("" ));
              view.setFourthField("");

              view.setVisibilityForAdd30Seconds(microwave.stateFlag);
              // The listener is set again on every bind, so a recycled card reports the appliance
              // it now shows. The position is read when the click happens.
              view.add30SecondsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if(clickListener != null) {
                    clickListener.onItemAction(v, status.applianceId, holder.getAdapterPosition());
                  }
                }
              });
            } else {
            // The clone hands bindStatusRows a separate list object holding the same strings.
            bindStatusRows((LegacyCardView)holder.getCardView(),(ArrayList<String>) applianceModel.fieldTexts.clone(), applianceModel);
          }
        } else {

          // Only hood cards have their fields blanked here; other card kinds just get the offline
          // flag.
          statusView.setIsOnline(false);

          if (applianceModel instanceof HoodModel) {
            ((ImprovedCardView)statusView).setFirstField("");
            ((ImprovedCardView)statusView).setSecondField("");
            ((ImprovedCardView)statusView).setThirdField("");
            ((ImprovedCardView)statusView).setFourthField("");
          }
        }




    // The position is taken from the holder at click time, so it stays correct after items move.
    statusView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(clickListener != null) {
          clickListener.onItemClick(v, holder.getAdapterPosition());
        }
      }
    });
  }

  /**
   * Fills the four fixed rows of a legacy card. Each entry is split at its first newline into key
   * and value, and rows past the list are hidden. Example: ["Bake\n350", "Timer"] gives row 0
   * Bake/350, plus the oven span if present. Row 1 shows Timer with an empty value, and rows 2 and
   * 3 are set to GONE. Entries past the fourth are ignored.
   */
  private void bindStatusRows(LegacyCardView cardView, ArrayList<String> statusList, ApplianceModel statusCopy) {
    boolean spanUsed = false;
    for(int i = 0; i < 4;i++) {
      if(i < statusList.size()) {
        String fullStatus = statusList.get(i);
        String[] split = fullStatus.split("\n");
        TextView label = cardView.statusKeyList.get(i);
        label.setText(split[0]);
        if(split.length > 1) {
          // spanUsed limits the oven's statusSpan to the first row that has a value part.
          if(!spanUsed && hasStatusSpan(statusCopy)) {
            OvenStatus oven = (OvenStatus) statusCopy;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(split[1]+" ").append(oven.statusSpan);

            TextView value = cardView.statusValueList.get(i);
            value.setText(builder);
            spanUsed = true;
          } else {
            TextView value = cardView.statusValueList.get(i);
            value.setText(split[1]);
          }
        } else {
          TextView value = cardView.statusValueList.get(i);
          value.setText("");
        }

        cardView.statusRows.get(i).setVisibility(View.VISIBLE);
      } else {
        cardView.statusRows.get(i).setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only for an OvenStatus whose statusSpan is not null.
   */
  private boolean hasStatusSpan(ApplianceModel applianceModel) {
    return applianceModel instanceof OvenStatus && ((OvenStatus) applianceModel).statusSpan != null;
  }

  /**
   * This mapping must stay in step with onCreateViewHolder and the casts in onBindViewHolder.
   */
  @Override public int getItemViewType(int position) {
    ApplianceModel applianceModel = items.get(position);
    return applianceModel instanceof HoodModel ? 1
        :(applianceModel instanceof MicrowaveStatus ? 2 : 0);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * An out-of-range position throws IndexOutOfBoundsException from ArrayList.get.
   */
  public ApplianceModel getItem(int position) {
    return items.get(position);
  }

}
