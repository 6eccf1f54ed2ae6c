package com.ge.cafe.applianceUI.Navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.DrawableImageSpan;
import com.ge.cafe.applianceUI.Dishwasher.DishwasherMainActivity;
import com.ge.cafe.applianceUI.Oven.OvenMainActivity;

import java.util.Collections;
import java.util.List;

/**
 * Group rows (isGroup) use the appliance layout with a title and arrow. Other rows use the menu
 * layout with a label whose background shows selection.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list must be mutable: addItem and removeItem change it in place, and emptyList would
     * throw UnsupportedOperationException. setItems swaps in a new list instance.
     */
    List<NavigationItem> items = Collections.emptyList();
    /**
     * Only changes which arrow a selected group row shows.
     */
    public boolean expanded = false;

    private Context context;
    private LayoutInflater inflater;
    private String tag = NavigationDrawerAdapter.class.getSimpleName();
    private ItemClickListener itemClickListener;

    public NavigationDrawerAdapter(Context context, List<NavigationItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(List<NavigationItem> list) {
        this.items = list;

        c();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        View view;

        // View type 1 is a group row, matching getItemViewType.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.adapter_navigation_drawer_appliance, parent, false);
            viewHolder = new ApplianceViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.adapter_navigation_drawer_menu, parent, false);
            viewHolder = new MenuViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isGroup ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ApplianceViewHolder) {
            ApplianceViewHolder viewHolder = (ApplianceViewHolder) holder;
            NavigationItem menuItem = items.get(position);

            viewHolder.titleView.setText(menuItem.group.getName());

            // The arrow shows only on the selected group: expand-less while expanded, expand-more
            // otherwise.
            if (menuItem.selected) {
                viewHolder.arrowView.setVisibility(View.VISIBLE);

                if (expanded) {
                    viewHolder.arrowView.setImageResource(R.drawable.ic_expand_less_black_48dp);
                } else {
                    viewHolder.arrowView.setImageResource(R.drawable.ic_expand_more_black_48dp);
                }
            } else {
                viewHolder.arrowView.setVisibility(View.GONE);
            }
        } else {
            MenuViewHolder viewHolder = (MenuViewHolder) holder;
            NavigationItem menuItem = items.get(position);

            String label = menuItem.item.getLabel();

            // A newline and an '@' placeholder are appended, and the first '@' is covered by the
            // DRS logo. For example, "Title" becomes "Title\n@" with the image over index 6.
            if (label.equals(DishwasherMainActivity.drsNavigationTitle)) {
                label += "\n@";

                int index = label.indexOf('@');
                Spannable span = new SpannableString(label);
                Drawable drawable = context.getResources().getDrawable(R.drawable.img_drs_logo);

                drawable.setBounds(0, 0,
                        context.getResources().getDimensionPixelSize(R.dimen.spannable_title_drs_width),
                        context.getResources().getDimensionPixelSize(R.dimen.spannable_title_drs_height)
                );
                span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                viewHolder.titleView.setText(span);
            } else if (label.equals(OvenMainActivity.workingWithNestTitle)) {
                // The leading space is the one-character placeholder the nest icon covers at 0..1.
                label = " " + label;

                Spannable span = new SpannableString(label);
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_nest);

                drawable.setBounds(0, 0,
                        context.getResources().getDimensionPixelSize(R.dimen.spannable_menu_icon_width),
                        context.getResources().getDimensionPixelSize(R.dimen.spannable_menu_icon_height)
                );
                span.setSpan(new DrawableImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                viewHolder.titleView.setText(span);
            } else {
                viewHolder.titleView.setText(label);
            }

            // Selected menu rows use the appliance-on background with white text. Others get a
            // transparent background and the primary font colour.
            if (menuItem.selected) {
                viewHolder.titleView.setBackgroundColor(context.getResources().getColor(R.color.dashboard_appliance_on));
                viewHolder.titleView.setTextColor(Color.WHITE);
            } else {
                viewHolder.titleView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.dashboard_primary_font));
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public NavigationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(NavigationItem item) {
        items.add(item);
        d(items.size() - 1);
    }

    /**
     * location must be within 0..size, or the List throws IndexOutOfBoundsException.
     */
    public void addItem(int location, NavigationItem item) {
        items.add(location, item);
        d(location);
    }

    /**
     * location must be within 0..size-1. Later rows shift down by one.
     */
    public void removeItem(int location) {
        items.remove(location);
        e(location);
    }

    public interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    class ApplianceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView arrowView;

        public ApplianceViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.listText);
            arrowView = (ImageView) itemView.findViewById(R.id.ic_arrow);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing until a listener is set.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, e());
            }
        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View rootView;
        public TextView titleView;

        public MenuViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            rootView = itemView.findViewById(R.id.rootItem);
            titleView = (TextView) itemView.findViewById(R.id.listText);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, e());
            }
        }
    }
}
