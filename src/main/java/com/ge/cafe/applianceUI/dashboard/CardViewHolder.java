/*
 * Wraps one appliance card; the constructor casts its item view, so only ApplianceCardView
 * instances can be passed.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardViewHolder extends RecyclerView.ViewHolder {
  private final ApplianceCardView cardView;

  public CardViewHolder(View itemView) {
    super(itemView);
    this.cardView = (ApplianceCardView) itemView;
  }

  public ApplianceCardView getCardView() {
    return this.cardView;
  }
}
